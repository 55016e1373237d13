// Stand-in for JEI's IGuiHelper: drawables for categories (an item icon, the recipe arrow).
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike itemLike);

    IDrawable getRecipeArrow();
}
