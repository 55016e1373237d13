/*
 * Draws the revolver menu's screen without a texture: renderBg stacks filled rectangles over the
 * 176 by 166 panel, and render adds the hovered-slot tooltip after the normal container drawing.
 */
package tb.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import tb.common.inventory.RevolverMenu;

/**
 * The revolver's jar chamber, drawn from filled rectangles like the overchanter's screen.
 */
public final class RevolverScreen extends AbstractContainerScreen<RevolverMenu> {
    public RevolverScreen(RevolverMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes are what the base class centres on screen to set leftPos and topPos, so
        // every rectangle in renderBg is measured from them.
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Puts the inventory label at 72, in the gap between the upper panel ending at 66 and the
        // lower one starting at 78.
        this.inventoryLabelY = 72;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF2A2118);
        graphics.fill(left + 3, top + 3, left + imageWidth - 3, top + imageHeight - 3, 0xFF6B5842);
        graphics.fill(left + 7, top + 7, left + imageWidth - 7, top + 66, 0xFF3A2E22);
        graphics.fill(left + 7, top + 78, left + imageWidth - 7, top + imageHeight - 7, 0xFF3A2E22);
        // The jar slot's frame.
        graphics.fill(left + 79, top + 31, left + 97, top + 49, 0xFF120E0A);
        // Sits one pixel inside the 18 by 18 frame above, leaving a 16 by 16 square, the size of
        // one item icon.
        graphics.fill(left + 80, top + 32, left + 96, top + 48, 0xFF1E1812);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tooltip stays above the slots and items.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
