/*
 * Adds a HUD layer above the hotbar that shows the block a dislocation focus is carrying while the
 * player holds a casting wand fitted with that focus. Rendering returns early in any of these
 * cases: no player, an open screen, a hidden GUI, no wand in the main hand, a focus that is not
 * the dislocation kind, or nothing carried. Otherwise it draws the carried block's item icon in a
 * translucent box with a heading beside it. A second line is added when the carried block also
 * holds entity data.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.common.item.TTFocusItem;

@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DislocationFocusHud {
    private static final ResourceLocation LAYER =
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "dislocation_focus_hud");
    /**
     * ARGB value: alpha 0x66, about 40% opaque, black, placed behind the icon and the text.
     */
    private static final int BACKGROUND = 0x66000000;
    private static final int TEXT_COLOR = 0xFFFFAA00;

    private DislocationFocusHud() {}

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER, DislocationFocusHud::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }

        ItemStack wandStack = minecraft.player.getMainHandItem();
        if (!(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }

        ItemStack focusStack = wand.getFocus(wandStack);
        if (!(focusStack.getItem() instanceof TTFocusItem focus) || focus.kind() != TTFocusItem.Kind.DISLOCATION) {
            return;
        }

        ItemStack carried = TTFocusItem.carriedDislocatedBlockDisplay(focusStack);
        if (carried.isEmpty()) {
            return;
        }

        int x = 4;
        // Follows the wand dial's configured position. At the bottom the box starts 70 pixels
        // above the lower edge (y = 410 on a GUI 480 high); otherwise it sits at a fixed y of 50.
        int y = TCClientConfig.wandDialBottom() ? graphics.guiHeight() - 70 : 50;

        // One-pixel border around the 16x16 icon: the fill spans x 3 to 22 and y - 1 to y + 18.
        graphics.fill(x - 1, y - 1, x + 18, y + 18, BACKGROUND);

        Font font = minecraft.font;
        Component heading = Component.translatable("ttmisc.focusDislocation.tooltip");
        int headingWidth = font.width(heading);
        // The text backdrop starts where the icon box ends and is 4 pixels wider than the heading,
        // leaving a 2-pixel margin on each side of the text drawn at x + 20.
        graphics.fill(x + 18, y, x + 18 + headingWidth + 4, y + 9, BACKGROUND);
        graphics.drawString(font, heading, x + 20, y, TEXT_COLOR, true);

        if (TTFocusItem.carriedDislocatedBlockHasEntityData(focusStack)) {
            Component extra = Component.translatable("ttmisc.focusDislocation.tooltipExtra");
            // The second backdrop is sized by the heading's width, not by the extra text's.
            graphics.fill(x + 18, y + 9, x + 18 + headingWidth + 4, y + 9 + 9, BACKGROUND);
            graphics.drawString(font, extra, x + 20, y + 9, TEXT_COLOR, true);
        }

        // Drawn last so the icon sits on top of the backdrop fill.
        graphics.renderItem(carried, x, y);
    }
}
