/*
 * Defines the essentia funnel, whose block entity holds one item in slot 0. Using an item that
 * canPlaceItem accepts on an empty funnel moves one of it in. Using the block when the funnel is
 * filled gives that item back to the player, and any other use passes on. Replacing the block with
 * another one drops its contents.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.EssentiaFunnelBlockEntity;

/**
 * Funnel that takes one essentia jar; a use with an empty hand takes the jar back.
 */
public final class EssentiaFunnelBlock extends Block implements EntityBlock {

    public EssentiaFunnelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssentiaFunnelBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // These cases fall through to useWithoutItem, so using any item on a filled funnel also
        // hands its jar back.
        if (!(level.getBlockEntity(pos) instanceof EssentiaFunnelBlockEntity funnel)
                || !funnel.isEmpty() || !funnel.canPlaceItem(0, stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // split(1) takes one item from the held stack, so a stack of 3 jars leaves 2 in hand;
            // only the server moves items.
            funnel.setItem(0, stack.split(1));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // An empty funnel passes, and the use goes on as normal.
        if (!(level.getBlockEntity(pos) instanceof EssentiaFunnelBlockEntity funnel) || funnel.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // placeItemBackInInventory puts the item into the inventory and drops whatever does
            // not fit.
            player.getInventory().placeItemBackInInventory(funnel.removeItem(0, 1));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof EssentiaFunnelBlockEntity funnel) {
            // Drops the funnel's contents before the base method removes its block entity; a
            // change of state alone keeps them.
            Containers.dropContents(level, pos, funnel);
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }
}
