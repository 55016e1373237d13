package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

import thaumcraft.common.registry.TCMobEffects;

/**
 * Purifying fluid: a player bathing in a source block is warded against warp for a while, and
 * the bath is used up.
 */
public final class PurifyingFluidBlock extends LiquidBlock {
    private static final int WARD_TICKS = 32000;

    public PurifyingFluidBlock(FlowingFluid fluid, Properties properties) {
        super(fluid, properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide && entity instanceof Player player && state.getFluidState().isSource()
                && !player.hasEffect(TCMobEffects.WARP_WARD)) {
            player.addEffect(new MobEffectInstance(TCMobEffects.WARP_WARD, WARD_TICKS, 0, true, true));
            level.removeBlock(pos, false);
        }
    }
}
