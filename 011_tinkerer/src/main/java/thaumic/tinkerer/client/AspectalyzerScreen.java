/*
 * Draws the aspectalyzer's background texture and, over it, one text line for each aspect the menu
 * reports for the held item, sorted as getAspectsSorted returns them. The base class then draws
 * the slots, and tooltips are drawn last.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.common.menu.AspectalyzerMenu;

/** Aspectalyzer screen: the item slot, and beside it the held item's aspects with their amounts. */
final class AspectalyzerScreen extends AbstractContainerScreen<AspectalyzerMenu> {
    /**
     * Blitted at leftPos and topPos from a 256 by 256 sheet, at the screen's image size.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/aspectalyzer.png");
    /**
     * Offsets from the screen's top-left corner; with LIST_Y 8 and LINE_HEIGHT 10 the third aspect
     * is drawn at topPos + 28.
     */
    private static final int LIST_X = 104;
    private static final int LIST_Y = 8;
    private static final int LINE_HEIGHT = 10;

    AspectalyzerScreen(AspectalyzerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
        // Read anew each frame, so the list follows whatever the menu holds now; an empty list
        // draws no lines.
        AspectList aspects = menu.aspects();
        int line = 0;
        for (Aspect aspect : aspects.getAspectsSorted()) {
            // Each line is the amount, a space, then the aspect's name, in the aspect's own colour
            // and without shadow; an amount of 4 reads "4 " followed by the name.
            graphics.drawString(font, Component.literal(aspects.amount(aspect) + " ").append(aspect.displayName()),
                    leftPos + LIST_X, topPos + LIST_Y + line * LINE_HEIGHT, aspect.color(), false);
            line++;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so tooltips lie above the slots and the aspect list.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
