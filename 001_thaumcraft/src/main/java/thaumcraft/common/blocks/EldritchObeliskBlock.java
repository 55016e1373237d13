/*
 * Obelisk built as a five-block column of one block: PART 0 is the base and alone gets a block
 * entity, while parts 1 to 4 stack directly above it. Normal placement sets only a base, facing
 * the player. placeColumn writes the whole column and restoreUpperSegments repairs missing or
 * wrong upper parts, both through baseState and upperState. hasCompleteColumn checks the layout,
 * and lowestLegacyBase walks down through stacked bases.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.EldritchObeliskBlockEntity;
import thaumcraft.common.registry.TCBlocks;

public final class EldritchObeliskBlock extends EldritchDeviceBlock {

    /**
     * 0 is the base; 1 to 4 give each segment's height above it.
     */
    public static final IntegerProperty PART = IntegerProperty.create("obelisk_part", 0, 4);

    public static final int BASE_PART = 0;

    public static final int UPPER_PARTS = 4;

    public EldritchObeliskBlock(BlockBehaviour.Properties properties) {
        super(Kind.OBELISK, properties);
        // Replaces the parent's default state so it also sets PART, which
        // createBlockStateDefinition adds after the parent's FACING.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PART, BASE_PART));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PART);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placer and places only the base; the upper parts are left to
        // placeColumn or restoreUpperSegments.
        return baseState(context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Upper parts carry no block entity.
        return isBase(state) ? new EldritchObeliskBlockEntity(pos, state) : null;
    }

    public BlockState baseState(Direction facing) {
        return defaultBlockState().setValue(FACING, facing).setValue(PART, BASE_PART);
    }

    public BlockState upperState(int part, Direction facing) {
        // Rejects 0 and values above 4; the base state comes from baseState.
        if (part < 1 || part > UPPER_PARTS) {
            throw new IllegalArgumentException("Obelisk upper part must be in 1..4");
        }
        return defaultBlockState().setValue(FACING, facing).setValue(PART, part);
    }

    public static boolean isBase(BlockState state) {
        // Checks the block first so getValue never reads PART from a block that lacks it.
        return state.getBlock() instanceof EldritchObeliskBlock && state.getValue(PART) == BASE_PART;
    }

    public static boolean isUpper(BlockState state) {
        return state.getBlock() instanceof EldritchObeliskBlock && state.getValue(PART) > BASE_PART;
    }

    public static boolean placeColumn(LevelAccessor level, BlockPos base, Direction facing, int flags) {
        // Returns false without changing anything if the registered obelisk is not this class.
        if (!(TCBlocks.ELDRITCH_OBELISK.get() instanceof EldritchObeliskBlock block)) {
            return false;
        }
        level.setBlock(base, block.baseState(facing), flags);
        for (int part = 1; part <= UPPER_PARTS; part++) {
            BlockPos partPos = base.above(part);
            if (level instanceof Level runtimeLevel) {
                // Clears any block entity left at a segment position before overwriting, since
                // upper states create none.
                runtimeLevel.removeBlockEntity(partPos);
            }
            level.setBlock(partPos, block.upperState(part, facing), flags);
        }
        // The result comes from re-reading the world, so it is false if any write did not take.
        return hasCompleteColumn(level, base);
    }

    public static boolean hasCompleteColumn(BlockGetter level, BlockPos base) {
        for (int part = 0; part <= UPPER_PARTS; part++) {
            BlockState state = level.getBlockState(base.above(part));
            // Each height must hold its own part number: for a base at y 64, y 64 to 68 must read
            // 0, 1, 2, 3, 4.
            if (!(state.getBlock() instanceof EldritchObeliskBlock) || state.getValue(PART) != part) {
                return false;
            }
        }
        return true;
    }

    public static boolean restoreUpperSegments(Level level, BlockPos base) {
        BlockState baseState = level.getBlockState(base);
        if (!(baseState.getBlock() instanceof EldritchObeliskBlock block) || !isBase(baseState)) {
            return false;
        }
        Direction facing = baseState.getValue(FACING);
        boolean complete = true;
        for (int part = 1; part <= UPPER_PARTS; part++) {
            BlockPos partPos = base.above(part);
            BlockState current = level.getBlockState(partPos);
            // Per segment: a correct part stays; a wrong obelisk part has its block entity cleared
            // and is overwritten; a replaceable block is overwritten; anything else is left in
            // place and makes the result false.
            if (current.is(block) && current.getValue(PART) == part) {
                continue;
            }
            if (current.is(block)) {
                level.removeBlockEntity(partPos);
            } else if (!current.canBeReplaced()) {
                complete = false;
                continue;
            }
            level.setBlock(partPos, block.upperState(part, facing), Block.UPDATE_ALL);
        }
        return complete;
    }

    public static BlockPos lowestLegacyBase(Level level, BlockPos pos) {
        BlockPos base = pos;
        // Walks down at most 4 blocks while each block below is a base, returning the lowest in
        // that run: from y 70 with bases at 69 and 68 but not 67, it returns 68. pos itself is
        // returned if the block under it is not a base.
        for (int offset = 1; offset <= UPPER_PARTS; offset++) {
            BlockPos below = pos.below(offset);
            if (!isBase(level.getBlockState(below))) {
                break;
            }
            base = below;
        }
        return base;
    }

}
