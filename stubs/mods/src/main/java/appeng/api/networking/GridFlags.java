// Stand-in for AE2's GridFlags: what a grid node needs or provides.
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL, DENSE_CAPACITY, CANNOT_CARRY
}
