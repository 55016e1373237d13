// Stand-in for KubeJS's plug-in manager: reads every kubejs.plugins.txt on the classpath (one class name a line, # starts
// a comment), builds each plug-in and lets them register components, recipe schemas and bindings.
package dev.latvian.mods.kubejs.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponentTypeRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ConsoleJS;

public final class KubeJSPlugins {
    private final List<KubeJSPlugin> plugins = new ArrayList<>();
    public final RecipeComponentTypeRegistry components = new RecipeComponentTypeRegistry();
    public final RecipeSchemaRegistry schemas = new RecipeSchemaRegistry();
    public final BindingRegistry bindings = new BindingRegistry();

    /** Finds and builds the plug-ins, then runs their registrations in order. */
    public static KubeJSPlugins load(ClassLoader loader) {
        KubeJSPlugins result = new KubeJSPlugins();
        try {
            Enumeration<URL> lists = loader.getResources("kubejs.plugins.txt");
            while (lists.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        String name = line.split("#", 2)[0].strip();
                        if (!name.isEmpty()) {
                            result.add(loader, name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        result.plugins.forEach(plugin -> plugin.registerRecipeComponents(result.components));
        result.plugins.forEach(plugin -> plugin.registerRecipeSchemas(result.schemas));
        result.plugins.forEach(plugin -> plugin.registerBindings(result.bindings));
        return result;
    }

    private void add(ClassLoader loader, String name) {
        try {
            plugins.add((KubeJSPlugin) Class.forName(name, true, loader).getConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            ConsoleJS.SERVER.error("plug-in " + name + " failed to load: " + e);
        }
    }

    public List<KubeJSPlugin> plugins() {
        return Collections.unmodifiableList(plugins);
    }
}
