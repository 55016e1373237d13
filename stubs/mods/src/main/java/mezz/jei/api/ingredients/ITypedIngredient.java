// Stand-in for JEI's ITypedIngredient: an ingredient value of some ingredient type.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
