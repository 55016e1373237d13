/*
 * Gives JEI one shared helper for aspect ingredients, which identifies each aspect by a resource
 * location and labels it with its Thaumcraft name.
 */
package garlebex.integration.jei;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.resources.ResourceLocation;

import garlebex.common.integration.tc.TCReflection;

/** Tells JEI how to handle {@link AspectIngredient}s: an aspect is known by its id and named by its name. */
public final class AspectIngredientHelper implements IIngredientHelper<AspectIngredient> {
    public static final AspectIngredientHelper INSTANCE = new AspectIngredientHelper();

    private AspectIngredientHelper() {
    }

    @Override
    public IIngredientType<AspectIngredient> getIngredientType() {
        return AspectIngredientType.INSTANCE;
    }

    @Override
    public String getDisplayName(AspectIngredient ingredient) {
        return ingredient.aspect().getName();
    }

    @Override
    public String getUniqueId(AspectIngredient ingredient, UidContext context) {
        // Ids come from getResourceLocation, so two ingredients of the same aspect share one id
        // whatever the context.
        return getResourceLocation(ingredient).toString();
    }

    @Override
    public ResourceLocation getResourceLocation(AspectIngredient ingredient) {
        ResourceLocation id = TCReflection.getAspectId(ingredient.aspect());
        // When TCReflection has no id, the aspect's tag under the thaumcraft namespace is used
        // instead, so a tag t gives thaumcraft:t.
        return id != null ? id : ResourceLocation.fromNamespaceAndPath("thaumcraft", ingredient.aspect().getTag());
    }

    @Override
    public AspectIngredient copyIngredient(AspectIngredient ingredient) {
        // The record is returned as is rather than copied.
        return ingredient;
    }

    @Override
    public String getErrorInfo(AspectIngredient ingredient) {
        return ingredient == null ? "null aspect" : "aspect " + ingredient.aspect().getTag();
    }
}
