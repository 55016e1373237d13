/*
 * Forwards every client post-tick on the game event bus to KamiHud.clientTick, which counts down
 * the tool-mode message and advances its colour cycle.
 */
package thaumic.tinkerer.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "thaumic_tinkerer", value = Dist.CLIENT)
public final class KamiHudClientEvents {
    private KamiHudClientEvents() {
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        KamiHud.clientTick();
    }
}
