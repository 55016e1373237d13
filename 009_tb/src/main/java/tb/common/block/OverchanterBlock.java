/*
 * Places the overchanting table and ties it to its block entity. Using the block on the server
 * opens an OverchanterMenu over that entity's container, and breaking the block spills the
 * container's items. A ticker, created only on the server, drives the entity's serverTick every
 * tick. The block entity alone holds the item state; the block keeps none of its own.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.OverchanterBlockEntity;
import tb.common.inventory.OverchanterMenu;
import tb.common.registry.TBBlockEntityTypes;

/**
 * The overchanting table, three quarters of a block high; using it opens its one-slot menu.
 */
public class OverchanterBlock extends Block implements EntityBlock {
    /**
     * Box coordinates are in sixteenths of a block, so a height of 12 makes the outline three
     * quarters of a block tall.
     */
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 12.0D, 16.0D);

    public OverchanterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu. The provider wraps the live block entity, and passing
        // pos sends the table's position along with the open request.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof OverchanterBlockEntity table) {
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new OverchanterMenu(id, inventory, table),
                    Component.translatable("container.thaumicbases.overchanter")), pos);
        }
        // The client gets SUCCESS, so the arm swings, and the server gets CONSUME; both end
        // handling of the click.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block is replaced by a different block, not on a mere state
        // change. This must run before super.onRemove, which removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof OverchanterBlockEntity table) {
            Containers.dropContents(level, pos, table);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OverchanterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check makes the cast in the lambda sound, and clients get no ticker at all.
        return !level.isClientSide && type == TBBlockEntityTypes.OVERCHANTER.get()
                ? (l, p, s, be) -> OverchanterBlockEntity.serverTick(l, p, s, (OverchanterBlockEntity) be)
                : null;
    }
}
