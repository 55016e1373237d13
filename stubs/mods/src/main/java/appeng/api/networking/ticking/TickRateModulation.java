// Stand-in for AE2's TickRateModulation: how a grid tickable wants its next interval changed.
package appeng.api.networking.ticking;

public enum TickRateModulation {
    IDLE, SLOWER, SAME, FASTER, URGENT, SLEEP
}
