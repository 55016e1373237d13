// Stand-in for Minecraft's Potions: the vanilla potions the mods name (effects only where a vanilla effect stand-in exists).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> NIGHT_VISION = register("night_vision", new MobEffectInstance(MobEffects.NIGHT_VISION, 3600, 0));
    /**
     * Vanilla invisibility gives the invisibility effect, but this one gives none, as healing and
     * both harming and healing strong forms below give no instant effect here.
     */
    public static final Holder<Potion> INVISIBILITY = register("invisibility");
    public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600, 0));
    public static final Holder<Potion> SWIFTNESS = register("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600, 0));
    /**
     * Vanilla names strong and long variants after their base potion, so this one would be
     * swiftness there, while here each name is its registry path.
     */
    public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1800, 1));
    public static final Holder<Potion> HEALING = register("healing");
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing");
    public static final Holder<Potion> STRONG_HARMING = register("strong_harming");
    public static final Holder<Potion> REGENERATION = register("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 900, 0));
    public static final Holder<Potion> LONG_REGENERATION = register("long_regeneration", new MobEffectInstance(MobEffects.REGENERATION, 1800, 0));
    public static final Holder<Potion> STRENGTH = register("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 3600, 0));
    public static final Holder<Potion> STRONG_STRENGTH = register("strong_strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 1));

    private Potions() {}

    private static Holder<Potion> register(String name, MobEffectInstance... effects) {
        return BuiltInRegistries.POTION.register(ResourceKey.create(Registries.POTION, ResourceLocation.withDefaultNamespace(name)),
                new Potion(name, effects));
    }
}
