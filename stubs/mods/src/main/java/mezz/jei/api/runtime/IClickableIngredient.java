// Stand-in for JEI's IClickableIngredient: an ingredient shown on a screen, named by its typed ingredient.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IClickableIngredient<T> {
    ITypedIngredient<T> getTypedIngredient();
}
