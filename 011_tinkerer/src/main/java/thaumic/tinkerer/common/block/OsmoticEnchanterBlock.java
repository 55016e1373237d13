/*
 * Block side of the enchanter. It creates an OsmoticEnchanterBlockEntity, opens that entity's menu
 * on use, spills the entity's inventory when the block goes, and ticks it on the server only. The
 * entity acts as both menu provider and container, so the same object is passed to openMenu and to
 * Containers.dropContents.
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.OsmoticEnchanterBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Enchanter that draws vis from its wand into the tool it holds; a use opens its menu.
 */
public final class OsmoticEnchanterBlock extends Block implements EntityBlock {

    public OsmoticEnchanterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OsmoticEnchanterBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The menu reads the enchanter's position from the buffer written here.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof OsmoticEnchanterBlockEntity enchanter) {
            serverPlayer.openMenu(enchanter, pos);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, and it is returned
        // even when no menu opened, for example when the block entity is missing.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // Contents are dropped only when the block really changes, not on a state change of the
        // same block. This must come before super.onRemove, which discards the block entity along
        // with its items.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof OsmoticEnchanterBlockEntity enchanter) {
            Containers.dropContents(level, pos, enchanter);
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker is server-only, so the client copy of the entity is never ticked.
        return !level.isClientSide && type == TTBlockEntityTypes.OSMOTIC_ENCHANTER.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        OsmoticEnchanterBlockEntity.serverTick(tickLevel, tickPos, tickState, (OsmoticEnchanterBlockEntity) blockEntity)
                : null;
    }
}
