package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

import thaumcraft.common.damage.DissolveDamage;

/**
 * Liquid death: living things in it take dissolve damage (ThaumcraftFluidEvents turns what it
 * kills into crystallized essence), more the deeper the fluid.
 */
public final class DeathFluidBlock extends LiquidBlock {
    public DeathFluidBlock(FlowingFluid fluid, Properties properties) {
        super(fluid, properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide && entity instanceof LivingEntity living) {
            // Fluid amount runs 1..8 (8 is a source), so damage runs 1..4.
            living.hurt(level.damageSources().source(DissolveDamage.DISSOLVE), Math.max(1, state.getFluidState().getAmount() / 2));
        }
    }
}
