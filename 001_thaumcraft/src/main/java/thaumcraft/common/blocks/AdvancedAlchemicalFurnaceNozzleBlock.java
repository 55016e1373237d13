/*
 * Block for a furnace part with its own block entity, a server-only ticker and a horizontal
 * facing. On removal it finds the furnace core and asks the structure helper to take the whole
 * furnace apart, naming this position as the broken part.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

import thaumcraft.common.blockentities.AdvancedAlchemicalFurnaceNozzleBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A part of the advanced alchemical furnace; output nozzles hand the stored essentia to tubes.
 * Breaking one takes the whole structure apart.
 */
public class AdvancedAlchemicalFurnaceNozzleBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AdvancedAlchemicalFurnaceNozzleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // No placement state is defined, so the facing stays NORTH unless the code placing the
        // block sets it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AdvancedAlchemicalFurnaceNozzleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and only for the nozzle block entity type.
        return !level.isClientSide && type == TCBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> AdvancedAlchemicalFurnaceNozzleBlockEntity.serverTick(tickLevel, tickPos, tickState, (AdvancedAlchemicalFurnaceNozzleBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped when the block stays the same or the structure is already changing, so removals
        // made by the structure itself don't start another break.
        if (!state.is(newState.getBlock()) && !AdvancedAlchemicalFurnaceStructure.isChanging()) {
            // The core position stored in the nozzle's block entity is used first; without one,
            // findCore searches from this position.
            BlockPos core = level.getBlockEntity(pos) instanceof AdvancedAlchemicalFurnaceNozzleBlockEntity nozzle
                    && nozzle.furnacePos() != null ? nozzle.furnacePos() : AdvancedAlchemicalFurnaceStructure.findCore(level, pos);
            // If no core is found, nothing else is broken and only this block goes.
            if (core != null) {
                AdvancedAlchemicalFurnaceStructure.breakFromPart(level, core, pos);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
