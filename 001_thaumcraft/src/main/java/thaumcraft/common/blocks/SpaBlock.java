/*
 * Routes item use on the spa by what the player holds. A water or lava bucket fills the tank, an
 * empty bucket drains it, and bath salts go into the salt slot. Any other item falls through to
 * useWithoutItem, which opens the menu. Every change happens on the server. Removing the block
 * spills the container, and only the server ticks the block entity.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.SpaBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;

/**
 * Buckets fill or empty its tank, bath salts go into its slot, and anything else opens its menu.
 */
public final class SpaBlock extends Block implements EntityBlock {
    public SpaBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Without a spa block entity the click goes to the default interaction.
        if (!(level.getBlockEntity(pos) instanceof SpaBlockEntity spa)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The boolean tells fillFromBucket which fluid it gets: true for water, false for lava.
        if (stack.is(Items.WATER_BUCKET) || stack.is(Items.LAVA_BUCKET)) {
            // The hand is swapped for an empty bucket only when fillFromBucket accepts.
            // createFilledResult leaves the original in hand in creative mode. A refused fill
            // still reports success, so the bucket does nothing else.
            if (!level.isClientSide && spa.fillFromBucket(stack.is(Items.WATER_BUCKET))) {
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.is(Items.BUCKET)) {
            if (!level.isClientSide) {
                // An empty result means nothing could be drained, and the empty bucket stays in
                // hand.
                ItemStack filled = spa.drainToBucket();
                if (!filled.isEmpty()) {
                    player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, filled));
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.is(TCItems.BATH_SALTS.get())) {
            // The && order calls insertSalt only on the server. One salt is used only when
            // insertSalt accepts it and the player is not in creative mode.
            if (!level.isClientSide && spa.insertSalt() && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Other items fall through, which for the main hand leads to useWithoutItem and the menu.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SpaBlockEntity spa) {
            // The position is sent with the menu so the client can find the same block entity.
            player.openMenu(spa, pos);
        }
        // Success is reported on both sides, even when no spa block entity is present.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents spill only when the block is really replaced, not when only its state changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SpaBlockEntity spa) {
            Containers.dropContents(level, pos, spa);
        }
        // super runs last because it removes the block entity that the drop above reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpaBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and the type check against SPA makes the cast inside the lambda
        // hold.
        return !level.isClientSide && type == TCBlockEntityTypes.SPA.get()
                ? (l, p, s, blockEntity) -> SpaBlockEntity.serverTick(l, p, s, (SpaBlockEntity) blockEntity)
                : null;
    }
}
