// Stand-in for Minecraft's FeatureFlagSet: the feature flags a world has on; the stand-in's content needs none, so the set is empty.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }
}
