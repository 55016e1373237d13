// Stand-in for KubeJS's RecipeSchema: the keys of a recipe type in the order scripts give them, the recipe type the
// JSON is written as, and the factory of its recipe objects.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import net.minecraft.resources.ResourceLocation;

public class RecipeSchema {
    public final RecipeKey<?>[] keys;
    public ResourceLocation typeOverride;
    public KubeRecipeFactory recipeFactory;

    public RecipeSchema(RecipeKey<?>... keys) {
        this.keys = keys;
    }

    public RecipeSchema typeOverride(ResourceLocation type) {
        this.typeOverride = type;
        return this;
    }

    public RecipeSchema factory(KubeRecipeFactory factory) {
        this.recipeFactory = factory;
        return this;
    }

    public KubeRecipe create() {
        return recipeFactory == null ? new KubeRecipe() : recipeFactory.create();
    }
}
