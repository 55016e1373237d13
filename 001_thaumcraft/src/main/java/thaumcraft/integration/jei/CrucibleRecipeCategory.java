/*
 * Shows crucible recipes in JEI: the output at the top, one catalyst slot above a drawn crucible,
 * a down arrow between them, and the aspect costs along the bottom. Slots come from setRecipe, and
 * the background, crucible and aspects come from draw. getTooltip gives aspect names over the
 * aspect row and the research hint lower down.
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

final class CrucibleRecipeCategory extends AbstractThaumcraftRecipeCategory<JeiCrucibleRecipe> {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 170;
    private static final int ASPECT_X = 12;
    private static final int ASPECT_Y = 140;
    private static final int ASPECT_WIDTH = 136;

    CrucibleRecipeCategory(IGuiHelper guiHelper) {
        super(guiHelper, ThaumcraftJeiPlugin.CRUCIBLE, "recipe.type.crucible",
                TCBlocks.CRUCIBLE.get(), WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiCrucibleRecipe recipe, IFocusGroup focuses) {
        builder.addOutputSlot(72, 12).addItemStack(recipe.output());
        // All catalyst alternatives share one slot, which JEI cycles through.
        builder.addInputSlot(50, 29).addItemStacks(recipe.catalysts());
    }

    @Override
    public void draw(JeiCrucibleRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        JeiCategoryDrawing.drawRitualPanel(graphics, WIDTH, HEIGHT);
        // Crucible drawn 112 by 96 pixels with its top-left corner at (24, 38).
        JeiCategoryDrawing.drawCrucible(graphics, 24, 38, 112, 96);
        JeiCategoryDrawing.drawDownArrow(graphics, 62, 35);
        JeiCategoryDrawing.drawAspects(graphics, recipe.aspects(), ASPECT_X, ASPECT_Y, ASPECT_WIDTH);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, JeiCrucibleRecipe recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
        JeiCategoryDrawing.addAspectTooltip(tooltip, recipe.aspects(), ASPECT_X, ASPECT_Y, ASPECT_WIDTH, mouseX, mouseY);
        // 162 is ASPECT_Y + 22, written as a literal here, unlike the other categories, so it must
        // be updated by hand if ASPECT_Y moves.
        if (mouseY >= 162) {
            JeiCategoryDrawing.addResearchTooltip(tooltip, recipe.research());
        }
    }

    @Override
    public ResourceLocation getRegistryName(JeiCrucibleRecipe recipe) {
        return recipe.id();
    }
}
