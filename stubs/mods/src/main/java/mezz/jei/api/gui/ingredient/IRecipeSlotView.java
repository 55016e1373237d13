// Stand-in for JEI's IRecipeSlotView: a laid-out slot of a shown recipe.
package mezz.jei.api.gui.ingredient;

import net.minecraft.client.gui.GuiGraphics;

public interface IRecipeSlotView {
    void drawHighlight(GuiGraphics guiGraphics, int color);
}
