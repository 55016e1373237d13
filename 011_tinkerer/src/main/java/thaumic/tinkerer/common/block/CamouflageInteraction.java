/*
 * Shared helpers let the platform and golem connector blocks take on another block's look.
 * tryApply turns the held block item into the state it would place there, checks it, and stores it
 * in the position's CamouflageHolder. clear removes a stored look. syncHost brings the host's
 * CAMOUFLAGED flag and clients in line with the holder's camouflage. The host blocks declare
 * CAMOUFLAGED and stop drawing their own model while it is true.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.CamouflageHolder;

public final class CamouflageInteraction {

    /**
     * Lives on host blocks. isValidAppearance rejects any state that has it, so one camouflage
     * host cannot be used as another's look.
     */
    public static final BooleanProperty CAMOUFLAGED = BooleanProperty.create("camouflaged");

    private CamouflageInteraction() {
    }

    /**
     * Returns FAIL for an unusable look. Returns PASS_TO_DEFAULT_BLOCK_INTERACTION when the item
     * is not a block item or the position has no holder.
     */
    public static ItemInteractionResult tryApply(ItemStack held, Level level, BlockPos pos, Player player,
                                                 InteractionHand hand, BlockHitResult hit) {
        if (held.getItem() instanceof BlockItem blockItem
                && level.getBlockEntity(pos) instanceof CamouflageHolder holder) {
            // A real placement context makes the look follow the click, for example a log's axis
            // or a stair's facing.
            BlockPlaceContext placement = new BlockPlaceContext(level, player, hand, held, hit);
            BlockState appearance = blockItem.getBlock().getStateForPlacement(placement);
            // getStateForPlacement returns null when the block refuses that placement, so the
            // default state is used instead.
            if (appearance == null) {
                appearance = blockItem.getBlock().defaultBlockState();
            }
            if (!isValidAppearance(appearance)) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.translatable("message.thaumic_tinkerer.camouflage.invalid"), true);
                }
                return ItemInteractionResult.FAIL;
            }

            // Storing and messaging run on the server only. The client still returns the same
            // success or failure, because it runs the same checks.
            if (!level.isClientSide) {
                holder.setCamouflage(appearance);
                player.displayClientMessage(Component.translatable("message.thaumic_tinkerer.camouflage.applied", appearance.getBlock().getName()), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Returns true whenever a look was present, on both sides, so callers can treat the click as
     * handled. False leaves them free to do something else.
     */
    public static boolean clear(Level level, BlockPos pos, Player player) {
        if (level.getBlockEntity(pos) instanceof CamouflageHolder holder && holder.camouflage() != null) {
            if (!level.isClientSide) {
                holder.setCamouflage(null);
                player.displayClientMessage(Component.translatable("message.thaumic_tinkerer.camouflage.cleared"), true);
            }
            return true;
        }
        return false;
    }

    /**
     * A look must be non-null, not air, not itself a camouflage host, and drawn as a plain model.
     * Invisible or specially rendered blocks therefore fail.
     */
    public static boolean isValidAppearance(@Nullable BlockState appearance) {
        return appearance != null
                && !appearance.isAir()
                && !appearance.hasProperty(CAMOUFLAGED)
                && appearance.getRenderShape() == RenderShape.MODEL;
    }

    public static void syncHost(BlockEntity entity, boolean camouflaged) {
        // The entity is marked dirty before the level check, so the change is saved even when no
        // level is attached.
        entity.setChanged();
        Level level = entity.getLevel();
        // Without a level, such as before the entity is placed, there is no host state to update.
        if (level == null) {
            return;
        }
        BlockState host = level.getBlockState(entity.getBlockPos());
        // Flip the host's state when it changed, otherwise just resend it to clients
        if (host.hasProperty(CAMOUFLAGED) && host.getValue(CAMOUFLAGED) != camouflaged) {
            // The new flag value reaches clients, switching the host between its own model and
            // invisible. UPDATE_KNOWN_SHAPE skips neighbour shape updates.
            level.setBlock(entity.getBlockPos(), host.setValue(CAMOUFLAGED, camouflaged),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        } else {
            // Passing the same state as old and new resends the block and its entity data. Clients
            // then see a swap from one look to another even though the flag did not change.
            level.sendBlockUpdated(entity.getBlockPos(), host, host, Block.UPDATE_CLIENTS);
        }
    }
}
