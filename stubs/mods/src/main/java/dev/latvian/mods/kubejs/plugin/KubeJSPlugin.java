// Stand-in for KubeJS's KubeJSPlugin: what a plug-in named in kubejs.plugins.txt may register.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponentTypeRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

public interface KubeJSPlugin {
    default void registerRecipeComponents(RecipeComponentTypeRegistry registry) {
    }

    default void registerRecipeSchemas(RecipeSchemaRegistry registry) {
    }

    default void registerBindings(BindingRegistry bindings) {
    }
}
