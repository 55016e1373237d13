/*
 * Horizontally facing block with a ThaumicRestorerBlockEntity; the hand paths here only ever put a
 * single item in it. useItemOn inserts one item from the held stack when the restorer is empty and
 * accepts it, useWithoutItem gives that item back, and onRemove spills the contents. getTicker
 * runs the entity's static tick on both client and server, so that method is reached from both
 * sides.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

import thaumic.tinkerer.common.blockentity.ThaumicRestorerBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Restorer that mends the damageable item put into it; a use with an empty hand takes it back.
 */
public final class ThaumicRestorerBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ThaumicRestorerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal direction, so the front faces the player who
        // placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThaumicRestorerBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS_TO_DEFAULT_BLOCK_INTERACTION lets useWithoutItem run next. For example, clicking a
        // filled restorer while holding any item still takes its item back.
        if (!(level.getBlockEntity(pos) instanceof ThaumicRestorerBlockEntity restorer)
                || !restorer.isEmpty() || !restorer.canPlaceItem(0, stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // split(1) removes one item from the player's stack, and only on the server; the
            // client just reports success.
            restorer.setItem(0, stack.split(1));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A missing or empty restorer returns PASS, so normal handling carries on.
        if (!(level.getBlockEntity(pos) instanceof ThaumicRestorerBlockEntity restorer) || restorer.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // removeItem(0, 1) takes out the single item, and placeItemBackInInventory puts it in
            // the inventory, dropping it in the world if there is no room.
            player.getInventory().placeItemBackInInventory(restorer.removeItem(0, 1));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // Contents spill only when the block really changes, and before super.onRemove discards
        // the entity.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof ThaumicRestorerBlockEntity restorer) {
            Containers.dropContents(level, pos, restorer);
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // There is no side check, so the same static tick runs on client and server.
        return type == TTBlockEntityTypes.THAUMIC_RESTORER.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        ThaumicRestorerBlockEntity.tick(tickLevel, tickPos, tickState, (ThaumicRestorerBlockEntity) blockEntity)
                : null;
    }
}
