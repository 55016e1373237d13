package thaumcraft.common.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block checks and writes shared by the Thaumcraft tree generators.
 */
final class ThaumcraftTreeSupport {
    private ThaumcraftTreeSupport() {
    }

    /**
     * Air, leaves and the plants a growing tree may overgrow.
     */
    static boolean canReplace(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.is(BlockTags.LEAVES) || state.is(BlockTags.REPLACEABLE_BY_TREES);
    }

    static boolean isSoil(BlockState state) {
        return state.is(BlockTags.DIRT);
    }

    /**
     * Leaves never overwrite anything solid, logs included.
     */
    static void placeLeaf(WorldGenLevel level, BlockPos pos, BlockState leaves) {
        if (canReplace(level, pos)) {
            level.setBlock(pos, leaves, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Logs also take the place of soil, so roots can grow into the ground, and of other logs.
     */
    static void placeLog(WorldGenLevel level, BlockPos pos, BlockState log, Direction.Axis axis) {
        BlockState current = level.getBlockState(pos);
        if (!canReplace(level, pos) && !isSoil(current) && !current.is(BlockTags.LOGS)) {
            return;
        }
        BlockState oriented = log.hasProperty(RotatedPillarBlock.AXIS) ? log.setValue(RotatedPillarBlock.AXIS, axis) : log;
        level.setBlock(pos, oriented, Block.UPDATE_CLIENTS);
    }
}
