/*
 * Defines a casting bracelet as a staff-type wand item, with its rod, cap, vis capacity and render
 * state all fixed by a Kind constant. ensureParts rewrites the stack's rod, cap and staff data
 * whenever they differ from the kind. It runs before naming, building the creative stack,
 * computing cost, using the item and each inventory tick. Vis cost is half the cap's modifier
 * minus discounts, with a floor of 0.1. Single-shot foci get half their cooldown after use, and
 * continuous foci cast through an accelerated path. On the server, a selected bracelet taps a
 * targeted aura node every fifth tick, and the rod's recharge and update hooks run each tick.
 */
package tb.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import tb.api.BraceletState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.vis.TCVisHelper;

public final class CastingBraceletItem extends TCFunctionalItems.WandCastingItem {
   private final Kind kind;

   public CastingBraceletItem(Kind kind, Item.Properties properties) {
      // The parent receives the kind id with a "bracelet_" prefix; stacks are limited to one item.
      super("bracelet_" + kind.id, properties.stacksTo(1));
      this.kind = kind;
   }

   public Kind kind() {
      return this.kind;
   }

   /**
    * One state per kind, built once in the enum constructor and shared by every stack of that
    * kind.
    */
   public BraceletState state() {
      return this.kind.state;
   }

   /**
    * Also repairs the stack's parts; the translation key comes from the kind id alone.
    */
   public Component getName(ItemStack stack) {
      this.ensureParts(stack);
      return Component.translatable("item.thaumicbases." + this.kind.id + "_casting_bracelet");
   }

   public ItemStack creativeTabStack() {
      ItemStack stack = super.creativeTabStack();
      this.ensureParts(stack);
      return stack;
   }

   /**
    * Capacity is scaled by 100, so IRON holds 5000 and PRIMAL 22500.
    */
   public int getMaxVis(ItemStack stack) {
      return this.kind.capacity * 100;
   }

   public boolean isStaff(ItemStack stack) {
      return true;
   }

   public boolean hasRunes(ItemStack stack) {
      return this.kind == Kind.PRIMAL;
   }

