// Stand-in for KubeJS's KubeRecipeFactory: makes the recipe objects of a schema, of a plug-in's own recipe class.
package dev.latvian.mods.kubejs.recipe.schema;

import java.util.function.Supplier;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import net.minecraft.resources.ResourceLocation;

public record KubeRecipeFactory(ResourceLocation id, Class<?> recipeType, Supplier<? extends KubeRecipe> factory) {
    public KubeRecipe create() {
        return factory.get();
    }
}
