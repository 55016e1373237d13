/*
 * Wraps the registered vis exhaustion mob effect in a potion-style API. init checks that the
 * holder's id path is vis_exhaustion, and the fixed getters report a harmful effect with icon
 * index 13.
 */
package thaumcraft.api.potions;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.registries.DeferredHolder;

import thaumcraft.common.effects.VisExhaustionMobEffect;
import thaumcraft.common.registry.TCMobEffects;

public final class PotionVisExhaust {

    public static final DeferredHolder<MobEffect, VisExhaustionMobEffect> instance = TCMobEffects.VIS_EXHAUSTION;

    /**
     * The arguments are ignored, and instances hold no state.
     */
    public PotionVisExhaust(int ignoredId, boolean ignoredBadEffect, int ignoredColor) {
    }

    public static DeferredHolder<MobEffect, VisExhaustionMobEffect> effect() {
        return instance;
    }

    public static void init() {
        if (!"vis_exhaustion".equals(effect().getId().getPath())) {
            throw new IllegalStateException("Vis exhaustion registry mismatch");
        }
    }

    public boolean isBadEffect() {
        return true;
    }

    public int getStatusIconIndex() {
        return 13;
    }

    public void performEffect(LivingEntity entityLivingBase, int amplifier) {
    }
}
