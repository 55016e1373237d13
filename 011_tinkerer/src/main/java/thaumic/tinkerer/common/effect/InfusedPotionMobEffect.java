package thaumic.tinkerer.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful, colourless effect with no behaviour of its own, used by the infused potion system.
 */
public final class InfusedPotionMobEffect extends MobEffect {
    public InfusedPotionMobEffect() {
        // Colour value 0 makes the effect colourless; HARMFUL sets its category.
        super(MobEffectCategory.HARMFUL, 0);
    }
}
