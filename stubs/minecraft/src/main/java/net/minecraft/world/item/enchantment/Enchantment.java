// Stand-in for Minecraft's Enchantment: a data-driven enchantment (text, level range, items it fits, exclusive ones).
package net.minecraft.world.item.enchantment;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, int maxLevel, Predicate<ItemStack> supportedItems,
                          Set<ResourceLocation> exclusiveSet) {
    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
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
        var name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
