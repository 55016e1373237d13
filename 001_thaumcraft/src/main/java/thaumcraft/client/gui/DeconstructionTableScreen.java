/*
 * Container screen for the deconstruction table. It draws the background, a vertical progress bar
 * and the menu's current aspect as a 16-pixel icon. insideAspect marks the same 16-by-16 box where
 * renderBg draws the icon. render uses that box to show a two-line aspect tooltip. mouseClicked
 * uses it to send menu button 1 and play a sound.
 */
package thaumcraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.menu.DeconstructionTableMenu;

public final class DeconstructionTableScreen extends AbstractContainerScreen<DeconstructionTableMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_decontable_soft.png");
    private static final SoundEvent ASPECT_BUTTON_SOUND = SoundEvent.createVariableRangeEvent(
        ResourceLocation.fromNamespaceAndPath("thaumcraft", "hhoff"));

    public DeconstructionTableScreen(final DeconstructionTableMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        // An x of 2000 pushes the default title and inventory labels far off the screen, so they
        // are not seen.
        this.titleLabelX = 2000;
        this.inventoryLabelX = 2000;
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        final Aspect aspect = this.menu.getAspect();
        // While the pointer is over a present aspect, the aspect tooltip takes the place of the
        // slot tooltip, so only one is shown.
        if (aspect != null && this.insideAspect(mouseX, mouseY)) {
            final String tag = aspect.tag();
            // Capitalises only the first character; an empty tag is kept as it is, so charAt is
            // never called on it.
            final String name = tag.isEmpty() ? tag : Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
            graphics.renderComponentTooltip(this.font, List.of(Component.literal(name), aspect.displayName()), mouseX, mouseY);
        } else {
            this.renderTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        // The bar is up to 46 pixels tall and fills upward: for progress 20 the target y is
        // topPos+41 and the source v is 26, so the bottom edge stays at topPos+61.
        final int progress = this.menu.getBreakTimeScaled(46);
        if (progress > 0) {
            graphics.blit(TEXTURE, this.leftPos + 93, this.topPos + 15 + 46 - progress, 176, 46 - progress, 9, progress);
        }

        final Aspect aspect = this.menu.getAspect();
        if (aspect != null) {
            AspectGuiRenderer.draw(graphics, aspect, this.leftPos + 64, this.topPos + 48);
        }

        // The flush comes before blending is turned off, so batched draws from this method are
        // still blended.
        graphics.flush();
        RenderSystem.disableBlend();
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (this.insideAspect(mouseX, mouseY) && this.menu.getAspect() != null && this.minecraft != null && this.minecraft.gameMode != null) {
            // Button id 1 goes to the menu through the game mode, which sends it to the server
            // side of the container.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 1);
            if (this.minecraft.player != null) {
                // Pitch falls between 1.0 and 1.1.
                this.minecraft.player.playSound(ASPECT_BUTTON_SOUND, 0.2F, 1.0F + this.minecraft.player.getRandom().nextFloat() * 0.1F);
            }
            // Returning true uses up the click, so the slot handling in super does not also run.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Half-open box: x from leftPos+64 up to but not including leftPos+80, and the same 16-pixel
     * span for y from topPos+48.
     */
    private boolean insideAspect(final double mouseX, final double mouseY) {
        return mouseX >= this.leftPos + 64 && mouseX < this.leftPos + 80
            && mouseY >= this.topPos + 48 && mouseY < this.topPos + 64;
    }
}
