/*
 * Shows, for one aspect, the items that provide it: the aspect's stack as output at the top and
 * the source item groups as input slots in a 7-column grid below. draw tints the panel with the
 * aspect's colour and writes the aspect name and source count. getTooltip names the aspect only
 * over its icon square.
 */
package thaumcraft.integration.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.client.gui.AspectGuiRenderer;
import thaumcraft.common.registry.TCItems;

final class AspectSourceRecipeCategory extends AbstractThaumcraftRecipeCategory<JeiAspectSourceRecipe> {
    /**
     * With seven columns, 28 groups fill four rows; the last row starts at y = 29 + 3*18 = 83 and
     * its 18-pixel slot ends at 101, inside HEIGHT 102.
     */
    static final int SOURCE_SLOTS = 28;
    private static final int COLUMNS = 7;
    private static final int WIDTH = 144;
    private static final int HEIGHT = 102;

    AspectSourceRecipeCategory(IGuiHelper guiHelper) {
        super(guiHelper, ThaumcraftJeiPlugin.ASPECT_SOURCES, "recipe.type.thaumcraft.aspect_sources",
                TCItems.PHIAL_OF_ESSENTIA.get(), WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiAspectSourceRecipe recipe, IFocusGroup focuses) {
        builder.addOutputSlot(64, 5).setOutputSlotBackground().addItemStack(recipe.aspectStack());
        for (int index = 0; index < recipe.sourceGroups().size(); index++) {
            // Index 9 gives column 2 and row 1, so its slot sits at (45, 47).
            int column = index % COLUMNS;
            int row = index / COLUMNS;
            builder.addInputSlot(9 + column * 18, 29 + row * 18).setStandardSlotBackground()
                    .addItemStacks(recipe.sourceGroups().get(index));
        }
    }

    @Override
    public void draw(JeiAspectSourceRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        JeiCategoryDrawing.drawPanel(graphics, WIDTH, HEIGHT, recipe.aspect().color());
        // Icon drawn 18 pixels square at (42, 5); getTooltip's hit box of 42..60 by 5..23 covers
        // exactly this square.
        AspectGuiRenderer.draw(graphics, recipe.aspect(), 42, 5, 18, 1.0F);
        Component title = Component.translatable("jei.thaumcraft.aspect_source_count",
                recipe.aspect().displayName(), recipe.sourceCount());
        // OR-ing in 0xFF000000 forces the alpha byte to opaque, so the text shows whatever the
        // colour's top byte holds.
        graphics.drawString(Minecraft.getInstance().font, title, 86, 10, 0xFF000000 | recipe.aspect().color(), false);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, JeiAspectSourceRecipe recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
        if (mouseX >= 42 && mouseX < 60 && mouseY >= 5 && mouseY < 23) {
            tooltip.add(Component.translatable("jei.thaumcraft.aspect_source", recipe.aspect().displayName()));
        }
    }

    @Override
    public ResourceLocation getRegistryName(JeiAspectSourceRecipe recipe) {
        return recipe.id();
    }
}
