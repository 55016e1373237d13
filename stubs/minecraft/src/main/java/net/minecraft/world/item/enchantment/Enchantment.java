// Stand-in for Minecraft's Enchantment: a data-driven enchantment (text, level range, items it fits, exclusive ones).
package net.minecraft.world.item.enchantment;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, int maxLevel, Predicate<ItemStack> supportedItems,
                          Set<ResourceLocation> exclusiveSet, int minCostBase, int minCostPerLevel, int anvilCost) {
    /** An enchantment with the default costs: minimum cost 1 at every level, anvil cost 1. */
    public Enchantment(Component description, int maxLevel, Predicate<ItemStack> supportedItems, Set<ResourceLocation> exclusiveSet) {
        this(description, maxLevel, supportedItems, exclusiveSet, 1, 0, 1);
    }

    /** Reads an enchantment file: description, max_level, supported_items (item, #item tag or a list), exclusive_set ids, min_cost and anvil_cost. */
    public static Enchantment fromJson(com.google.gson.JsonObject json) {
        com.google.gson.JsonElement text = json.get("description");
        Component description = text == null ? Component.empty()
                : text.isJsonObject() && text.getAsJsonObject().has("translate")
                ? Component.translatable(text.getAsJsonObject().get("translate").getAsString())
                : Component.literal(text.isJsonObject() ? text.getAsJsonObject().get("text").getAsString() : text.getAsString());
        java.util.List<String> supported = strings(json.get("supported_items"));
        Predicate<ItemStack> supportedItems = stack -> supported.stream().anyMatch(id -> id.startsWith("#")
                ? stack.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(id.substring(1))))
                : stack.is(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))));
        Set<ResourceLocation> exclusive = new java.util.HashSet<>();
        // Tag entries of exclusive_set are dropped, so a tag-based exclusion never applies here,
        // unlike Minecraft, which resolves the tag.
        strings(json.get("exclusive_set")).stream().filter(id -> !id.startsWith("#")).forEach(id -> exclusive.add(ResourceLocation.parse(id)));
        com.google.gson.JsonObject minCost = json.has("min_cost") ? json.getAsJsonObject("min_cost") : new com.google.gson.JsonObject();
        // A missing max_level, min_cost or anvil_cost falls back to a default here, while
        // Minecraft rejects an enchantment file without them.
        return new Enchantment(description, json.has("max_level") ? json.get("max_level").getAsInt() : 1, supportedItems, exclusive,
                minCost.has("base") ? minCost.get("base").getAsInt() : 1,
                minCost.has("per_level_above_first") ? minCost.get("per_level_above_first").getAsInt() : 0,
                json.has("anvil_cost") ? json.get("anvil_cost").getAsInt() : 1);
    }

    private static java.util.List<String> strings(com.google.gson.JsonElement element) {
        java.util.List<String> values = new java.util.ArrayList<>();
        if (element != null && element.isJsonArray()) {
            element.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        } else if (element != null) {
            values.add(element.getAsString());
        }
        return values;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    /** The least enchanting power that offers the level: base plus the per-level step for each level above the first. */
    public int getMinCost(int level) {
        return minCostBase + minCostPerLevel * (level - 1);
    }

    public int getAnvilCost() {
        return anvilCost;
    }

    public boolean canEnchant(ItemStack stack) {
        return supportedItems.test(stack);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return canEnchant(stack);
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !excludes(first, second) && !excludes(second, first);
    }

    private static boolean excludes(Holder<Enchantment> holder, Holder<Enchantment> other) {
        return other.unwrapKey().map(key -> holder.value().exclusiveSet().contains(key.location())).orElse(false);
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        // No colour is set on the name here, while Minecraft makes curses red and other
        // enchantments gray.
        var name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
