/*
 * Supplies resource keys in the enchantment registry under the thaumcraft namespace.
 */
package thaumcraft.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Keys of the mod's data-driven enchantments (data/thaumcraft/enchantment/*.json); nothing is
 * registered from code.
 */
public final class TCEnchantments {
    public static final ResourceKey<Enchantment> HASTE = key("haste");
    public static final ResourceKey<Enchantment> REPAIR = key("repair");

    private TCEnchantments() {
    }

    /**
     * Only names thaumcraft:<name>; creating the key registers nothing and does not check that the
     * enchantment exists.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
