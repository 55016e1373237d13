// Stand-in for Minecraft's CombatRules: armour and protection reduce damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {}

    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        // Entity and source are ignored; Minecraft lets enchantments on the source's weapon weaken
        // armour.
        float effectiveToughness = 2.0F + toughness / 4.0F;
        float reduced = Math.max(armor - damage / effectiveToughness, armor * 0.2F);
        float fraction = Math.min(reduced, 20.0F) / 25.0F;
        return damage * (1.0F - fraction);
    }

    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float clamped = Math.max(0.0F, Math.min(protection, 20.0F));
        return damage * (1.0F - clamped / 25.0F);
    }
}
