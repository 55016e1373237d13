// Stand-in for JEI's IClickableIngredient: an ingredient shown on a screen, with its area.
package mezz.jei.api.runtime;

public interface IClickableIngredient<T> {
}
