// Stand-in for JEI's IModIngredientRegistration: plug-ins add their own kinds of ingredient.
package mezz.jei.api.registration;

import com.mojang.serialization.Codec;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;

public interface IModIngredientRegistration {
    <V> void register(IIngredientType<V> ingredientType, Collection<V> allIngredients, IIngredientHelper<V> ingredientHelper,
            IIngredientRenderer<V> ingredientRenderer, Codec<V> ingredientCodec);
}
