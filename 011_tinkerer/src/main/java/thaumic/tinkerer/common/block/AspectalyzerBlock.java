/*
 * Defines the aspectalyzer block, whose AspectalyzerBlockEntity is both the container and the menu
 * provider. A server-side use opens that menu, and when the block gives way to a different block
 * every stack in the container is dropped before the base method clears the block entity.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;

/**
 * Analyzer that shows the aspects of the item put into it; a use opens its menu.
 */
public final class AspectalyzerBlock extends Block implements EntityBlock {

    public AspectalyzerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AspectalyzerBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server opens the menu, sending the position with it; the client just reports
        // success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AspectalyzerBlockEntity analyzer) {
            serverPlayer.openMenu(analyzer, pos);
        }
        // Success on the client and consume on the server, so the hand swings and the use ends
        // here.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // Skipped when the new state is the same block, so a change of state alone keeps the
        // contents.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof AspectalyzerBlockEntity analyzer) {
            // Drops every slot of the block entity at this position, and has to run before the
            // base method removes that block entity.
            Containers.dropContents(level, pos, analyzer);
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }
}
