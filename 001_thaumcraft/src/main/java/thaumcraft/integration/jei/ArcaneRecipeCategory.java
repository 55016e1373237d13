/*
 * Shows arcane workbench recipes in JEI on a 160x170 panel: the output at the top, a 3x3 input
 * grid, and a row of aspect costs near the bottom. setRecipe places the slots, draw paints the
 * background under them, and getTooltip reuses the ASPECT_* constants so hover areas line up with
 * the drawn aspects.
 */
package thaumcraft.integration.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.registry.TCBlocks;

final class ArcaneRecipeCategory extends AbstractThaumcraftRecipeCategory<JeiArcaneRecipe> {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 170;
    /**
     * Shared by draw and getTooltip; changing one without the other would misalign aspect hover
     * text.
     */
    private static final int ASPECT_X = 12;
    private static final int ASPECT_Y = 142;
    private static final int ASPECT_WIDTH = 136;

    ArcaneRecipeCategory(IGuiHelper guiHelper) {
        super(guiHelper, ThaumcraftJeiPlugin.ARCANE, "recipe.type.arcane",
                TCBlocks.ARCANE_WORKBENCH.get(), WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiArcaneRecipe recipe, IFocusGroup focuses) {
        builder.addOutputSlot(72, 5).addItemStack(recipe.output());
        // Slots go row by row with a 32-pixel pitch: slot 4 lands at (72, 83) and slot 8 at (104,
        // 115). The recipe's inputs list must therefore hold at least nine entries.
        for (int slot = 0; slot < 9; slot++) {
            int x = 40 + (slot % 3) * 32;
            int y = 51 + (slot / 3) * 32;
            // Each grid cell gets its own list of alternative stacks, which JEI cycles through.
            builder.addInputSlot(x, y).addItemStacks(recipe.inputs().get(slot));
        }
        if (recipe.shapeless()) {
            // JEI's shapeless marker goes at (132, 44), to the right of the grid.
            builder.setShapeless(132, 44);
        }
    }

    @Override
    public void draw(JeiArcaneRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        JeiCategoryDrawing.drawRitualPanel(graphics, WIDTH, HEIGHT);
        JeiCategoryDrawing.drawOutputHalo(graphics, 80, 13);
        JeiCategoryDrawing.drawArcaneGrid(graphics, 28, 39);
        JeiCategoryDrawing.drawAspects(graphics, recipe.aspects(), ASPECT_X, ASPECT_Y, ASPECT_WIDTH);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, JeiArcaneRecipe recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
        JeiCategoryDrawing.addAspectTooltip(tooltip, recipe.aspects(), ASPECT_X, ASPECT_Y, ASPECT_WIDTH, mouseX, mouseY);
        // The research hint appears only 20 or more pixels below the aspect row's top, that is at
        // y >= 162, below the aspect icons themselves.
        if (mouseY >= ASPECT_Y + 20) {
            JeiCategoryDrawing.addResearchTooltip(tooltip, recipe.research());
        }
    }

    @Override
    public ResourceLocation getRegistryName(JeiArcaneRecipe recipe) {
        return recipe.id();
    }
}
