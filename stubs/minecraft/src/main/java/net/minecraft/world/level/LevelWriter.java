// Stand-in for Minecraft's LevelWriter: block and entity writes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity);

    /** As destroyBlock; the recursion limit only bounds the game's neighbour updates. */
    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        return destroyBlock(pos, dropBlock, entity);
    }

    default boolean addFreshEntity(Entity entity) {
        return false;
    }
}
