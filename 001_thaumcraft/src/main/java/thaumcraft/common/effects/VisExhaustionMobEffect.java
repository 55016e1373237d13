/*
 * Declares a harmful effect with no tick behaviour of its own; the infectious variant hands it
 * out.
 */
package thaumcraft.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class VisExhaustionMobEffect extends MobEffect {

    public VisExhaustionMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x664477);
    }
}
