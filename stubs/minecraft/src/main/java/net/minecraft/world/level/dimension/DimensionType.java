// Stand-in for Minecraft's DimensionType: a dimension's build height, sky/ceiling/ultrawarm flags and fixed time.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, java.util.OptionalLong fixedTime) {
    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }

    /** The moon's phase, 0 (full) to 7: one phase per day. */
    public int moonPhase(long dayTime) {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }
}
