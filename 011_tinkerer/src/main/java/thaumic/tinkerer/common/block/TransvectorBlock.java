/*
 * Block for both transvector kinds, chosen by the Kind passed at construction, with a
 * TransvectorBlockEntity at each position. The block supplies the placement facing, the
 * CAMOUFLAGED flag with its model toggle, the link range for each kind through maxDistance(), and
 * the hand interactions. Linking, forwarding and swapping run in the block entity, which ticks on
 * the server only. An empty-hand use goes to CamouflageInteraction first and otherwise shows the
 * entity's linkDescription on the action bar.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Camouflageable transvector block. The interface forwards its target's contents; the dislocator
 * swaps the block it faces with its target on a rising redstone edge.
 */
public final class TransvectorBlock extends Block implements EntityBlock {

    /**
     * Each kind carries the largest distance, on any axis, at which its target may be linked.
     */
    public enum Kind {
        /**
         * The interface may link up to 8 blocks away and the dislocator up to 16.
         */
        INTERFACE(8), DISLOCATOR(16);

        private final int maxDistance;

        Kind(int maxDistance) {
            this.maxDistance = maxDistance;
        }
    }

    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    private final Kind kind;

    public TransvectorBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // The default faces north and is uncamouflaged; getStateForPlacement replaces the facing
        // when the block is placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(CamouflageInteraction.CAMOUFLAGED, false));
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Gives callers the range of this block's kind without a switch on Kind.
     */
    public int maxDistance() {
        return kind.maxDistance;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CamouflageInteraction.CAMOUFLAGED);
    }

    /**
     * The block faces the way the placer looks, so a dislocator acts on the block beyond it.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TransvectorBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the block's own model while CAMOUFLAGED is set.
        return state.getValue(CamouflageInteraction.CAMOUFLAGED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Item uses are handled by CamouflageInteraction alone.
        return CamouflageInteraction.tryApply(stack, level, pos, player, hand, hit);
    }

    /**
     * An empty hand clears the camouflage, or else reports the link.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A single empty-hand click either removes the camouflage or shows the link, never both.
        if (CamouflageInteraction.clear(level, pos, player)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof TransvectorBlockEntity transvector) {
            // true sends the message to the action bar instead of chat.
            player.displayClientMessage(transvector.linkDescription(), true);
        }
        // Success is returned on both sides, even when no block entity was found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker is server-only, and any other entity type gets null.
        return !level.isClientSide && type == TTBlockEntityTypes.TRANSVECTOR.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        TransvectorBlockEntity.serverTick(tickLevel, tickPos, tickState, (TransvectorBlockEntity) blockEntity)
                : null;
    }
}
