/*
 * Adjusts the client view when a revolver or ukulele is in the main hand. Each hand render pings
 * the hand renderer, and sneaking with a revolver both zooms the field of view and hides the
 * crosshair. All three handlers read the held item fresh on each event and keep no state.
 */
package tb.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import tb.api.RevolverUpgrade;
import tb.common.item.RevolverItem;
import tb.common.item.UkuleleItem;

@EventBusSubscriber(modid = "thaumicbases", value = Dist.CLIENT)
public final class RevolverClientEvents {
    private RevolverClientEvents() {
    }

    @SubscribeEvent
    public static void keepLegacyHeldItemProgress(RenderHandEvent event) {
        // With no local player the empty stack fails both instanceof checks, so nothing is
        // touched.
        ItemStack held = Minecraft.getInstance().player == null
                ? ItemStack.EMPTY
                : Minecraft.getInstance().player.getMainHandItem();
        if (held.getItem() instanceof RevolverItem || held.getItem() instanceof UkuleleItem) {
            // This runs on every hand render while the item is held, so the hand renderer is told
            // of a main-hand use each frame.
            Minecraft.getInstance().gameRenderer.itemInHandRenderer.itemUsed(InteractionHand.MAIN_HAND);
        }
    }

    @SubscribeEvent
    public static void computeFov(ComputeFovModifierEvent event) {
        ItemStack stack = event.getPlayer().getMainHandItem();
        if (event.getPlayer().isShiftKeyDown() && stack.getItem() instanceof RevolverItem) {
            int accuracy = RevolverItem.upgradeLevel(stack, RevolverUpgrade.ACCURACY);
            // Higher accuracy zooms further: level 0 gives 0.9, level 1 gives 0.45 and level 2
            // gives 0.3.
            event.setNewFovModifier(0.9F / (accuracy + 1.0F));
        }
    }

    @SubscribeEvent
    public static void hideCrosshair(RenderGuiLayerEvent.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR)
                && player != null
                && player.isShiftKeyDown()
                && player.getMainHandItem().getItem() instanceof RevolverItem) {
            // Cancelling this pre-render event skips only the crosshair layer, and the other
            // layers still draw.
            event.setCanceled(true);
        }
    }
}
