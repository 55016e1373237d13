/*
 * Defines a placeable block that stores only a facing direction and leaves storage, ticking and
 * comparator output to EssentiaReservoirBlockEntity. Placement sets FACING to the clicked face,
 * and the world creates the block entity through newBlockEntity. getTicker wires up only the
 * server-side serverTick. The comparator asks the block entity for a reading on each query, so the
 * block itself holds no essentia state.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import thaumcraft.common.blockentities.EssentiaReservoirBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Essentia reservoir: a large store of mixed essentia, reached through its facing side.
 */
public class EssentiaReservoirBlock extends Block implements EntityBlock {
    /**
     * This is the vanilla six-direction FACING property; the default state uses UP until placement
     * overwrites it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public EssentiaReservoirBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING: placing on top of a block gives UP, and placing against
        // the north side of a block gives NORTH.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssentiaReservoirBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client and for any other block entity type, so the reservoir ticks
        // only on the server. The cast in the lambda relies on the type check matching the
        // registered reservoir type.
        return !level.isClientSide && type == TCBlockEntityTypes.ESSENTIA_RESERVOIR.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> EssentiaReservoirBlockEntity.serverTick(tickLevel, tickPos, tickState, (EssentiaReservoirBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators query getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no reservoir block entity at this position the signal is 0; otherwise the block
        // entity sets the strength.
        return level.getBlockEntity(pos) instanceof EssentiaReservoirBlockEntity reservoir ? reservoir.comparatorSignal() : 0;
    }
}
