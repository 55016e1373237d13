// Stand-in for KubeJS's RecipeScriptContext: what a component sees while it turns a script value into a recipe value.
package dev.latvian.mods.kubejs.recipe;

public interface RecipeScriptContext {
    KubeRecipe recipe();
}
