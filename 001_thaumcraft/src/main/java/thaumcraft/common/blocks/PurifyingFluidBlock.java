package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

import thaumcraft.common.warp.TCWarpEvents;

/**
 * Purifying fluid: a player bathing in a source block is warded against warp for a while.
 */
public final class PurifyingFluidBlock extends LiquidBlock {
    private static final int WARD_TICKS = 32000;

    public PurifyingFluidBlock(FlowingFluid fluid, Properties properties) {
        super(fluid, properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // grantWarpWard never refreshes a ward that is still active.
        if (!level.isClientSide && entity instanceof Player player && state.getFluidState().isSource()) {
            TCWarpEvents.grantWarpWard(player, WARD_TICKS);
        }
    }
}
