// Stand-in for Minecraft's LevelReader: block reads plus a few level-wide queries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }
}
