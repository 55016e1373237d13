/*
 * On the server, every 40 ticks of remaining duration, a carrier passes this effect to each living
 * entity within 4 blocks of its box that lacks it. The passed effect is one amplifier lower and
 * lasts five minutes. At amplifier 0 it passes plain Vis Exhaustion instead, which ends the chain.
 */
package thaumcraft.common.effects;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import thaumcraft.common.registry.TCMobEffects;

/** Infectious Vis Exhaustion: spreads to nearby entities, weakening with each hop down to plain Vis Exhaustion. */
public final class InfectiousVisExhaustionMobEffect extends MobEffect {

    /**
     * 6000 ticks, five minutes at 20 ticks per second.
     */
    private static final int SPREAD_DURATION = 20 * 60 * 5;
    private static final double SPREAD_RANGE = 4.0;

    public InfectiousVisExhaustionMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x665577);
    }

    @Override
    public boolean applyEffectTick(LivingEntity carrier, int amplifier) {
        if (carrier.level().isClientSide) {
            return true;
        }
        List<LivingEntity> nearby = carrier.level().getEntitiesOfClass(
                LivingEntity.class, carrier.getBoundingBox().inflate(SPREAD_RANGE));
        for (LivingEntity target : nearby) {
            // This also skips the carrier itself, which the box search returns along with its
            // neighbours.
            if (target.hasEffect(TCMobEffects.INFECTIOUS_VIS_EXHAUSTION)) {
                continue;
            }
            // Amplifier 2 spreads as 1, then 0, then as plain Vis Exhaustion.
            if (amplifier > 0) {
                target.addEffect(new MobEffectInstance(
                        TCMobEffects.INFECTIOUS_VIS_EXHAUSTION, SPREAD_DURATION, amplifier - 1, false, true));
            } else {
                target.addEffect(new MobEffectInstance(
                        TCMobEffects.VIS_EXHAUSTION, SPREAD_DURATION, 0, false, true));
            }
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % 40 == 0;
    }
}
