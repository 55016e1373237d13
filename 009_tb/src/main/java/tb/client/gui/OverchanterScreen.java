/*
 * Draws the overchanter container screen from solid-colour rectangles instead of a texture.
 * Layered fills form the frame, two panels and a central slot well. A bar's length and colour
 * follow the menu's enchantingTime and xpAbsorbed values, and once enchanting has started the
 * labels add a phase message chosen by xpAbsorbed.
 */
package tb.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import tb.common.inventory.OverchanterMenu;

public final class OverchanterScreen extends AbstractContainerScreen<OverchanterMenu> {
    public OverchanterScreen(OverchanterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // This places the inventory label in the gap between the upper panel, which ends at 66,
        // and the lower panel, which starts at 78.
        this.inventoryLabelY = 72;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        int left = leftPos;
        int top = topPos;
        // Each fill paints over the one before it, so the order matters: first the outer border,
        // then a bevel 3 px in, then the face 5 px in.
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF24172D);
        graphics.fill(left + 3, top + 3, left + imageWidth - 3, top + imageHeight - 3, 0xFF5A4668);
        graphics.fill(left + 5, top + 5, left + imageWidth - 5, top + imageHeight - 5, 0xFF201A25);

        graphics.fill(left + 7, top + 7, left + imageWidth - 7, top + 66, 0xFF30263A);
        graphics.fill(left + 7, top + 78, left + imageWidth - 7, top + imageHeight - 7, 0xFF30263A);

        // Three nested squares of 20, 18 and 16 px frame the well at (79, 19).
        graphics.fill(left + 79, top + 19, left + 99, top + 39, 0xFF100D13);
        graphics.fill(left + 80, top + 20, left + 98, top + 38, 0xFF665674);
        graphics.fill(left + 81, top + 21, left + 97, top + 37, 0xFF18131D);

        // The value is clamped to 0..32, so the bar can never run past its track or go negative.
        int progress = Math.max(0, Math.min(32, menu.enchantingTime()));
        graphics.fill(left + 24, top + 49, left + 152, top + 55, 0xFF100D13);
        if (progress > 0) {
            // 32 steps map onto a 126 px track inside the 128 px dark border. For example,
            // progress 16 fills 16 * 126 / 32 = 63 px.
            int filled = progress * 126 / 32;
            // The bar turns brighter violet once the menu reports xpAbsorbed.
            int color = menu.xpAbsorbed() ? 0xFFB970FF : 0xFF7450A0;
            graphics.fill(left + 25, top + 50, left + 25 + filled, top + 54, color);
        }
        RenderSystem.disableBlend();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xD9C5E8, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xC8B6D4, false);
        if (menu.enchantingStarted()) {
            Component phase = menu.xpAbsorbed()
                ? Component.translatable("container.thaumicbases.overchanter.infusing")
                : Component.translatable("container.thaumicbases.overchanter.awaiting_xp");
            // Label coordinates are relative to the panel, so imageWidth / 2 centres the message.
            // A y of 59 falls below the bar, which ends at 55.
            graphics.drawCenteredString(this.font, phase, imageWidth / 2, 59, 0xC58BFF);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it appears above the slots and items.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
