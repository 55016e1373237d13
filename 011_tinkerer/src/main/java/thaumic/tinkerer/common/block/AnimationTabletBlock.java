/*
 * Defines the animation tablet, a block with a horizontal facing that is backed by an
 * AnimationTabletBlockEntity holding the item. Placement sets the facing from the placer, a
 * server-side use opens the block entity's menu, and replacing the block with another one spills
 * the item in slot 0. The ticker sends each side's ticks to the block entity's clientTick or
 * serverTick.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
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

import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Tablet that swings its stored item at whatever is in front of it; a use opens its menu.
 */
public final class AnimationTabletBlock extends Block implements EntityBlock {

    /**
     * Only the four horizontal directions are allowed.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AnimationTabletBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state carries a FACING value, and the default state faces north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The tablet faces away from the placer, towards the block it will work on.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer is looking, so a player facing east places
        // a tablet facing east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AnimationTabletBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server opens the menu; the position is sent with it so the client's menu can
        // find the block.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AnimationTabletBlockEntity tablet) {
            serverPlayer.openMenu(tablet, pos);
        }
        // Success on the client and consume on the server, so the hand swings and the use goes no
        // further.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // A rotation keeps the block, so only a real removal spills the stored item.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof AnimationTabletBlockEntity tablet
                && !tablet.getItem(0).isEmpty()) {
            // Drops the whole stack in slot 0 as an item entity at the block.
            popResource(level, pos, tablet.getItem(0));
        }
        // Comes after the drop, since the base method removes the block entity that holds the
        // item.
        super.onRemove(state, level, pos, next, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Block entities of any other type get no ticker from this block.
        if (type != TTBlockEntityTypes.ANIMATION_TABLET.get()) {
            return null;
        }
        // The client lambda runs clientTick and the server one serverTick; the cast holds because
        // the type was checked above.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        AnimationTabletBlockEntity.clientTick(tickLevel, tickPos, tickState, (AnimationTabletBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) ->
                        AnimationTabletBlockEntity.serverTick(tickLevel, tickPos, tickState, (AnimationTabletBlockEntity) blockEntity);
    }
}
