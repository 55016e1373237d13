// Stand-in for JEI's IIngredientType: a kind of ingredient a plug-in adds (besides item stacks).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
