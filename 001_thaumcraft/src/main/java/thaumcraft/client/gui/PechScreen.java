package thaumcraft.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.entities.PechEntity;
import thaumcraft.common.menu.PechMenu;

/**
 * Trading with a pech: an offer slot, four reward slots and a trade button (BUTTON_TRADE) that is
 * lit only when the pech values the offered item and every reward slot is empty, which is when
 * the menu accepts the trade.
 */
public class PechScreen extends TexturedContainerScreen<PechMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_pech.png");
    private static final int BUTTON_X = 67;
    private static final int BUTTON_Y = 24;

    public PechScreen(PechMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, TEXTURE, 166);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTicks, mouseX, mouseY);
        if (canTrade()) {
            guiGraphics.blit(TEXTURE, this.leftPos + BUTTON_X, this.topPos + BUTTON_Y, 176, 0, 25, 25);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (canTrade() && isHovering(BUTTON_X, BUTTON_Y, 25, 25, mouseX, mouseY)) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, PechMenu.BUTTON_TRADE);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The same conditions the menu checks before trading: a valued offer and no reward waiting. */
    private boolean canTrade() {
        PechEntity pech = this.menu.pech();
        ItemStack offered = this.menu.getSlot(0).getItem();
        if (pech == null || offered.isEmpty() || pech.getValue(offered) <= 0) {
            return false;
        }
        for (int slot = 1; slot <= 4; slot++) {
            if (this.menu.getSlot(slot).hasItem()) {
                return false;
            }
        }
        return true;
    }
}
