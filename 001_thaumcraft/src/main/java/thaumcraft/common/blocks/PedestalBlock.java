/*
 * Lets a pedestal hold one item. A held item used on an empty pedestal stores a single copy, and
 * the held stack shrinks unless the player is in creative mode. Any other use falls through to
 * useWithoutItem, which moves the stored stack to the player's inventory, or drops it at the
 * player if it doesn't fit. Both actions do their work on the server and play a pickup sound.
 * Removing the block spills whatever it still holds.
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.common.blockentities.PedestalBlockEntity;

/**
 * Infusion pedestal: holds one item. Using an item on an empty pedestal sets it down; using it
 * with anything else takes the item back.
 */
public class PedestalBlock extends Block implements EntityBlock {
    /**
     * The shape stacks three boxes: a 12x4x12 base, an 8x8x8 column and a 12x4x12 top, for a full
     * 16-pixel height.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2, 0, 2, 14, 4, 14), Block.box(4, 4, 4, 12, 12, 12), Block.box(2, 12, 2, 14, 16, 14));

    public PedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PedestalBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Returning PASS_TO_DEFAULT_BLOCK_INTERACTION when the pedestal is full lets the game go
        // on to useWithoutItem for the main hand, so clicking a full pedestal with an item takes
        // the stored item back.
        if (!(level.getBlockEntity(pos) instanceof PedestalBlockEntity pedestal) || !pedestal.heldStack().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // Only one item is stored whatever the stack size. Using a stack of 64 leaves 1 on the
            // pedestal and 63 in hand.
            pedestal.setItem(0, stack.copyWithCount(1));
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            // A null player sends the sound to everyone nearby, including the user. This matters
            // because the client does no work here and plays nothing itself.
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.2F, 1.0F);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof PedestalBlockEntity pedestal) || pedestal.heldStack().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // This takes the whole stored stack out of slot 0, which empties the pedestal.
            ItemStack taken = pedestal.removeItemNoUpdate(0);
            // add returns false when not everything fit. The remainder left in taken is then
            // dropped as an item at the player.
            if (!player.getInventory().add(taken)) {
                player.drop(taken, false);
            }
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.2F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The is check skips drops when only the state of this same block changes, so contents
        // spill only when the block is really replaced.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        // super runs last because it removes the block entity, and the contents must be read
        // before that.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
