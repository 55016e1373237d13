package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import thaumcraft.common.network.ClientHudInputContract;

class RunicShieldHudTest {
    private static int shownRunes() {
        return ClientHudInputContract.visibleRunes(RunicShieldHud.charge(), RunicShieldHud.maximum());
    }

    /** The synced shield charge is clamped into 0..maximum and shown as up to ten runes, any charge as at least one. */
    @Test
    void chargeShowsAsRoundedUpRunes() {
        RunicShieldHud.update(1, 100);
        assertEquals(1, shownRunes());
        RunicShieldHud.update(55, 100);
        assertEquals(6, shownRunes());
        RunicShieldHud.update(250, 100);
        assertEquals(100, RunicShieldHud.charge());
        assertEquals(10, shownRunes());
        RunicShieldHud.update(5, -1);
        assertEquals(0, shownRunes());
    }
}
