package garlebex.integration.jei;

import mezz.jei.api.ingredients.IIngredientHelper;

/** Tells JEI how to handle {@link AspectIngredient}s. */
public final class AspectIngredientHelper implements IIngredientHelper<AspectIngredient> {
    public static final AspectIngredientHelper INSTANCE = new AspectIngredientHelper();

    private AspectIngredientHelper() {
    }
}
