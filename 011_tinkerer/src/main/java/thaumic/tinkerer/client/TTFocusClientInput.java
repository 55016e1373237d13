/*
 * Stops the client's immediate hand swing when the player uses a Thaumcraft wand whose focus is a
 * TTFocusItem that waits for server confirmation before swinging. It runs on every interaction key
 * trigger on the client.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.common.item.TTFocusItem;

@EventBusSubscriber(modid = "thaumic_tinkerer", value = Dist.CLIENT)
public final class TTFocusClientInput {

    private TTFocusClientInput() {
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Attack and pick-block triggers pass through unchanged; without a player there is nothing
        // to check.
        if (!event.isUseItem() || Minecraft.getInstance().player == null) {
            return;
        }

        final var wandStack = Minecraft.getInstance().player.getItemInHand(event.getHand());
        if (!(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }

        final var focusStack = wand.getFocus(wandStack);

        // Other foci, or a stack holding no TTFocusItem, keep the default swing.
        if (focusStack.getItem() instanceof TTFocusItem focus && focus.awaitsServerConfirmedSwing()) {
            event.setSwingHand(false);
        }
    }
}
