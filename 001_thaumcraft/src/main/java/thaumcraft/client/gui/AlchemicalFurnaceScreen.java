/*
 * Draws the alchemical furnace screen: one background texture, plus three vertical gauges whose
 * fill heights come from the menu's scaled getters. Each gauge copies a strip of the same texture
 * that grows upward from a fixed bottom edge. The stock title and inventory labels are moved out
 * of view so that only the texture shows.
 */
package thaumcraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.common.menu.AlchemicalFurnaceMenu;

public class AlchemicalFurnaceScreen extends AbstractContainerScreen<AlchemicalFurnaceMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_alchemyfurnace_soft.png");

    public AlchemicalFurnaceScreen(AlchemicalFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Park the stock labels off-screen so they are not drawn over the texture.
        this.titleLabelX = 2000;
        this.inventoryLabelX = 2000;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.blit(TEXTURE, x, y, 0, 0, imageWidth, imageHeight);
        // Burn gauge
        if (this.menu.isBurning()) {
            // k is out of 20. The strip starts 20 - k pixels down in both the screen and the
            // texture, so it fills from the bottom. For example, k = 5 draws the lowest 5 pixels.
            int k = this.menu.getBurnTimeRemainingScaled(20);
            guiGraphics.blit(TEXTURE, x + 80, y + 26 + 20 - k, 176, 20 - k, 16, k);
        }
        // Cook progress gauge
        int l = this.menu.getCookProgressScaled(46);
        // The same bottom-anchored fill applies, out of 46 pixels, and it is drawn every frame
        // even when the furnace is idle.
        guiGraphics.blit(TEXTURE, x + 106, y + 13 + 46 - l, 216, 46 - l, 9, l);
        // Contents gauge
        int m = this.menu.getContentsScaled(48);
        // The contents gauge fills out of 48 pixels. The caps below are drawn after it so they sit
        // on top of the gauge's ends.
        guiGraphics.blit(TEXTURE, x + 61, y + 12 + 48 - m, 200, 48 - m, 8, m);
        // Caps above and below the contents gauge
        guiGraphics.blit(TEXTURE, x + 60, y + 8, 232, 0, 10, 5);
        guiGraphics.blit(TEXTURE, x + 60, y + 58, 232, 50, 10, 5);
        // Queued draws are flushed while blending is still on; otherwise they could be drawn after
        // disableBlend.
        guiGraphics.flush();
        RenderSystem.disableBlend();
    }
}
