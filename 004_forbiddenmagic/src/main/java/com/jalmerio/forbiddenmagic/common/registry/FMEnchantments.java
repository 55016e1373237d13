/*
 * Builds one ResourceKey in the enchantment registry for each name, all under the forbiddenmagic
 * namespace. A key only names an entry; resolving it to an Enchantment needs the registry at
 * runtime, and creating the key does not check that the entry exists.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Keys of the mod's enchantments. Enchantments are data-driven: each key has its definition in
 * data/forbiddenmagic/enchantment, and its effects live in FMEnchantmentEvents.
 */
public final class FMEnchantments {
    public static final ResourceKey<Enchantment> WRATH = key("wrath");
    public static final ResourceKey<Enchantment> EDUCATIONAL = key("educational");
    public static final ResourceKey<Enchantment> GREEDY = key("greedy");
    public static final ResourceKey<Enchantment> CONSUMING = key("consuming");
    public static final ResourceKey<Enchantment> CLUSTER = key("cluster");
    public static final ResourceKey<Enchantment> CORRUPTING = key("corrupting");
    public static final ResourceKey<Enchantment> IMPACT = key("impact");
    public static final ResourceKey<Enchantment> VOIDTOUCHED = key("voidtouched");

    private FMEnchantments() {
    }

    /**
     * For example, key("wrath") yields the key forbiddenmagic:wrath in Registries.ENCHANTMENT.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("forbiddenmagic", name));
    }
}
