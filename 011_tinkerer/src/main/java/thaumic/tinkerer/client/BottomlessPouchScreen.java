package thaumic.tinkerer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumic.tinkerer.common.menu.BottomlessPouchMenu;

/** Bottomless pouch screen: the pouch's 13x9 grid above the player inventory, as the menu lays them out. */
final class BottomlessPouchScreen extends AbstractContainerScreen<BottomlessPouchMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/bottomless_pouch.png");

    BottomlessPouchScreen(BottomlessPouchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The grid starts at x 12 and is 13 slots of 18 wide; the hotbar row sits at y 235.
        imageWidth = 256;
        imageHeight = 259;
        inventoryLabelX = 48;
        inventoryLabelY = 167;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
