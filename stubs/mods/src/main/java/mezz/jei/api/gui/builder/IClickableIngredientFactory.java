// Stand-in for JEI's IClickableIngredientFactory: builds the clickable ingredient a screen shows under the mouse.
package mezz.jei.api.gui.builder;

import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.renderer.Rect2i;

public interface IClickableIngredientFactory {
    <V> Builder<V> createBuilder(IIngredientType<V> type, V ingredient);

    interface Builder<V> {
        Optional<IClickableIngredient<V>> buildWithArea(Rect2i area);
    }
}
