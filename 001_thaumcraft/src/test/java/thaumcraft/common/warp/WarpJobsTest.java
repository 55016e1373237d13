package thaumcraft.common.warp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.items.TCLaunch;

class WarpJobsTest {
    @Test
    void temporaryWarpDrainsPerCheckAndSanitySoapWashesItAndStickyWarpAway() throws Exception {
        ServerPlayer player = TCLaunch.player();
        TCWarpEvents.setPermanentWarp(player, 4);
        TCWarpEvents.setStickyWarp(player, 2);
        TCWarpEvents.setTemporaryWarp(player, 3);
        assertEquals(9, TCWarpEvents.getTotalWarp(player));

        // With the event counter at zero no warp event fires; the check only drains temporary warp.
        player.getPersistentData().putInt(TCWarpEvents.WARP_COUNTER, 0);
        TCWarpEvents.checkWarpEvent(player);
        assertEquals(8, TCWarpEvents.getTotalWarp(player));

        // A roll under the 0.33 chance also takes one sticky warp; permanent warp stays.
        TCItemBehaviors.SanitySoapItem.cleanseWarp(player, false, 0.1F);
        assertEquals(5, TCWarpEvents.getTotalWarp(player));
        assertEquals(4, TCWarpEvents.getPermanentWarp(player));
    }
}
