/*
 * Defines an invisible block whose block state remembers which node manipulator focus is inserted,
 * and whose block entity ticks on the server. Using a focus item swaps it in, returning the old
 * focus to the world; using the block with anything else takes the focus out; breaking or
 * replacing the block also drops it. FocusState ties state values to focus kinds by ordinal: NONE
 * comes first, then one constant for each kind in the same order. The same offset indexes
 * TBItems.NODE_FOCI, so all three orderings must stay in step.
 */
package tb.common.block;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.NodeManipulatorBlockEntity;
import tb.common.item.NodeManipulatorFocusItem;
import tb.common.registry.TBBlockEntityTypes;
import tb.common.registry.TBItems;

public final class NodeManipulatorBlock extends Block implements EntityBlock {

    /**
     * Serialized through getSerializedName, for example "brightness" or "none".
     */
    public static final EnumProperty<FocusState> FOCUS = EnumProperty.create("focus", FocusState.class);

    public NodeManipulatorBlock(final Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FOCUS, FocusState.NONE));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FOCUS);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        if (stack.getItem() instanceof NodeManipulatorFocusItem focus) {
            // State changes and item drops happen only on the server; the client just reports
            // success.
            if (!level.isClientSide) {
                // Any focus already inserted is dropped before being overwritten, so swapping
                // never destroys a focus.
                dropFocus(level, pos, state.getValue(FOCUS));
                level.setBlock(pos, state.setValue(FOCUS, FocusState.fromKind(focus.kind())), Block.UPDATE_ALL);
                // In creative mode the held item is kept, so no focus is consumed.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Let useWithoutItem take the focus out
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Also reached when the held item is not a focus, through PASS_TO_DEFAULT_BLOCK_INTERACTION;
     * on an empty block this only rewrites NONE.
     */
    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        if (!level.isClientSide) {
            dropFocus(level, pos, state.getValue(FOCUS));
            level.setBlock(pos, state.setValue(FOCUS, FocusState.NONE), Block.UPDATE_ALL);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState next, final boolean moved) {
        // Focus swaps call setBlock with the same block, and that must not drop the focus a second
        // time; only a change to a different block does.
        if (!state.is(next.getBlock())) {
            dropFocus(level, pos, state.getValue(FOCUS));
        }
        super.onRemove(state, level, pos, next, moved);
    }

    /**
     * Turns a FocusState into its item: SPEED has ordinal 8, so NODE_FOCI index 7 is dropped; NONE
     * drops nothing.
     */
    private static void dropFocus(final Level level, final BlockPos pos, final FocusState focus) {
        if (!level.isClientSide && focus != FocusState.NONE) {
            popResource(level, pos, new ItemStack(TBItems.NODE_FOCI.get(focus.ordinal() - 1).get()));
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new NodeManipulatorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Same server-only rule as the linker: no ticker on the client or for a mismatched type,
        // which also keeps the cast in the lambda valid.
        return level.isClientSide || type != TBBlockEntityTypes.NODE_MANIPULATOR.get() ? null : (l, p, s, be) -> NodeManipulatorBlockEntity.serverTick(l, p, s, (NodeManipulatorBlockEntity) be);
    }

    /**
     * Constant order is part of the format: index 0 is the empty state, and index n+1 holds the
     * kind with ordinal n.
     */
    public enum FocusState implements StringRepresentable {

        NONE(null),
        BRIGHTNESS(NodeManipulatorFocusItem.Kind.BRIGHTNESS),
        DESTRUCTION(NodeManipulatorFocusItem.Kind.DESTRUCTION),
        EFFICIENCY(NodeManipulatorFocusItem.Kind.EFFICIENCY),
        HUNGER(NodeManipulatorFocusItem.Kind.HUNGER),
        INSTABILITY(NodeManipulatorFocusItem.Kind.INSTABILITY),
        PURITY(NodeManipulatorFocusItem.Kind.PURITY),
        SINISTER(NodeManipulatorFocusItem.Kind.SINISTER),
        SPEED(NodeManipulatorFocusItem.Kind.SPEED),
        STABILITY(NodeManipulatorFocusItem.Kind.STABILITY),
        TAINT(NodeManipulatorFocusItem.Kind.TAINT);

        private final NodeManipulatorFocusItem.Kind kind;

        FocusState(final NodeManipulatorFocusItem.Kind kind) {
            this.kind = kind;
        }

        public @Nullable NodeManipulatorFocusItem.Kind kind() {
            return this.kind;
        }

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        /**
         * Inverse of kind(), based on that shared order: the kind with ordinal 0 maps to
         * values()[1]; kind must not be null.
         */
        public static FocusState fromKind(final NodeManipulatorFocusItem.Kind kind) {
            return values()[kind.ordinal() + 1];
        }

    }

}
