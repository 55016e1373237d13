/*
 * Slab that speeds up living entities from stepOn through the package-visible speedUp helper and
 * SPEED_TICKS, which other classes in the package can share.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Slab form of the paving stone of travel: whoever walks on it is sped up for a short while.
 */
public final class TravelSlabBlock extends SlabBlock {
    /**
     * 40 ticks is two seconds at the standard 20 ticks per second.
     */
    static final int SPEED_TICKS = 40;

    public TravelSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        speedUp(level, entity);
        super.stepOn(level, pos, state, entity);
    }

    static void speedUp(Level level, Entity entity) {
        if (!level.isClientSide && entity instanceof LivingEntity living) {
            // Amplifier 1 is Speed II, and the two false flags make it non-ambient with no
            // particles. It is applied only on the server and added again on each stepOn call, so
            // walking keeps it refreshed.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SPEED_TICKS, 1, false, false));
        }
    }
}
