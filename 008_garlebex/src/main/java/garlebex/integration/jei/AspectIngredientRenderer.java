package garlebex.integration.jei;

import mezz.jei.api.ingredients.IIngredientRenderer;

/** Draws {@link AspectIngredient}s in JEI's lists. */
public final class AspectIngredientRenderer implements IIngredientRenderer<AspectIngredient> {
    public static final AspectIngredientRenderer INSTANCE = new AspectIngredientRenderer();

    private AspectIngredientRenderer() {
    }
}
