/*
 * Runs two enchantments on players: haste pushes a walking player forward, and repair slowly
 * restores durability on hotbar and armor items by spending vis. applyHaste takes the higher haste
 * level from the boots and chest slots and turns it into a forward nudge through hasteBonus.
 * repairEnchantedEquipment passes each hotbar and armor stack to repairOne. repairOne filters the
 * stack, prices it with repairCost, asks allowsRepair, and only then charges vis through
 * consumeRepairVis. consumeRepairVis tries curio amulets first and then wands. No state is kept
 * between calls.
 */
package thaumcraft.common.enchantments;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.IRepairable;
import thaumcraft.api.IRepairableExtended;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCEnchantments;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.TCVisHelper;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class EnchantmentRuntime {
    public static final int REPAIR_INTERVAL = 40;
    /**
     * Items in this tag can be repaired even when their item class does not implement IRepairable.
     */
    public static final TagKey<Item> REPAIRABLE_ITEMS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "enchantable/repair"));

    private EnchantmentRuntime() {
    }

    /**
     * Returns the level of the first entry in the stack's enchantment map that matches the key, or
     * 0 for an empty stack or a missing enchantment.
     */
    public static int level(ItemStack stack, ResourceKey<Enchantment> key) {
        if (stack.isEmpty()) {
            return 0;
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
            if (entry.getKey().is(key)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    /**
     * Negative levels clamp to 0, and each penalty halves the bonus: level 2 on the ground gives
     * 0.03, and level 2 while airborne and in water gives 0.03 * 0.25 = 0.0075.
     */
    public static float hasteBonus(int enchantmentLevel, boolean airborne, boolean inWater) {
        float bonus = Math.max(0, enchantmentLevel) * 0.015F;
        if (airborne) {
            bonus *= 0.5F;
        }
        if (inWater) {
            bonus *= 0.5F;
        }
        return bonus;
    }

    public static void applyHaste(Player player) {
        // Skips players in flight and any tick without forward input, so the bonus never applies
        // while standing still or walking backward.
        if (player.getAbilities().flying || player.zza <= 0.0F) {
            return;
        }
        int enchantmentLevel = Math.max(level(player.getItemBySlot(EquipmentSlot.FEET), TCEnchantments.HASTE),
                level(player.getItemBySlot(EquipmentSlot.CHEST), TCEnchantments.HASTE));
        if (enchantmentLevel <= 0) {
            return;
        }
        float bonus = hasteBonus(enchantmentLevel, !player.onGround(), player.isInWater());
        // With the unit z vector, moveRelative adds the bonus along the direction the player is
        // facing.
        player.moveRelative(bonus, new Vec3(0.0D, 0.0D, 1.0D));
    }

    public static void repairEnchantedEquipment(Player player) {
        // Repair runs on the server only, and never for players with instant-build abilities.
        if (player.level().isClientSide || player.getAbilities().instabuild) {
            return;
        }
        // Only the first nine main-inventory slots, the hotbar, are scanned; the min guards
        // against a shorter list.
        for (int slot = 0; slot < Math.min(9, player.getInventory().items.size()); ++slot) {
            repairOne(player, player.getInventory().items.get(slot), true);
        }
        for (ItemStack armor : player.getInventory().armor) {
            repairOne(player, armor, false);
        }
    }

    public static AspectList repairCost(ItemStack stack, int enchantmentLevel) {
        // Cost per primal is floor(sqrt(2 * amount)) * level, with the level clamped to 0..2; an
        // item holding 8 of a primal at level 2 costs sqrt(16) * 2 = 8, and level 0 yields zero
        // amounts.
        int clampedLevel = Math.min(2, Math.max(0, enchantmentLevel));
        AspectList primalCosts = TCResearchManager.reduceToPrimals(ItemAspectRegistry.getObjectTags(stack));
        AspectList finalCosts = new AspectList();
        for (Aspect primal : primalCosts.aspects()) {
            finalCosts.add(primal, (int) Math.sqrt(primalCosts.amount(primal) * 2.0D) * clampedLevel);
        }
        return finalCosts;
    }

    private static void repairOne(Player player, ItemStack stack, boolean hotbar) {
        // Skips empty and undamaged stacks; a hover harness is skipped on the hotbar but is still
        // repaired in an armor slot.
        if (stack.isEmpty() || stack.getDamageValue() <= 0 || hotbar && stack.is(TCItems.HOVER_HARNESS.get())) {
            return;
        }
        if (!(stack.getItem() instanceof IRepairable) && !stack.is(REPAIRABLE_ITEMS)) {
            return;
        }
        // The cap at 2 limits each call to restoring at most 2 damage points.
        int enchantmentLevel = Math.min(2, level(stack, TCEnchantments.REPAIR));
        if (enchantmentLevel <= 0) {
            return;
        }
        AspectList costs = repairCost(stack, enchantmentLevel);
        // allowsRepair runs before the cost and vis checks, so doRepair on an extended item is
        // called even when no vis is later charged; an item with no aspects has an empty cost and
        // is never repaired.
        boolean allowed = allowsRepair(stack, player, enchantmentLevel);
        if (allowed && !costs.isEmpty() && consumeRepairVis(player, costs)) {
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - enchantmentLevel));
        }
    }

    /**
     * Items without IRepairableExtended always allow repair; otherwise the item's doRepair
     * decides, receiving the repair level as the amount.
     */
    public static boolean allowsRepair(ItemStack stack, Player player, int amount) {
        return !(stack.getItem() instanceof IRepairableExtended extended)
                || extended.doRepair(stack, player, amount);
    }

    private static boolean consumeRepairVis(Player player, AspectList costs) {
        // A one-element array lets the lambda record success, because captured locals must be
        // effectively final.
        final boolean[] consumed = {false};
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            for (SlotResult result : inventory.findCurios(TCVisHelper::isVisAmulet)) {
                // Once one amulet pays, the remaining amulets are not charged.
                if (!consumed[0] && consumeRepairVis(result.stack(), player, costs)) {
                    consumed[0] = true;
                }
            }
        });
        if (consumed[0]) {
            return true;
        }
        // Wands are searched from the last inventory slot down to the first, and the first wand
        // that pays ends the search.
        for (int slot = player.getInventory().items.size() - 1; slot >= 0; --slot) {
            ItemStack storage = player.getInventory().items.get(slot);
            if (TCVisHelper.isWand(storage) && consumeRepairVis(storage, player, costs)) {
                return true;
            }
        }
        return false;
    }

    private static boolean consumeRepairVis(ItemStack storage, Player player, AspectList costs) {
        if (storage.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            return wand.consumeVisCost(storage, player, costs, true, true);
        }
        if (TCVisHelper.isVisAmulet(storage)
                && storage.getItem() instanceof TCFunctionalItems.RunicBaubleItem amulet) {
            return amulet.consumeAllVis(storage, player, costs, true, true);
        }
        return false;
    }
}
