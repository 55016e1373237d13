// Stand-in for JEI's IIngredientHelper: how JEI names and identifies a plug-in's ingredients for its list and search.
package mezz.jei.api.ingredients;

import net.minecraft.resources.ResourceLocation;

import mezz.jei.api.ingredients.subtypes.UidContext;

public interface IIngredientHelper<V> {
    IIngredientType<V> getIngredientType();

    /** The name JEI shows and searches. */
    String getDisplayName(V ingredient);

    /** The id JEI tells ingredients apart by. */
    String getUniqueId(V ingredient, UidContext context);

    ResourceLocation getResourceLocation(V ingredient);

    V copyIngredient(V ingredient);

    /** What JEI logs about an ingredient that fails. */
    String getErrorInfo(V ingredient);
}
