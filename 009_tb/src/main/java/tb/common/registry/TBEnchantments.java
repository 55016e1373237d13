/*
 * Holds resource keys for five enchantments in the thaumicbases namespace. Nothing is registered
 * here. The keys only name entries of the enchantment registry, so callers resolve them through a
 * registry lookup at runtime.
 */
package tb.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class TBEnchantments {
    public static final ResourceKey<Enchantment> ELDER_KNOWLEDGE = key("elder_knowledge");
    public static final ResourceKey<Enchantment> ELDRITCH_BANE = key("eldritch_bane");
    public static final ResourceKey<Enchantment> MAGIC_TOUCH = key("magic_touch");
    public static final ResourceKey<Enchantment> TAINTED = key("tainted");
    public static final ResourceKey<Enchantment> VAPORISING = key("vaporising");

    private TBEnchantments() {
    }

    /**
     * Builds a key such as thaumicbases:tainted.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("thaumicbases", name));
    }
}
