/*
 * Provides an anvil menu bound to one anvil block kind, which changes the cost, the wear on the
 * block and the stored repair cost. createResult runs whenever the inputs or the name change. It
 * rebuilds the output stack, stores the material count to consume in repairItemCountCost and
 * stores the cost shown to the player. onTake reads that stored state when the player takes the
 * result: it charges levels, consumes the inputs and may damage the anvil block. setItemName keeps
 * the filtered name in renamedItem and then reruns createResult.
 */
package tb.common.inventory;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

import tb.common.block.TBAnvilBlock;

public final class TBAnvilMenu extends AnvilMenu {
   /**
    * Anvil kind this menu was opened for; isValidBlock, onTake and createResult all compare
    * against it.
    */
   private final TBAnvilBlock.Kind kind;
   /**
    * Filtered name from setItemName, or null until one arrives; a null or blank value makes
    * createResult strip any custom name.
    */
   private String renamedItem;

   public TBAnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access, TBAnvilBlock.Kind kind) {
      super(containerId, inventory, access);
      this.kind = kind;
   }

   /**
    * The menu stays usable only while the block at the menu's position is a TBAnvilBlock of this
    * same kind, so a vanilla anvil or another kind fails the check.
    */
   protected boolean isValidBlock(BlockState state) {
      return state.getBlock() instanceof TBAnvilBlock anvil && anvil.kind() == this.kind;
   }

   protected void onTake(Player player, ItemStack result) {
      if (!player.getAbilities().instabuild) {
         player.giveExperienceLevels(-this.getCost());
      }

      // The hook receives the input stacks, so it must run before the slots are cleared below; the
      // kind-specific scaling is applied afterwards.
      float breakChance = CommonHooks.onAnvilRepair(player, result, this.inputSlots.getItem(0), this.inputSlots.getItem(1));
      breakChance = this.adjustedWearChance(breakChance);
      this.inputSlots.setItem(0, ItemStack.EMPTY);
      // repairItemCountCost was set by the last createResult; for example 5 ingots with a cost of
      // 3 leaves 2, while exactly 3 ingots empties the slot.
      if (this.repairItemCountCost > 0) {
         ItemStack material = this.inputSlots.getItem(1);
         if (!material.isEmpty() && material.getCount() > this.repairItemCountCost) {
            material.shrink(this.repairItemCountCost);
            this.inputSlots.setItem(1, material);
         } else {
            this.inputSlots.setItem(1, ItemStack.EMPTY);
         }
      } else {
         this.inputSlots.setItem(1, ItemStack.EMPTY);
      }

      this.setMaximumCost(0L);
      // The lambda needs an effectively final copy of the adjusted chance.
      float finalBreakChance = breakChance;
      this.access.execute((level, pos) -> {
         BlockState state = level.getBlockState(pos);
         if (!player.getAbilities().instabuild) {
            Block block = state.getBlock();
            // The block is checked again when the lambda runs; creative players never wear the
            // anvil.
            if (block instanceof TBAnvilBlock anvil && anvil.kind() == this.kind && player.getRandom().nextFloat() < finalBreakChance) {
               BlockState damaged = TBAnvilBlock.damage(state);
               // A null from damage means there is no further damage stage, so the block is
               // removed instead of replaced.
               if (damaged == null) {
                  level.removeBlock(pos, false);
                  level.levelEvent(1029, pos, 0);
               } else {
                  level.setBlock(pos, damaged, 2);
                  level.levelEvent(1030, pos, 0);
               }

               return;
            }
         }

         // Reached when nothing breaks, including for creative players and a mismatched block.
         level.levelEvent(1030, pos, 0);
      });
   }

   public void createResult() {
      ItemStack original = this.inputSlots.getItem(0);
      // Provisional cost before the hook; when the hook returns false the method stops and keeps
      // whatever result and cost the hook left.
      this.setMaximumCost(1L);
      int operationCost = 0;
      long priorWork = 0L;
      int renameCost = 0;
      if (!original.isEmpty()
         && !CommonHooks.onAnvilChange(this, original, this.inputSlots.getItem(1), this.resultSlots, this.renamedItem, priorWork, this.player)) {
         return;
      }

      if (original.isEmpty() || !EnchantmentHelper.canStoreEnchantments(original)) {
         this.fail();
         return;
      }

      ItemStack output = original.copy();
      ItemStack addition = this.inputSlots.getItem(1);
      // Working copy of the enchantments; it is written onto the output only at the end, and only
      // if the output is not empty.
      ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(output));
      // Missing REPAIR_COST components count as 0; priorWork is a long so the sum cannot overflow
      // before the clamp below.
      priorWork += original.getOrDefault(DataComponents.REPAIR_COST, 0) + addition.getOrDefault(DataComponents.REPAIR_COST, 0);
      // Reset so that a non-material combine, or a failure, never leaves a stale count for onTake.
      this.repairItemCountCost = 0;
      boolean enchantedBook = false;
      if (!addition.isEmpty()) {
         enchantedBook = addition.has(DataComponents.STORED_ENCHANTMENTS);
         if (output.isDamageableItem() && output.getItem().isValidRepairItem(original, addition)) {
            // Each material unit restores up to a quarter of max durability; for max 400 and
            // damage 250 the units restore 100, 100 and 50, so 3 units are used if available.
            int repair = Math.min(output.getDamageValue(), output.getMaxDamage() / 4);
            // An undamaged item has nothing to repair, so the combine fails.
            if (repair <= 0) {
               this.fail();
               return;
            }

            int used;
            for (used = 0; repair > 0 && used < addition.getCount(); used++) {
               output.setDamageValue(output.getDamageValue() - repair);
               operationCost += Math.max(1, repair / 100) + enchantments.keySet().size();
               repair = Math.min(output.getDamageValue(), output.getMaxDamage() / 4);
            }

            this.repairItemCountCost = used;
         } else {
            // Without an enchanted book, the second stack must be the same item and damageable.
            if (!enchantedBook && (!output.is(addition.getItem()) || !output.isDamageableItem())) {
               this.fail();
               return;
            }

            if (output.isDamageableItem() && !enchantedBook) {
               // Both stacks' remaining durability plus a 12% bonus; for max 100, original damage
               // 60 and donor damage 70: restored is 30+12=42, and new damage is 100-82=18, which
               // costs 1.
               int remaining = original.getMaxDamage() - original.getDamageValue();
               int donor = addition.getMaxDamage() - addition.getDamageValue();
               int restored = donor + output.getMaxDamage() * 12 / 100;
               int newDamage = Math.max(0, output.getMaxDamage() - (remaining + restored));
               if (newDamage < output.getDamageValue()) {
                  output.setDamageValue(newDamage);
                  operationCost += Math.max(1, restored / 100);
               }
            }

            ItemEnchantments addedEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(addition);
            boolean acceptedAny = false;
            boolean rejectedAny = false;

            for (Object2IntMap.Entry<Holder<Enchantment>> entry : addedEnchantments.entrySet()) {
               Holder<Enchantment> enchantment = entry.getKey();
               int oldLevel = enchantments.getLevel(enchantment);
               int incoming = entry.getIntValue();
               // Equal levels rise by one (III + III gives IV); otherwise the higher level wins
               // (II + IV gives IV).
               int newLevel = oldLevel == incoming ? incoming + 1 : Math.max(incoming, oldLevel);
               boolean accepted = original.supportsEnchantment(enchantment) || this.player.getAbilities().instabuild;

               // Every conflicting enchantment already present rejects this one and adds at least
               // 1 to the cost for each conflict.
               for (Holder<Enchantment> existing : enchantments.keySet()) {
                  if (!existing.equals(enchantment) && !Enchantment.areCompatible(enchantment, existing)) {
                     accepted = false;
                     operationCost += Math.max(1, newLevel - oldLevel);
                  }
               }

               if (!accepted) {
                  rejectedAny = true;
               } else {
                  acceptedAny = true;
                  // Clamped to the enchantment's maximum, so merging two max-level copies stays at
                  // the maximum.
                  newLevel = Math.min(newLevel, enchantment.value().getMaxLevel());
                  enchantments.set(enchantment, newLevel);
                  int weight = enchantment.value().getAnvilCost();
                  // Books halve the anvil weight with a floor of 1; weight 4 from a book going
                  // from level 1 to 3 adds 2*2=4.
                  if (enchantedBook) {
                     weight = Math.max(1, weight / 2);
                  }

                  operationCost += weight * Math.max(1, newLevel - oldLevel);
               }
            }

            // Fails only when at least one enchantment was rejected and none accepted; a second
            // stack with no enchantments sets neither flag and continues.
            if (rejectedAny && !acceptedAny) {
               this.fail();
               return;
            }
         }
      }

      if (this.renamedItem != null && !StringUtil.isBlank(this.renamedItem)) {
         if (!this.renamedItem.equals(original.getHoverName().getString())) {
            // Renaming costs 7 for damageable items, otherwise 5 per item, so a stack of 16 costs
            // 80; typing the current hover name costs nothing.
            renameCost = original.isDamageableItem() ? 7 : original.getCount() * 5;
            operationCost += renameCost;
            output.set(DataComponents.CUSTOM_NAME, Component.literal(this.renamedItem));
         }
      } else if (original.has(DataComponents.CUSTOM_NAME)) {
         renameCost = original.isDamageableItem() ? 7 : original.getCount() * 5;
         operationCost += renameCost;
         output.remove(DataComponents.CUSTOM_NAME);
      }

      // The output is dropped, but the cost below is still computed and shown.
      if (enchantedBook && !output.isBookEnchantable(addition)) {
         output = ItemStack.EMPTY;
      }

      int calculated = (int)Mth.clamp(priorWork + operationCost, 0L, 2147483647L);
      // VOID shows a flat 3 whenever any work happens, regardless of priorWork; other kinds show
      // the clamped sum.
      this.setMaximumCost(this.kind == TBAnvilBlock.Kind.VOID && operationCost > 0 ? 3L : calculated);
      if (operationCost <= 0) {
         output = ItemStack.EMPTY;
      }

      // THAUMIUM caps at 60; for the other kinds only a cost of Integer.MAX_VALUE reaches the cap.
      int cap = this.tooExpensiveCap();
      // A rename-only job that hits the cap is lowered to cap - 1 so it stays allowed; on
      // THAUMIUM, prior work 58 + rename 7 = 65 becomes 59.
      if (renameCost == operationCost && renameCost > 0 && this.getCost() >= cap) {
         this.setMaximumCost(cap - 1L);
      }

      if (this.getCost() >= cap && !this.player.getAbilities().instabuild) {
         output = ItemStack.EMPTY;
      }

      if (!output.isEmpty()) {
         // Only THAUMIUM writes a new REPAIR_COST; other kinds keep the copied value, so their
         // prior work does not grow.
         if (this.kind == TBAnvilBlock.Kind.THAUMIUM) {
            int repairCost = Math.max(output.getOrDefault(DataComponents.REPAIR_COST, 0), addition.getOrDefault(DataComponents.REPAIR_COST, 0));
            if (output.has(DataComponents.CUSTOM_NAME)) {
               // Named outputs get 9 off before the increase: a base of 3 becomes 0 and then 1,
               // while an unnamed base of 3 becomes 7.
               repairCost = Math.max(0, repairCost - 9);
            }

            output.set(DataComponents.REPAIR_COST, AnvilMenu.calculateIncreasedRepairCost(repairCost));
         }

         EnchantmentHelper.setEnchantments(output, enchantments.toImmutable());
      }

      this.resultSlots.setItem(0, output);
      this.broadcastChanges();
   }

   /**
    * Clears the result and zeroes the cost so nothing can be taken.
    */
   private void fail() {
      this.resultSlots.setItem(0, ItemStack.EMPTY);
      this.setMaximumCost(0L);
   }

   /**
    * THAUMIUM divides the hook's chance by three, so 0.12 becomes 0.04.
    */
   public float adjustedWearChance(float vanillaChance) {
      return this.kind == TBAnvilBlock.Kind.THAUMIUM ? vanillaChance / 3.0F : vanillaChance;
   }

   public int tooExpensiveCap() {
      return this.kind == TBAnvilBlock.Kind.THAUMIUM ? 60 : Integer.MAX_VALUE;
   }

   /**
    * Filters the name and rejects names longer than 50 characters or unchanged names, returning
    * false without recomputing. The result stack's name is updated at once, then createResult
    * rebuilds the result.
    */
   public boolean setItemName(String name) {
      String filtered = StringUtil.filterText(name);
      if (filtered.length() <= 50 && !filtered.equals(this.renamedItem)) {
         this.renamedItem = filtered;
         if (this.getSlot(2).hasItem()) {
            if (StringUtil.isBlank(filtered)) {
               this.getSlot(2).getItem().remove(DataComponents.CUSTOM_NAME);
            } else {
               this.getSlot(2).getItem().set(DataComponents.CUSTOM_NAME, Component.literal(filtered));
            }
         }

         this.createResult();
         return true;
      } else {
         return false;
      }
   }
}
