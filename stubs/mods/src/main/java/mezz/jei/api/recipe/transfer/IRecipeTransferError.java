// Stand-in for JEI's IRecipeTransferError: why a recipe cannot be moved into the open menu, and how to show it.
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

import net.minecraft.client.gui.GuiGraphics;

public interface IRecipeTransferError {
    enum Type {
        INTERNAL,
        USER_FACING,
        COSMETIC
    }

    Type getType();

    default int getButtonHighlightColor() {
        return 0;
    }

    default void showError(GuiGraphics guiGraphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlotsView, int recipeX, int recipeY) {
    }

    default int getMissingCountHint() {
        return 0;
    }

    default void getTooltip(ITooltipBuilder tooltip) {
    }
}
