/*
 * Block side of linked storage boxes; MagicBoxBlockEntity holds the shared inventory and the
 * links. refreshLinks rebuilds the links when a box is first placed and whenever a neighbour
 * changes, so the link set follows the boxes that touch. On removal, detachForRemoval returns the
 * stacks this box must give up, and they are dropped at its position. The server tick drives the
 * block entity in between.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.MagicBoxBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Touching boxes share one inventory. Use opens it; sneak-use cycles the sorting mode. Breaking a
 * box drops the share of items that no longer fits the boxes left behind.
 */
public final class MagicBoxBlock extends Block implements EntityBlock {
    public MagicBoxBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MagicBoxBlockEntity box) {
            // Sneak-use changes the sorting mode instead of opening the menu, and both actions
            // happen only on the server. box.sorting() + 1 is an int, so the result is cast back
            // to byte.
            if (player.isShiftKeyDown()) {
                // -1 (off) -> 0 -> 1 -> 2 -> off
                box.setSorting((byte) (box.sorting() >= 2 ? -1 : box.sorting() + 1));
            } else {
                player.openMenu(box);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a fresh placement triggers refreshLinks; a state change within the same block does
        // not.
        if (!oldState.is(state.getBlock()) && level.getBlockEntity(pos) instanceof MagicBoxBlockEntity box) {
            box.refreshLinks();
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // There is no side check, so neighbour changes refresh links on client and server alike.
        if (level.getBlockEntity(pos) instanceof MagicBoxBlockEntity box) {
            box.refreshLinks();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Drops only when the block is replaced by another block, and before super.onRemove clears
        // the block entity. Stacks are dropped from the block's minimum corner, and dropItemStack
        // adds its own offset inside the block.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MagicBoxBlockEntity box) {
            for (ItemStack stack : box.detachForRemoval()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicBoxBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server gets a ticker.
        return !level.isClientSide && type == TCBlockEntityTypes.MAGIC_BOX.get()
                ? (l, p, s, blockEntity) -> MagicBoxBlockEntity.serverTick(l, p, s, (MagicBoxBlockEntity) blockEntity)
                : null;
    }
}
