/*
 * Draws the thaumatorium from its menu's state and sends recipe choices as button ids.
 * selectedOutput() is the single lookup behind drawing, the tooltip and the toggle click: it maps
 * the menu's selected index onto visibleRecipes(), or yields an empty stack. The arrows are drawn
 * and clickable only while more than one recipe is visible. Each action is a
 * handleInventoryButtonClick, and the screen keeps no state of its own.
 */
package thaumcraft.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.menu.ThaumatoriumMenu;

/**
 * The thaumatorium's recipe selector: the outputs of the crucible recipes its catalyst matches,
 * one at a time with previous/next arrows (menu buttons BUTTON_PREVIOUS_RECIPE/BUTTON_NEXT_RECIPE),
 * a click on the shown output switching that recipe on or off, the number of recipes it is running
 * out of its maximum, and its progress bar.
 */
public class ThaumatoriumScreen extends AbstractContainerScreen<ThaumatoriumMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_thaumatorium.png");
    private static final int OUTPUT_X = 112;
    private static final int OUTPUT_Y = 16;
    private static final int PREVIOUS_X = 92;
    private static final int NEXT_X = 134;
    private static final int ARROW_Y = 18;
    /**
     * Full width of the progress bar; the menu scales progress to 0..48 px.
     */
    private static final int PROGRESS_WIDTH = 48;

    public ThaumatoriumScreen(ThaumatoriumMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        ItemStack output = selectedOutput();
        // The chosen output's tooltip replaces the slot tooltip while hovered.
        if (!output.isEmpty() && isHovering(OUTPUT_X, OUTPUT_Y, 16, 16, mouseX, mouseY)) {
            guiGraphics.renderTooltip(this.font, output, mouseX, mouseY);
        } else {
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        // Only the filled part is copied from texture position (176, 0), so the bar grows from the
        // left.
        guiGraphics.blit(TEXTURE, this.leftPos + 64, this.topPos + 40, 176, 0, this.menu.getProgressScaled(PROGRESS_WIDTH), 8);
        ItemStack output = selectedOutput();
        if (!output.isEmpty()) {
            guiGraphics.renderItem(output, this.leftPos + OUTPUT_X, this.topPos + OUTPUT_Y);
        }
        // With one recipe or none, the arrows are neither drawn nor clickable, because
        // mouseClicked checks the same size.
        if (this.menu.visibleRecipes().size() > 1) {
            guiGraphics.blit(TEXTURE, this.leftPos + PREVIOUS_X, this.topPos + ARROW_Y, 176, 16, 10, 12);
            guiGraphics.blit(TEXTURE, this.leftPos + NEXT_X, this.topPos + ARROW_Y, 186, 16, 10, 12);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.renderLabels(guiGraphics, mouseX, mouseY);
        String count = this.menu.activeRecipeCount() + "/" + this.menu.maxRecipes();
        // Right-aligned to end at x 150: the text's width is subtracted from the end position.
        guiGraphics.drawString(this.font, count, 150 - this.font.width(count), 40, 0x404040, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.menu.visibleRecipes().size() > 1) {
            if (isHovering(PREVIOUS_X, ARROW_Y, 10, 12, mouseX, mouseY)) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, ThaumatoriumMenu.BUTTON_PREVIOUS_RECIPE);
                return true;
            }
            if (isHovering(NEXT_X, ARROW_Y, 10, 12, mouseX, mouseY)) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, ThaumatoriumMenu.BUTTON_NEXT_RECIPE);
                return true;
            }
        }
        if (!selectedOutput().isEmpty() && isHovering(OUTPUT_X, OUTPUT_Y, 16, 16, mouseX, mouseY)) {
            // The button id sent is the selected recipe's own index, which the menu reads as the
            // on/off switch for that recipe.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, this.menu.selectedRecipeIndex());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private ItemStack selectedOutput() {
        List<CrucibleRecipe> recipes = this.menu.visibleRecipes();
        int index = this.menu.selectedRecipeIndex();
        // An index outside the list gives EMPTY, for example -1, or a value left over after the
        // list shrank. The screen then draws nothing and lets the click fall through.
        return index >= 0 && index < recipes.size() ? recipes.get(index).getRecipeOutput() : ItemStack.EMPTY;
    }
}
