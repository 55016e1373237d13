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

    /** Runs the tool's enchantment effects on hitting a block (effect components are not modelled: none run). */
    public static void onHitBlock(ServerLevel level, ItemStack stack, net.minecraft.world.entity.LivingEntity owner, Entity entity,
            net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.phys.Vec3 pos, net.minecraft.world.level.block.state.BlockState state,
            java.util.function.Consumer<net.minecraft.world.item.Item> onBreak) {
    }

    /** Runs post-attack enchantment effects (effect components are not modelled: none run). */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }

    /**
     * Enchants the stack as an enchanting table would at the given level, in plain form: one enchantment picked at random
     * among those that fit it (from the given set, else every registered one), its level the enchanting level's share of 30
     * of the enchantment's range. A book becomes an enchanted book holding it; nothing fits, the stack comes back unchanged.
     */
    public static ItemStack enchantItem(net.minecraft.util.RandomSource random, ItemStack stack, int level, net.minecraft.core.RegistryAccess registries,
            java.util.Optional<? extends net.minecraft.core.HolderSet<Enchantment>> options) {
        boolean book = stack.is(net.minecraft.world.item.Items.BOOK);
        net.minecraft.core.Registry<Enchantment> registry = registries.registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        java.util.List<Holder<Enchantment>> candidates = options.<java.util.List<Holder<Enchantment>>>map(set -> set.stream().toList())
                .orElseGet(() -> registry.entrySet().stream().map(entry -> (Holder<Enchantment>) registry.getHolderOrThrow(entry.getKey())).toList())
                .stream().filter(holder -> book || holder.value().canEnchant(stack)).toList();
        if (candidates.isEmpty()) {
            return stack;
        }
        Holder<Enchantment> chosen = candidates.get(random.nextInt(candidates.size()));
        Enchantment enchantment = chosen.value();
        int range = enchantment.getMaxLevel() - enchantment.getMinLevel();
        int enchantmentLevel = enchantment.getMinLevel() + Math.round(range * Math.min(1.0F, Math.max(0, level) / 30.0F));
        ItemStack result = book ? new ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK, stack.getCount()) : stack;
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getEnchantmentsForCrafting(result));
        enchantments.upgrade(chosen, enchantmentLevel);
        setEnchantments(result, enchantments.toImmutable());
        return result;
    }

    public static boolean canStoreEnchantments(ItemStack stack) {
        // Books store them; enchanted stacks and tools or armour (damageable items) carry them.
        return stack.has(DataComponents.STORED_ENCHANTMENTS) || stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK)
                || stack.has(DataComponents.ENCHANTMENTS) || stack.isDamageableItem();
    }

    private static net.minecraft.core.component.DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }
}
