/*
 * Keeps the storage, menu and processing of this block in DeconstructionTableBlockEntity. A use on
 * the server opens that block entity as a menu for this position, and the server ticker runs its
 * serverTick. When a different block replaces this one, the block entity's Container contents are
 * dropped before super.onRemove removes it.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.DeconstructionTableBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Deconstruction table: breaks the item put in into one of its aspects, which the player takes.
 */
public class DeconstructionTableBlock extends Block implements EntityBlock {
    public DeconstructionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DeconstructionTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client and for any other block entity type, so processing only
        // advances on the server.
        return !level.isClientSide && type == TCBlockEntityTypes.DECONSTRUCTION_TABLE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> DeconstructionTableBlockEntity.serverTick(tickLevel, tickPos, tickState, (DeconstructionTableBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof DeconstructionTableBlockEntity blockEntity) {
            // The client opens nothing itself and just returns success below. The server sends the
            // menu along with the position so the client can find the block entity.
            player.openMenu(blockEntity, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Dropping is skipped when the new state is the same block, so a change that only alters
        // the state keeps the inventory. There is no side check, and only a block entity that is a
        // Container gets emptied.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
