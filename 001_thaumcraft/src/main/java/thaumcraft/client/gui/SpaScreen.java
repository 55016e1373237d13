package thaumcraft.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.common.blockentities.SpaBlockEntity;
import thaumcraft.common.menu.SpaMenu;

/**
 * The spa: its bath-salts slot, the tank's fluid level (a 48 px gauge of the tank's capacity) and the mix toggle (button id BUTTON_TOGGLE_MIX): mixing uses the salts on the water, otherwise the water stays plain.
 */
public class SpaScreen extends TexturedContainerScreen<SpaMenu> {
    private static final int GAUGE_HEIGHT = 48;
    private static final int MIX_X = 89;
    private static final int MIX_Y = 35;
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_spa.png");

    public SpaScreen(SpaMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, TEXTURE, 166);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isHovering(MIX_X, MIX_Y, 8, 8, mouseX, mouseY)) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SpaMenu.BUTTON_TOGGLE_MIX);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTicks, mouseX, mouseY);
        int level = Math.min(GAUGE_HEIGHT, this.menu.fluidAmount() * GAUGE_HEIGHT / SpaBlockEntity.CAPACITY);
        guiGraphics.blit(TEXTURE, this.leftPos + 106, this.topPos + 15 + GAUGE_HEIGHT - level, 176, GAUGE_HEIGHT - level, 12, level);
        guiGraphics.blit(TEXTURE, this.leftPos + MIX_X, this.topPos + MIX_Y, this.menu.mixesIngredient() ? 192 : 200, 0, 8, 8);
    }
}
