/*
 * Gate block that pairs with a WarpGateBlockEntity and routes player interaction to it. A use with
 * an item first passes through useItemOn, which steps aside for unattuned celestial pearls and
 * otherwise falls through to useWithoutItem. On the server, that method opens either the gate's
 * own container menu when sneaking, or a destinations menu built around the same gate entity. When
 * the block is replaced by a different block, its stored pearls drop into the world.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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

import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.item.CelestialPearlItem;
import thaumic.tinkerer.common.menu.WarpGateDestinationsMenu;

/**
 * Warp gate: a use opens the list of destinations to travel to; a sneaking use opens the gate's
 * pearl slots and lock. An unattuned pearl used on the gate is bound to it by the pearl itself.
 */
public final class WarpGateBlock extends Block implements EntityBlock {

    public WarpGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WarpGateBlockEntity(pos, state);
    }

    /**
     * Any other held item, including an attuned pearl, falls through to the empty-hand behaviour
     * in useWithoutItem.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Skipping the gate's own use lets the pearl's useOn attune it.
        return stack.getItem() instanceof CelestialPearlItem && !CelestialPearlItem.isAttuned(stack)
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Menus open only on the server. The client still reports success so the hand swings, and
        // nothing opens if the entity at pos is missing or of another type.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof WarpGateBlockEntity gate) {
            if (player.isShiftKeyDown()) {
                // Passing pos writes the gate's position into the opening packet, so the client
                // side of the menu can find the same gate.
                serverPlayer.openMenu(gate, pos);
            } else {
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, opener) -> new WarpGateDestinationsMenu(id, inventory, gate, pos),
                        Component.translatable("container.thaumic_tinkerer.warp_gate_destinations")), pos);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // Comparing blocks skips the drop when only the state of the same block changes, so
        // contents spill only when the gate itself is gone.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof WarpGateBlockEntity gate) {
            Containers.dropContents(level, pos, gate);
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }
}
