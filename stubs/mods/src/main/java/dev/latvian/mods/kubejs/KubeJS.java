// Stand-in for the KubeJS mod: once loading completes it loads the plug-ins named in kubejs.plugins.txt files; when the
// server is about to start it runs the server recipe event, giving it to the recipe handlers scripts registered, and
// prints how many plug-ins, schemas, bindings and recipes there are. (No script engine: handlers are Java callbacks.)
package dev.latvian.mods.kubejs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

@Mod("kubejs")
public final class KubeJS {
    private static final List<Consumer<RecipesKubeEvent>> RECIPE_HANDLERS = new ArrayList<>();
    private static KubeJSPlugins plugins;

    public KubeJS(IEventBus modBus) {
        modBus.addListener(FMLLoadCompleteEvent.class, event -> plugins());
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> runRecipeEvent());
    }

    /** The loaded plug-ins and what they registered (loaded on first use). */
    public static synchronized KubeJSPlugins plugins() {
        if (plugins == null) {
            plugins = KubeJSPlugins.load(KubeJS.class.getClassLoader());
            System.out.println("KubeJS: " + plugins.plugins().size() + " plug-ins "
                    + plugins.plugins().stream().map(plugin -> plugin.getClass().getName()).toList()
                    + ", recipe namespaces " + plugins.schemas.namespaces().keySet()
                    + ", bindings " + plugins.bindings.bindings().keySet());
        }
        return plugins;
    }

    /** What a server script's ServerEvents.recipes(event => ...) registers. */
    public static void onRecipes(Consumer<RecipesKubeEvent> handler) {
        RECIPE_HANDLERS.add(handler);
    }

    /** Runs the recipe event through every handler and returns the JSON of the recipes it wrote. */
    public static List<JsonObject> runRecipeEvent() {
        RecipesKubeEvent event = new RecipesKubeEvent(plugins().schemas);
        RECIPE_HANDLERS.forEach(handler -> handler.accept(event));
        List<JsonObject> written = event.post();
        System.out.println("KubeJS: " + written.size() + " recipes from scripts");
        return written;
    }
}
