/*
 * Acts as the core of a multi-block furnace. It owns the ArcaneFurnaceBlockEntity, feeds it item
 * entities that enter its space, and ticks it on the server. On removal it empties the entity's
 * container onto the ground. Unless ArcaneFurnaceStructure reports a restore in progress, it then
 * has ArcaneFurnaceStructure dismantle the structure around this position.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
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

import thaumcraft.common.blockentities.ArcaneFurnaceBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Core of the arcane furnace, sitting in the lava of the formed structure. Items thrown in smelt;
 * breaking it takes the structure apart.
 */
public class ArcaneFurnaceBlock extends Block implements EntityBlock {
    /**
     * Defaults to NORTH; this class has no placement method and never changes it after that.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ArcaneFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking is server-only and limited to the furnace type, so the cast in the lambda holds.
        return !level.isClientSide && type == TCBlockEntityTypes.ARCANE_FURNACE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> ArcaneFurnaceBlockEntity.serverTick(tickLevel, tickPos, tickState, (ArcaneFurnaceBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only item entities are handed over, and only on the server; players and mobs inside the
        // block are ignored, and absorb decides what it takes.
        if (!level.isClientSide && entity instanceof ItemEntity item
                && level.getBlockEntity(pos) instanceof ArcaneFurnaceBlockEntity furnace) {
            furnace.absorb(item);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skips state-only changes such as a new FACING, so the contents and the structure survive
        // them.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                // Contents drop before dismantling and before super removes the block entity,
                // which would otherwise take them with it.
                Containers.dropContents(level, pos, container);
            }
            // While ArcaneFurnaceStructure is restoring blocks, removing the core as part of that
            // work does not start a second dismantle.
            if (!ArcaneFurnaceStructure.isRestoring()) {
                ArcaneFurnaceStructure.dismantle(level, pos);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
