// Stand-in for Minecraft's MobEffectCategory: good, bad or neutral effect.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
