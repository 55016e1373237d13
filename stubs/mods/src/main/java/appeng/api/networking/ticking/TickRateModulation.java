// Stand-in for AE2's TickRateModulation: called members only.
package appeng.api.networking.ticking;

public enum TickRateModulation {
}
