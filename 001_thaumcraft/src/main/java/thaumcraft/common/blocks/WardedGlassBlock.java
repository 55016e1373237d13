package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.WardedGlassBlockEntity;
import thaumcraft.common.registry.TCBlocks;

/**
 * Glass that cannot be broken in survival and stops ender pearls landing near it.
 */
public final class WardedGlassBlock extends Block implements EntityBlock {
    public WardedGlassBlock(Properties properties) {
        super(properties);
    }

    /** Only an operator in creative may remove warded glass. */
    public static boolean mayRemove(Level level, BlockPos pos, Player player) {
        return player.getAbilities().instabuild && player.hasPermissions(2) && level.getBlockState(pos).is(TCBlocks.WARDED_GLASS.get());
    }

    /** True when warded glass lies within {@code radius} blocks of {@code pos}. */
    public static boolean isNearby(Level level, BlockPos pos, int radius) {
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            if (level.getBlockState(at).is(TCBlocks.WARDED_GLASS.get())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WardedGlassBlockEntity(pos, state);
    }
}
