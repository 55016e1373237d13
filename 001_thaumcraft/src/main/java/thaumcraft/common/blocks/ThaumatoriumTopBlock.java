/*
 * Upper half of the thaumatorium, with a block entity ticked on the server only. It has no menu of
 * its own: using it opens the menu of the lower half's block entity, one position down, and it
 * passes when that block entity is missing. On removal it drops its own container contents. While
 * the lower half is still a thaumatorium, it also pops one construct item and reverts that lower
 * half.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.ThaumatoriumBlockEntity;
import thaumcraft.common.blockentities.ThaumatoriumTopBlockEntity;
import thaumcraft.common.menu.ThaumatoriumMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

/**
 * Upper half of the thaumatorium: takes essentia in from tubes for the lower half.
 */
public class ThaumatoriumTopBlock extends Block implements EntityBlock {
    public ThaumatoriumTopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThaumatoriumTopBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server side only; on the client this type gets no ticker.
        return !level.isClientSide && type == TCBlockEntityTypes.THAUMATORIUM_TOP.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> ThaumatoriumTopBlockEntity.serverTick(tickLevel, tickPos, tickState, (ThaumatoriumTopBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu state lives in the lower block entity; without it the click falls through to
        // other handling.
        if (!(level.getBlockEntity(pos.below()) instanceof ThaumatoriumBlockEntity thaumatorium)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The lower half's position is sent with the menu, so it is tied to the block entity
            // one position down.
            player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new ThaumatoriumMenu(id, inventory, thaumatorium),
                    Component.translatable("container.thaumcraft.thaumatorium")), pos.below());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                Containers.dropContents(level, pos, container);
            }
            // When the lower half started this removal, it already holds its new block, so this
            // branch is skipped and only one construct item drops per break.
            if (level.getBlockState(pos.below()).is(TCBlocks.THAUMATORIUM.get())) {
                popResource(level, pos, new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()));
                // Reverting the lower half fires its onRemove with the construct as newState, so
                // it drops nothing more and stays as a construct block.
                ThaumatoriumBlock.revert(level, pos.below(), TCBlocks.THAUMATORIUM.get());
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
