/*
 * Registers, on the mod bus, a client reload listener that calls WarpVisualEffects.resetResources
 * after every resource reload, closing loaded warp post chains and clearing failed ones so they
 * are rebuilt from the new resources.
 */
package thaumcraft.client;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * Drops generated shader chains after resource reloads.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WarpVisualReloadHandler {
    private WarpVisualReloadHandler() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> WarpVisualEffects.resetResources());
    }
}
