/*
 * Declares a directional block whose work is done by FluxScrubberBlockEntity on the server tick.
 * The block stores only FACING, which is set at placement so that it points back toward the
 * placing player. The block entity is created with that state, and only the server gets a ticker.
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

import thaumcraft.common.blockentities.FluxScrubberBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Flux scrubber: clears flux around it and puts out the essentia it recovers through its back.
 */
public class FluxScrubberBlock extends Block implements EntityBlock {
    /**
     * Allows all six directions. NORTH is the default, used whenever no placement context sets a
     * value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public FluxScrubberBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getNearestLookingDirection is the direction the player looks along, so its opposite
        // points back at the player. Looking down gives FACING UP, and looking north gives SOUTH.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluxScrubberBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server gets a ticker; client copies of the block entity never tick.
        return !level.isClientSide && type == TCBlockEntityTypes.FLUX_SCRUBBER.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> FluxScrubberBlockEntity.serverTick(tickLevel, tickPos, tickState, (FluxScrubberBlockEntity) blockEntity)
                : null;
    }
}
