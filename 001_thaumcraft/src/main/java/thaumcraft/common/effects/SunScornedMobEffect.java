/*
 * On the server, every 40 ticks of remaining duration, this samples light at two thirds of the
 * entity's height. Above 0.5 it may set the entity on fire for four seconds if the entity can see
 * the sky; below 0.25 it may heal one point; in between nothing happens. applyEnvironmentalPulse
 * applies the same thresholds to a brightness, roll and sky flag supplied by the caller.
 */
package thaumcraft.common.effects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** Sun Scorned: may ignite in bright light under open sky and heals in darkness. */
public final class SunScornedMobEffect extends MobEffect {

    public SunScornedMobEffect() {
        super(MobEffectCategory.HARMFUL, 0xF8D86A);
    }

    @Override
    public boolean applyEffectTick(LivingEntity target, int amplifier) {
        if (!target.level().isClientSide) {
            BlockPos lightPos = BlockPos.containing(target.getX(), target.getBoundingBox().minY + target.getBbHeight() * 0.66, target.getZ());
            float brightness = target.level().getLightLevelDependentMagicValue(lightPos);
            if (brightness > 0.5F) {
                applyBrightPulse(target, brightness, target.level().getRandom().nextFloat(), target.level().canSeeSky(target.blockPosition()));
            } else if (brightness < 0.25F) {
                applyDarkPulse(target, brightness, target.level().getRandom().nextFloat());
            }
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % 40 == 0;
    }

    public static void applyEnvironmentalPulse(LivingEntity target, float brightness, float randomRoll, boolean canSeeSky) {
        if (brightness > 0.5F) {
            applyBrightPulse(target, brightness, randomRoll, canSeeSky);
        } else if (brightness < 0.25F) {
            applyDarkPulse(target, brightness, randomRoll);
        }
    }

    private static void applyBrightPulse(LivingEntity target, float brightness, float randomRoll, boolean canSeeSky) {
        // The chance rises with brightness: at 1.0 the roll must be under 1.2 / 30, about 4
        // percent; just above 0.5 it is under 0.7 percent.
        if (randomRoll * 30F < (brightness - 0.4F) * 2F && canSeeSky) {
            target.igniteForSeconds(4);
        }
    }

    private static void applyDarkPulse(LivingEntity target, float brightness, float randomRoll) {
        // Darker light heals more often: at brightness 0 any roll above 0 heals, while at 0.2 the
        // roll must exceed 0.4.
        if (randomRoll > brightness * 2F) {
            target.heal(1.0F);
        }
    }
}
