// Stand-in for JEI's IIngredientHelper: how JEI names and compares a plug-in's ingredients.
package mezz.jei.api.ingredients;

public interface IIngredientHelper<V> {
}
