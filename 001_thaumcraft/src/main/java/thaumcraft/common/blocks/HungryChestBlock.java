/*
 * Wires a HungryChestBlockEntity to its block. The block entity's serverTick does the work, use
 * opens the block entity as a menu, and removal drops its contents. The block has no block state
 * properties of its own.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.HungryChestBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A chest that eats dropped items touching it. Use opens it like a chest.
 */
public final class HungryChestBlock extends Block implements EntityBlock {
    public HungryChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu. This openMenu overload takes just the MenuProvider and
        // sends no block position.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof HungryChestBlockEntity chest) {
            player.openMenu(chest);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change within the same block keeps the contents. Only a real replacement drops
        // them, and it does so before super.onRemove clears the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof HungryChestBlockEntity chest) {
            Containers.dropContents(level, pos, chest);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HungryChestBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no client ticker, so serverTick never runs on the client copy.
        return !level.isClientSide && type == TCBlockEntityTypes.HUNGRY_CHEST.get()
                ? (l, p, s, blockEntity) -> HungryChestBlockEntity.serverTick(l, p, s, (HungryChestBlockEntity) blockEntity)
                : null;
    }
}
