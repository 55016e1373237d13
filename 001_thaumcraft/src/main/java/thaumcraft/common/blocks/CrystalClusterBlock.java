/*
 * Makes a six-way, waterloggable crystal that hangs on a sturdy face. Placement points FACING out
 * of the clicked face, and the crystal is waterlogged if it is placed into water. canSurvive
 * checks the block behind it, and updateShape turns it into air once that support stops holding
 * it. Each instance carries a fixed color, and every cluster gets a CrystalClusterBlockEntity.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.CrystalClusterBlockEntity;

/**
 * A vis crystal cluster growing out of the face it is attached to (FACING points away from that
 * face). COLORS holds the tints of the six primal clusters, air to entropy.
 */
public class CrystalClusterBlock extends Block implements EntityBlock {
    /**
     * A public table; this class never reads it, and each instance's color comes only from the
     * constructor argument.
     */
    public static final int[] COLORS = {0xFFFF7E, 0xFF5A01, 0x3CD4FC, 0x56C000, 0xD5D4EC, 0x404040};
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Set once in the constructor and read through color().
     */
    private final int color;

    public CrystalClusterBlock(int color, Properties properties) {
        super(properties);
        this.color = color;
        // By default it faces UP, meaning it rests on the block below, and it is not waterlogged.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP).setValue(WATERLOGGED, false));
    }

    public int color() {
        return color;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The check compares against Fluids.WATER, the still-water type, so placing into flowing
        // water or any other fluid gives a dry cluster.
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(FACING, context.getClickedFace()).setValue(WATERLOGGED, water);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The support is the block the crystal grows from. For FACING east, that is the block to
        // the west, and its east face must be sturdy.
        BlockPos support = pos.relative(facing.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only an update from the support side can pop the crystal off; changes on any other side
        // go to the default handling.
        if (direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged crystal reports a still water source, so the water inside it acts like a
        // source block.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrystalClusterBlockEntity(pos, state);
    }
}
