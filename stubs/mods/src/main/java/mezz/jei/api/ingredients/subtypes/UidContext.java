// Stand-in for JEI's UidContext: whether an ingredient's unique id is asked for a recipe lookup or the ingredient list.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
