// Stand-in for NeoForge's BlockSnapshot: a block state at a position of a level, taken before a change.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final int flags;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state, int flags) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.flags = flags;
    }

    /** The flags are those the block will be set with, used again when the snapshot is restored. */
    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, int flags) {
        return new BlockSnapshot(level, pos, level.getBlockState(pos), flags);
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** The block state at the position now. */
    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }

    /** Puts the saved state back. */
    public boolean restore() {
        return level.setBlock(pos, state, flags);
    }
}
