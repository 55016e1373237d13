/*
 * Shows infernal furnace smelting in JEI: one input slot, JEI's arrow, a main output, and a second
 * output slot with a label only when the recipe has a bonus stack. The vanilla furnace serves as
 * the category icon.
 */
package thaumcraft.integration.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

final class InfernalFurnaceRecipeCategory extends AbstractThaumcraftRecipeCategory<JeiInfernalFurnaceRecipe> {
    private static final int WIDTH = 138;
    private static final int HEIGHT = 58;

    InfernalFurnaceRecipeCategory(IGuiHelper guiHelper) {
        super(guiHelper, ThaumcraftJeiPlugin.INFERNAL_FURNACE, "recipe.type.thaumcraft.infernal_furnace",
                Items.FURNACE, WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiInfernalFurnaceRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(10, 20).setStandardSlotBackground().addItemStacks(recipe.inputs());
        builder.addOutputSlot(88, 10).setOutputSlotBackground().addItemStack(recipe.output());
        // The bonus slot is added only for a non-empty bonus; draw makes the same check, so the
        // label always appears together with the slot.
        if (!recipe.bonus().isEmpty()) {
            builder.addOutputSlot(112, 34).setOutputSlotBackground().addItemStack(recipe.bonus());
        }
    }

    @Override
    public void draw(JeiInfernalFurnaceRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // A fixed tint is passed here in place of an aspect colour.
        JeiCategoryDrawing.drawPanel(graphics, WIDTH, HEIGHT, 0x00D65A20);
        // The arrow comes from the base class and sits between the input at x=10 and the output at
        // x=88.
        arrow.draw(graphics, 48, 20);
        if (!recipe.bonus().isEmpty()) {
            graphics.drawString(Minecraft.getInstance().font,
                    Component.translatable("jei.thaumcraft.infernal_furnace_bonus"),
                    78, 40, 0xFFF0C66A, false);
        }
    }

    @Override
    public ResourceLocation getRegistryName(JeiInfernalFurnaceRecipe recipe) {
        return recipe.id();
    }
}
