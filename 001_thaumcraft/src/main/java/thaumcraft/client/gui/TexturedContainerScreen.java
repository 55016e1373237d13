package thaumcraft.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * A container screen drawn on one texture: the background at the screen's size, the slots, then the
 * hovered item's tooltip. Screens with gauges or buttons draw them over the background.
 */
public abstract class TexturedContainerScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    private final ResourceLocation texture;

    protected TexturedContainerScreen(M menu, Inventory inventory, Component title, ResourceLocation texture, int imageHeight) {
        super(menu, inventory, title);
        this.texture = texture;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        guiGraphics.blit(texture, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }
}
