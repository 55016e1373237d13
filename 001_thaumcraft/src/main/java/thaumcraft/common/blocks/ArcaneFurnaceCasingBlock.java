/*
 * Forms the casing of the arcane furnace, with PART, LAYER and FACING recording where each casing
 * sits in the structure. Only PART 10 gets a block entity, the nozzle, which ticks on the server.
 * Breaking any casing outside a restore finds the core through ArcaneFurnaceStructure and
 * dismantles the structure from there.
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import thaumcraft.common.blockentities.ArcaneFurnaceNozzleBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A casing block of the arcane furnace. PART numbers the 3x3 layer (10 is the output opening, which
 * carries the nozzle that hands smelted items out); breaking any casing takes the structure apart.
 */
public class ArcaneFurnaceCasingBlock extends Block implements EntityBlock {
    /**
     * Ranges from 1 to 10 inclusive; 10 is the only value this class gives a meaning to.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 1, 10);
    /**
     * Takes 0, 1 or 2; this class stores it but never reads it.
     */
    public static final IntegerProperty LAYER = IntegerProperty.create("layer", 0, 2);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ArcaneFurnaceCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PART, 1).setValue(LAYER, 0).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART, LAYER, FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only PART 10 gets the nozzle entity; every other casing returns null, has no entity and
        // so has no ticker.
        return state.getValue(PART) == 10 ? new ArcaneFurnaceNozzleBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server-only and matched to the nozzle type, so the cast in the lambda holds.
        return !level.isClientSide && type == TCBlockEntityTypes.ARCANE_FURNACE_NOZZLE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> ArcaneFurnaceNozzleBlockEntity.serverTick(tickLevel, tickPos, tickState, (ArcaneFurnaceNozzleBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Both guards must pass: a state change within the same block, or a casing removed during
        // a restore, leaves the structure alone.
        if (!state.is(newState.getBlock()) && !ArcaneFurnaceStructure.isRestoring()) {
            BlockPos core = ArcaneFurnaceStructure.findCore(level, pos);
            // findCore can return null; in that case nothing is dismantled and only this casing
            // goes.
            if (core != null) {
                ArcaneFurnaceStructure.dismantle(level, core);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
