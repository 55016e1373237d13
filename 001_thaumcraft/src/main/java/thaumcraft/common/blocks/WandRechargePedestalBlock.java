/*
 * Single-slot pedestal that holds one wand or amulet and recharges it through its block entity on
 * server ticks. Using an item places one unit into slot 0 when the slot is empty and canPlaceItem
 * accepts it. An empty hand takes the item back. The block also gives a comparator signal from the
 * block entity and drops the slot contents when replaced by a different block.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.WandRechargePedestalBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Wand recharge pedestal: holds a wand or amulet and recharges it from nearby nodes.
 */
public class WandRechargePedestalBlock extends Block implements EntityBlock {
    public WandRechargePedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WandRechargePedestalBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server side only; the client gets no ticker.
        return !level.isClientSide && type == TCBlockEntityTypes.WAND_RECHARGE_PEDESTAL.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> WandRechargePedestalBlockEntity.serverTick(tickLevel, tickPos, tickState, (WandRechargePedestalBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Passes when the slot is already filled or canPlaceItem refuses the item, so a second
        // item cannot replace the one held.
        if (!(level.getBlockEntity(pos) instanceof WandRechargePedestalBlockEntity pedestal)
                || !pedestal.heldStack().isEmpty() || !pedestal.canPlaceItem(0, stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // split(1) takes one item out of the held stack, so a stack of 3 leaves 2; there is no
            // creative exception here.
            pedestal.setItem(0, stack.split(1));
            // A null player lets every nearby player hear it, the placer included.
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.2F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof WandRechargePedestalBlockEntity pedestal) || pedestal.heldStack().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // removeItemNoUpdate empties the slot and returns what it held.
            ItemStack taken = pedestal.removeItemNoUpdate(0);
            // If the inventory cannot take all of the stack, the part left in it is dropped at the
            // player.
            if (!player.getInventory().add(taken)) {
                player.drop(taken, false);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always enabled, so comparators read this block even when the slot is empty.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Without a pedestal block entity the signal is 0.
        return level.getBlockEntity(pos) instanceof WandRechargePedestalBlockEntity pedestal ? pedestal.comparatorSignal() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped on a state-only change, and done before the base method removes the block
        // entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
