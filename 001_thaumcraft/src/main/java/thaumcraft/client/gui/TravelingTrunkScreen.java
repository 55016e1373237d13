package thaumcraft.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.common.menu.TravelingTrunkMenu;

/**
 * The traveling trunk: its three or four rows of storage (23 px apart), a health bar (39 px at full health), the upgrade's icon, and a button that tells the trunk to stay or follow (button id BUTTON_TOGGLE_STAY).
 */
public class TravelingTrunkScreen extends TexturedContainerScreen<TravelingTrunkMenu> {
    private static final int STAY_X = 176;
    private static final int STAY_Y = 2;
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_trunk.png");

    public TravelingTrunkScreen(TravelingTrunkMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, TEXTURE, 200);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The stay/follow toggle sits at the top right of the storage area.
        if (isHovering(STAY_X, STAY_Y, 16, 16, mouseX, mouseY)) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, TravelingTrunkMenu.BUTTON_TOGGLE_STAY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTicks, mouseX, mouseY);
        // A three-row trunk hides the fourth row's slot backgrounds.
        if (this.menu.rows() < 4) {
            guiGraphics.blit(TEXTURE, this.leftPos + 7, this.topPos + 14 + 3 * 23, 0, 230, 162, 20);
        }
        // Health bar, 39 px at full health.
        guiGraphics.blit(TEXTURE, this.leftPos + 176 + 2, this.topPos + 20, 200, 0, 4, this.menu.healthPixels());
        // Stay (lit) or follow (dark) toggle.
        guiGraphics.blit(TEXTURE, this.leftPos + STAY_X, this.topPos + STAY_Y, this.menu.staying() ? 216 : 232, 0, 16, 16);
        // The upgrade's icon, one 16 px cell per upgrade kind; none below 0.
        if (this.menu.upgrade() >= 0) {
            guiGraphics.blit(TEXTURE, this.leftPos + 176, this.topPos + 64, 216 + (this.menu.upgrade() % 2) * 16,
                    16 + (this.menu.upgrade() / 2) * 16, 16, 16);
        }
    }
}
