// Stand-in for Minecraft's EnchantmentHelper: reading and writing a stack's enchantments (enchantment effect components are not modelled).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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

    /** Attack damage after the weapon's enchantment effects (effect components are not modelled: unchanged). */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return damage;
    }

    /** Knockback after the weapon's enchantment effects (effect components are not modelled: unchanged). */
    public static float modifyKnockback(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float knockback) {
        return knockback;
    }

    /** Runs post-attack enchantment effects (effect components are not modelled: none run). */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }

    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.has(DataComponents.STORED_ENCHANTMENTS) || stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK);
    }

    private static net.minecraft.core.component.DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }
}
