// Stand-in for Minecraft's WorldGenLevel: the level a feature places into, with its seed.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    /** Whether a feature may write here; every loaded position may be written on the plain store. */
    default boolean ensureCanWrite(net.minecraft.core.BlockPos pos) {
        return true;
    }
}