   /**
    * With a cap modifier of 1.0 the base is 0.5; a 10 point player discount gives 0.4, and frugal
    * level 2 outside crafting gives 0.4 - 2/11, about 0.218. Nothing drops below 0.1.
    */
   public float consumptionModifier(ItemStack stack, Player player, Aspect aspect, boolean crafting) {
      this.ensureParts(stack);
      WandCap cap = WandCap.get(this.kind.cap);
      float modifier = 0.5F;
      // An unknown cap leaves the modifier at 0.5.
      if (cap != null) {
         List<Aspect> special = cap.getSpecialCostModifierAspects();
         // Aspects in the cap's special list use the special modifier instead of the base one.
         modifier *= special != null && special.contains(aspect) ? cap.getSpecialCostModifier() : cap.getBaseCostModifier();
      }

      if (player != null) {
         modifier -= TCVisHelper.getTotalVisDiscount(player, aspect) / 100.0F;
      }

      if (!crafting) {
         modifier -= FocusUpgrade.level(this.getFocus(stack), FocusUpgrade.FRUGAL) / 11.0F;
      }

      return Math.max(0.1F, modifier);
   }

   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      this.ensureParts(stack);
      // The focus is read before the parent's use, so the cooldown change below works on the focus
      // present when the use began.
      ItemStack focusStack = this.getFocus(stack);
      InteractionResultHolder<ItemStack> result = super.use(level, player, hand);
      // Runs after the parent so that a cooldown it has just started can be shortened.
      this.halveFocusCooldown(player, focusStack);
      return result;
   }

   public InteractionResult useOn(UseOnContext context) {
      this.ensureParts(context.getItemInHand());
      ItemStack focusStack = this.getFocus(context.getItemInHand());
      InteractionResult result = super.useOn(context);
      // A use context may carry no player, in which case the cooldown is left as is.
      if (context.getPlayer() != null) {
         this.halveFocusCooldown(context.getPlayer(), focusStack);
      }

      return result;
   }

   public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
      // Only on the server, and only while no node is being tapped, do continuous foci get the
      // accelerated cast.
      if (living instanceof Player player
         && !level.isClientSide && !TCVisHelper.tappingTarget(stack, level).isPresent()) {
         ItemStack focusStack = this.getFocus(stack);
         if (focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus && focus.requiresContinuousUse(focusStack)) {
            focus.castAcceleratedContinuousFromWand(level, player, stack, this, remainingUseDuration, 2, 2);
         }
      }
   }

   public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
      this.ensureParts(stack);
      if (!level.isClientSide) {
         if (selected) {
            TCVisHelper.tickWandTapping(stack, level, entity, this.variant());
            // Node tapping runs only on ticks where the player's tickCount is a multiple of 5.
            if (entity instanceof Player player && level instanceof ServerLevel serverLevel && player.tickCount % 5 == 0) {
               TCVisHelper.tappingTarget(stack, level).ifPresent(pos -> {
                  BlockEntity blockEntity = level.getBlockEntity(pos);
                  if (blockEntity instanceof AuraNodeBlockEntity node) {
                     TCVisHelper.tapNodeIntoWand(
                        serverLevel, player, stack, this.variant(), node, TCVisHelper.tapRate(player, stack, this.variant()), TCVisHelper.shouldPreserveNode(player, stack, this.variant())
                     );
                  }
               });
            }
         }

         // Recharge and the rod update hook run whether or not the bracelet is selected.
         TCVisHelper.rechargeSpecialRod(stack, level, entity, this.variant());
         if (entity instanceof Player player) {
            // Looked up through registryRodTag, so PRIMAL resolves its rod as "primal_staff".
            WandRod rod = WandRod.get(this.kind.registryRodTag());
            if (rod != null && rod.getOnUpdate() != null) {
               rod.getOnUpdate().onUpdate(stack, player);
            }
         }
      }
   }

   private void halveFocusCooldown(Player player, ItemStack focusStack) {
      // Applies only to non-continuous foci that are already on cooldown; the cooldown is replaced
      // with half the focus's activation cooldown.
      if (focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus && !focus.requiresContinuousUse(focusStack) && player.getCooldowns().isOnCooldown(this)) {
         int cooldown = focus.activationCooldown(focusStack) / 2;
         // A halved value of 0, for example from 1, skips the change and keeps the existing
         // cooldown.
         if (cooldown > 0) {
            player.getCooldowns().addCooldown(this, cooldown);
         }
      }
   }

   private void ensureParts(ItemStack stack) {
      String currentRod = TCVisHelper.getWandRod(stack, this.variant());
      String currentCap = TCVisHelper.getWandCap(stack, this.variant());
      // Writes only on a mismatch, so stacks that already match are left untouched.
      if (!this.kind.rod.equals(currentRod) || !this.kind.cap.equals(currentCap) || !TCVisHelper.isStaff(stack, this.variant())) {
         TCVisHelper.setWandParts(stack, this.kind.rod, this.kind.cap, false, true);
      }
   }

   /**
    * Each constant holds id, rod, cap, capacity and a texture location; the render state gets the
    * cap before the rod.
    */
   public static enum Kind {
      IRON("iron", "wood", "iron", 50, "thaumcraft", "block/metalbase"),
      GOLD("gold", "wood", "gold", 75, "thaumcraft", "block/goldbase"),
      GREATWOOD("greatwood", "greatwood", "gold", 80, "thaumcraft", "block/planks_greatwood"),
      BRASS("brass", "greatwood", "brass", 90, "thaumicbases", "block/bracelet/brass"),
      THAUMIUM("thaumium", "tbthaumium", "thauminite", 100, "thaumcraft", "block/thaumiumblock"),
      SILVERWOOD("silverwood", "silverwood", "thaumium", 110, "thaumcraft", "block/planks_silverwood"),
      REED("reed", "reed", "thaumium", 110, "thaumicbases", "block/bracelet/reed"),
      BONE("bone", "bone", "thaumium", 110, "thaumicbases", "block/bracelet/bone"),
      OBSIDIAN("obsidian", "obsidian", "thaumium", 110, "minecraft", "block/obsidian"),
      BLAZE("blaze", "blaze", "thaumium", 110, "thaumicbases", "block/bracelet/blaze"),
      ICE("ice", "ice", "thaumium", 110, "minecraft", "block/packed_ice"),
      QUARTZ("quartz", "quartz", "thaumium", 110, "minecraft", "block/quartz_block_bottom"),
      VOID("void", "tbvoid", "thaumium", 150, "thaumicbases", "block/bracelet/void"),
      PRIMAL("primal", "primal", "void", 225, "thaumcraft", "block/deco_3");

      private final String id;
      private final String rod;
      private final String cap;
      private final int capacity;
      private final BraceletState state;

      private Kind(String id, String rod, String cap, int capacity, String textureNamespace, String texturePath) {
         this.id = id;
         this.rod = rod;
         this.cap = cap;
         this.capacity = capacity;
         this.state = new BraceletState.BraceletStateGeneric(id, ResourceLocation.fromNamespaceAndPath(textureNamespace, texturePath), cap, rod, capacity);
      }

      public String id() {
         return this.id;
      }

      public String rod() {
         return this.rod;
      }

      public String cap() {
         return this.cap;
      }

      public int capacity() {
         return this.capacity;
      }

      /**
       * PRIMAL maps to a separate rod key; every other kind uses its rod name.
       */
      public String registryRodTag() {
         return this == PRIMAL ? "primal_staff" : this.rod;
      }
   }
}
