// Stand-in for Minecraft's EnchantmentHelper: reading and writing a stack's enchantments (enchantment effect components are not modelled).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** Stored enchantments for books, the applied ones for anything else. */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY);
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(componentType(stack), enchantments);
    }

    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.has(DataComponents.STORED_ENCHANTMENTS) || stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK);
    }

    private static net.minecraft.core.component.DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }
}
