// Stand-in for JEI's client mod: once the client has loaded, it finds every @JeiPlugin class, runs its registration
// callbacks, hands each plug-in the running JEI and prints each recipe category with its recipe count (nothing is drawn).
package mezz.jei.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.PluginRegistrations;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.ModFile;

/**
 * Starts once mod loading completes and only prints its results, whereas JEI starts its runtime
 * when the client joins a world and shows recipes in its screens.
 */
@Mod(value = "jei", dist = Dist.CLIENT)
public final class JustEnoughItems {
    private static PluginRegistrations runtime;

    public JustEnoughItems(IEventBus modBus) {
        modBus.addListener(FMLLoadCompleteEvent.class, event -> start());
    }

    private static void start() {
        List<IModPlugin> plugins = new ArrayList<>();
        ClassLoader loader = JustEnoughItems.class.getClassLoader();
        for (ModFile file : ModFile.scan(loader)) {
            // Only the plug-ins of mods that loaded are run.
            if (file.mods.stream().noneMatch(info -> ModList.get().isLoaded(info.getModId()))) {
                continue;
            }
            for (String name : file.classesAnnotatedWith(JeiPlugin.class)) {
                try {
                    Class<?> type = Class.forName(name, true, loader);
                    if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                        plugins.add((IModPlugin) type.getConstructor().newInstance());
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    System.out.println("JEI: plug-in " + name + " failed to load: " + e);
                }
            }
        }
        runtime = new PluginRegistrations();
        runtime.load(plugins);
        System.out.println("JEI: " + plugins.size() + " plug-ins " + plugins.stream().map(IModPlugin::getPluginUid).toList());
        for (IModPlugin plugin : plugins) {
            try {
                plugin.onRuntimeAvailable(runtime);
            } catch (RuntimeException | LinkageError e) {
                runtime.errors.add(plugin.getPluginUid() + ": " + e);
            }
        }
        // Errors and all other messages go to standard output, where JEI writes to its logger.
        runtime.errors.forEach(error -> System.out.println("JEI: error from plug-in " + error));
        System.out.println("JEI: " + runtime.ingredientList.size() + " plug-in ingredients listed by id and name");
        for (Map.Entry<ResourceLocation, IRecipeCategory<?>> entry : runtime.categories.entrySet()) {
            List<Object> recipes = runtime.recipes.getOrDefault(entry.getKey(), List.of());
            System.out.println("JEI category " + entry.getKey() + " (" + entry.getValue().getTitle().getString() + "): "
                    + recipes.size() + " recipes, " + laidOut(entry.getValue().getRecipeType(), recipes) + " laid out, "
                    + runtime.transfers.getOrDefault(entry.getKey(), List.of()).size() + " transfer handlers, catalysts "
                    + runtime.catalysts.getOrDefault(entry.getKey(), List.of()).stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList());
        }
    }

    /** Lays each recipe out with its category, as JEI does to index it; a recipe whose layout fails is logged and left out. */
    @SuppressWarnings("unchecked")
    private static <T> int laidOut(RecipeType<T> type, List<Object> recipes) {
        int count = 0;
        for (Object recipe : recipes) {
            try {
                runtime.layout(type, (T) recipe);
                count++;
            } catch (RuntimeException e) {
                System.out.println("JEI: recipe of " + type.getUid() + " could not be laid out: " + e);
            }
        }
        return count;
    }
}
