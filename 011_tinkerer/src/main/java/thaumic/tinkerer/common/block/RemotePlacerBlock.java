/*
 * Directional block whose state carries FACING, POWERED and the shared CAMOUFLAGED flag, backed by
 * a RemotePlacerBlockEntity that holds its item in slot 0. neighborChanged keeps POWERED in step
 * with the neighbour signal and calls receiveRedstonePulse on a rising edge, and the entity
 * carries out the actual use. Hand use goes through CamouflageInteraction first: a held item may
 * apply camouflage, and an empty hand clears it before the menu is considered. Removing the block
 * pops the stored item.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.RemotePlacerBlockEntity;

/**
 * Camouflageable placer that uses its stored item a set distance ahead on each rising redstone
 * edge; a use without camouflage to clear opens its menu.
 */
public final class RemotePlacerBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * POWERED remembers the last signal seen, so a steady signal does not fire again; edge
     * detection depends on it staying accurate.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public RemotePlacerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false)
                .setValue(CamouflageInteraction.CAMOUFLAGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED, CamouflageInteraction.CAMOUFLAGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing follows the look direction, including up and down. POWERED is seeded from the
        // current signal, so a placer set down beside an active source does not fire until that
        // signal goes off and on again.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RemotePlacerBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the placer's own model while CAMOUFLAGED is set.
        return state.getValue(CamouflageInteraction.CAMOUFLAGED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /**
     * Only the off-to-on change of the neighbour signal fires the placer, once.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        // The client never changes POWERED and never fires the placer.
        if (level.isClientSide) {
            return;
        }
        boolean powered = level.hasNeighborSignal(pos);
        // An unchanged signal returns early. Trace: POWERED false and signal on sets true and
        // pulses; more updates while on return here; signal off sets false with no pulse.
        if (powered == state.getValue(POWERED)) {
            return;
        }
        // The state is stored before the pulse, so any neighbour update raised during the pulse
        // already sees POWERED true and cannot pulse again.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        if (powered && level.getBlockEntity(pos) instanceof RemotePlacerBlockEntity placer) {
            placer.receiveRedstonePulse();
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // All item uses are passed to CamouflageInteraction, whose result decides whether default
        // handling follows.
        return CamouflageInteraction.tryApply(stack, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Clearing the camouflage takes priority, so a click that clears it does not also open the
        // menu.
        if (CamouflageInteraction.clear(level, pos, player)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The menu opens only on the server for a ServerPlayer; success is reported on both sides
        // either way.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof RemotePlacerBlockEntity placer) {
            serverPlayer.openMenu(placer, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // Only slot 0 is dropped, and only when the block really changes. This runs before
        // super.onRemove discards the entity.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof RemotePlacerBlockEntity placer
                && !placer.getItem(0).isEmpty()) {
            popResource(level, pos, placer.getItem(0));
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }
}
