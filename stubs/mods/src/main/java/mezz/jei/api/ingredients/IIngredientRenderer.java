// Stand-in for JEI's IIngredientRenderer: how JEI draws a plug-in's ingredients.
package mezz.jei.api.ingredients;

public interface IIngredientRenderer<T> {
}
