/*
 * Declares a beneficial effect with a pale blue colour and no tick behaviour of its own.
 */
package thaumcraft.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class WarpWardMobEffect extends MobEffect {

    public WarpWardMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE0F2F7);
    }
}
