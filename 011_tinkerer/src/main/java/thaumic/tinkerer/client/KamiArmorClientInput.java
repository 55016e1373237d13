/*
 * On each client tick, drains clicks of the armor toggle key. For each click made in game, with no
 * screen open and while wearing awakened armor, it flips the armor-set-active flag locally, shows
 * a HUD message for the new state and sends that state to the server.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumic.tinkerer.common.item.KamiArmorItem;
import thaumic.tinkerer.common.item.ToolModeHudNotifier;
import thaumic.tinkerer.common.network.TTNetwork;

@EventBusSubscriber(modid = "thaumic_tinkerer", value = Dist.CLIENT)
public final class KamiArmorClientInput {
    private KamiArmorClientInput() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The loop handles every press queued since the last tick. A press that fails the checks
        // is still consumed and dropped.
        while (KamiArmorKeyRegistration.TOGGLE_ARMOR.consumeClick()) {
            if (minecraft.player == null
                    || minecraft.screen != null
                    || !KamiArmorItem.hasAwakenedArmor(minecraft.player)) {
                continue;
            }
            // The new state is the inverse of the value read on this client. The payload carries
            // that explicit value, not a toggle request.
            boolean enabled = !KamiArmorItem.armorSetActive(minecraft.player);
            KamiArmorItem.setArmorSetActive(minecraft.player, enabled);
            ToolModeHudNotifier.show(Component.translatable(
                    enabled
                            ? "message.thaumic_tinkerer.kami_armor.all_enabled"
                            : "message.thaumic_tinkerer.kami_armor.all_disabled"));
            PacketDistributor.sendToServer(new TTNetwork.ToggleKamiArmorPayload(enabled));
        }
    }
}
