package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import thaumcraft.common.network.SanityWarpSyncPayload;

class SanityCheckerHudTest {
    /** The synced warp fills the 48 px gauge from the bottom; over 100 warp the parts are scaled to fit and the gauge is full. */
    @Test
    void syncedWarpLaysOutTheGauge() {
        SanityCheckerHud.update(20, 10, 10);
        SanityWarpSyncPayload.BarLayout light = SanityCheckerHud.currentWarp().barLayout();
        assertEquals(new SanityWarpSyncPayload.BarLayout(28, 4, 4, false), light);

        SanityCheckerHud.update(100, 50, 50);
        SanityWarpSyncPayload.BarLayout heavy = SanityCheckerHud.currentWarp().barLayout();
        assertEquals(new SanityWarpSyncPayload.BarLayout(0, 12, 12, true), heavy);
    }
}
