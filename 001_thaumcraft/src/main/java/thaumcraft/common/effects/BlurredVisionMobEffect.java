/*
 * Declares a harmful effect with a grey colour and no tick behaviour of its own.
 */
package thaumcraft.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class BlurredVisionMobEffect extends MobEffect {

    public BlurredVisionMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x808080);
    }
}
