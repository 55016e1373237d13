/*
 * Gives any living entity stepping on the block, on the server, a short Speed effect without
 * particles.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A paving stone that speeds up whoever walks on it for a short while.
 */
public final class PavingStoneTravelBlock extends Block {
    /**
     * At 20 ticks per second, 40 ticks last two seconds.
     */
    private static final int SPEED_TICKS = 40;

    public PavingStoneTravelBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (!level.isClientSide && entity instanceof LivingEntity living) {
            // Amplifier 1 is Speed II, since amplifier 0 is level I. The two false flags make the
            // effect non-ambient and hide its particles.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SPEED_TICKS, 1, false, false));
        }
        super.stepOn(level, pos, state, entity);
    }
}
