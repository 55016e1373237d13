package thaumcraft.common.blocks;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Prevents players from ever breaking a warded proxy. The proxy is also
 * indestructible against explosions, entities and pistons (see WardedProxyBlock);
 * this closes the remaining gap of a player breaking the block directly.
 */
@EventBusSubscriber(modid = "thaumcraft")
public final class WardedProxyProtectionEvents {
    private WardedProxyProtectionEvents() {
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Covers direct breaking, including creative mode, where destroy progress is not used.
        if (event.getState().getBlock() instanceof WardedProxyBlock) {
            event.setCanceled(true);
        }
    }
}
