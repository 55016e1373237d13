/*
 * Wraps the registered flux taint mob effect in a potion-style API. Effect work is passed on to
 * the holder's effect, and init checks the holder's registry path.
 */
package thaumcraft.api.potions;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.registries.DeferredHolder;

import thaumcraft.common.effects.FluxTaintMobEffect;
import thaumcraft.common.registry.TCMobEffects;

public final class PotionFluxTaint {

    public static final DeferredHolder<MobEffect, FluxTaintMobEffect> instance = TCMobEffects.FLUX_TAINT;

    /**
     * The constructor arguments are discarded, so instances carry no state.
     */
    public PotionFluxTaint(int ignoredId, boolean ignoredBadEffect, int ignoredColor) {
    }

    public static DeferredHolder<MobEffect, FluxTaintMobEffect> effect() {
        return instance;
    }

    public static void init() {
        // Fails fast when the holder's id path is anything other than flux_taint.
        if (!"flux_taint".equals(effect().getId().getPath())) {
            throw new IllegalStateException("Flux taint registry mismatch");
        }
    }

    public boolean isBadEffect() {
        return true;
    }

    public int getStatusIconIndex() {
        return 11;
    }

    /**
     * get() resolves the holder, so this call and isReady need the effect to be registered
     * already.
     */
    public void performEffect(LivingEntity entityLivingBase, int amplifier) {
        effect().get().applyEffectTick(entityLivingBase, amplifier);
    }

    public boolean isReady(int duration, int amplifier) {
        return effect().get().shouldApplyEffectTickThisTick(duration, amplifier);
    }
}
