// Stand-in for KubeJS's RecipeComponentValue: a recipe's value under one schema key.
package dev.latvian.mods.kubejs.recipe.component;

import dev.latvian.mods.kubejs.recipe.RecipeKey;

public final class RecipeComponentValue<T> {
    public final RecipeKey<T> key;
    public T value;

    public RecipeComponentValue(RecipeKey<T> key) {
        this.key = key;
    }
}
