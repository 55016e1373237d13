/*
 * Holds experience in a jar and keeps all of the storage in its BrainJarBlockEntity, so every
 * handler looks that block entity up by position and delegates to it. A use on the server calls
 * releaseRandomXp, and removal by a different block calls releaseAllXp. Comparators read
 * comparatorSignal. The ticker is handed out on both client and server whenever the type matches,
 * so BrainJarBlockEntity.tick runs on each side.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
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

import thaumcraft.common.blockentities.BrainJarBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Soaks up nearby experience orbs. Use lets some of it out again; breaking the jar frees all of
 * it. Comparators read how full it is.
 */
public final class BrainJarBlock extends Block implements EntityBlock {
    public BrainJarBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server releases XP. A block entity of any other class, or none at all, makes
        // the use do nothing.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BrainJarBlockEntity jar) {
            jar.releaseRandomXp(level);
        }
        // The result is SUCCESS on the client and CONSUME on the server, so the click counts as
        // handled on both sides even though only the server acts.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The same-block check skips changes that only alter the state, so XP comes out only when
        // the jar is really replaced. It runs before super.onRemove, which is what removes the
        // block entity.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof BrainJarBlockEntity jar) {
            jar.releaseAllXp(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // A missing or foreign block entity gives 0, so the comparator output is off.
        return level.getBlockEntity(pos) instanceof BrainJarBlockEntity jar ? jar.comparatorSignal() : 0;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrainJarBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no side check here, unlike the server-only tickers in the other blocks.
        return type == TCBlockEntityTypes.BRAIN_JAR.get()
                ? (l, p, s, blockEntity) -> BrainJarBlockEntity.tick(l, p, s, (BrainJarBlockEntity) blockEntity)
                : null;
    }
}
