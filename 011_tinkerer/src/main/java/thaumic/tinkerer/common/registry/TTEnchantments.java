/*
 * Names the mod's enchantments as registry keys in the thaumic_tinkerer namespace. Enchantments
 * are data-driven in this game version, so a key does not create an enchantment. Each key only
 * identifies an entry that code must look up through the enchantment registry at runtime.
 */
package thaumic.tinkerer.common.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class TTEnchantments {
    public static final ResourceKey<Enchantment> ASCENT_BOOST = key("ascent_boost");
    public static final ResourceKey<Enchantment> SLOW_FALL = key("slow_fall");
    public static final ResourceKey<Enchantment> AUTO_SMELT = key("auto_smelt");
    public static final ResourceKey<Enchantment> DISINTEGRATE = key("disintegrate");
    public static final ResourceKey<Enchantment> QUICK_DRAW = key("quick_draw");
    public static final ResourceKey<Enchantment> VAMPIRISM = key("vampirism");
    public static final ResourceKey<Enchantment> DISPERSED_STRIKE = key("dispersed_strike");
    public static final ResourceKey<Enchantment> FOCUSED_STRIKE = key("focused_strike");
    public static final ResourceKey<Enchantment> FINAL_STRIKE = key("final_strike");
    public static final ResourceKey<Enchantment> POUNCE = key("pounce");
    public static final ResourceKey<Enchantment> SHATTER = key("shatter");
    public static final ResourceKey<Enchantment> SHOCKWAVE = key("shockwave");
    public static final ResourceKey<Enchantment> TUNNEL = key("tunnel");
    public static final ResourceKey<Enchantment> VALIANCE = key("valiance");

    /**
     * Immutable list, in declaration order, for code that needs every key at once; a key added
     * above is left out unless it is also listed here, and List.of rejects null.
     */
    public static final List<ResourceKey<Enchantment>> ALL = List.of(
            ASCENT_BOOST,
            SLOW_FALL,
            AUTO_SMELT,
            DISINTEGRATE,
            QUICK_DRAW,
            VAMPIRISM,
            DISPERSED_STRIKE,
            FOCUSED_STRIKE,
            FINAL_STRIKE,
            POUNCE,
            SHATTER,
            SHOCKWAVE,
            TUNNEL,
            VALIANCE
    );

    private TTEnchantments() {
    }

    /**
     * Builds each key against Registries.ENCHANTMENT, so keys with the same path in other
     * registries stay distinct.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", name));
    }
}
