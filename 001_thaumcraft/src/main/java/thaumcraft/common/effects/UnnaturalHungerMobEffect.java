package thaumcraft.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful marker effect with no tick behaviour; the warp events read it when the player eats.
 */
public final class UnnaturalHungerMobEffect extends MobEffect {

    public UnnaturalHungerMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x4E9331);
    }
}
