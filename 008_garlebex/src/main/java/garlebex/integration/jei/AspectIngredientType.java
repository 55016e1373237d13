/*
 * Singleton type token that tells JEI aspect ingredients are AspectIngredient instances.
 */
package garlebex.integration.jei;

import mezz.jei.api.ingredients.IIngredientType;

/** The JEI ingredient type of {@link AspectIngredient}. */
public final class AspectIngredientType implements IIngredientType<AspectIngredient> {
    public static final AspectIngredientType INSTANCE = new AspectIngredientType();

    private AspectIngredientType() {
    }

    /**
     * JEI matches ingredients to this type by this class.
     */
    public Class<? extends AspectIngredient> getIngredientClass() {
        return AspectIngredient.class;
    }
}
