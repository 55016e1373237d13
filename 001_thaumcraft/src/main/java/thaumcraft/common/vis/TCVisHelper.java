/*
 * Stores primal vis on wand and amulet stacks and moves it between stacks, aura nodes, vis relays
 * and aspect orbs. Amounts are integer hundredths of a vis (centivis), kept in each stack's custom
 * data under one key per aspect. A wand's capacity comes from its rod, staff and scepter flags,
 * which are read from custom data with legacy keys as fallbacks and then from the item's variant
 * string. Vis enters stacks from an aura node the player looks at while using a wand, from nearby
 * relays into amulets, from aspect orbs into hotbar or curio items, and from an amulet into a held
 * wand. A weak per-entity cache limits how often relays are rescanned, and loaded-chunk scans feed
 * the node and relay drain helpers.
 */
package thaumcraft.common.vis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.VisRelayBlockEntity;
import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;

import top.theillusivec4.curios.api.CuriosApi;

public final class TCVisHelper {
   public static final double VIS_AMULET_RELAY_RANGE = 26.0;
   public static final String TAG_VIS = "tc_vis";
   public static final String TAG_ROD = "tc_rod";
   public static final String TAG_CAP = "tc_cap";
   public static final String TAG_SCEPTER = "tc_scepter";
   public static final String TAG_STAFF = "tc_staff";
   /**
    * Keys for the tapped node's position and dimension; setTappingTarget writes them,
    * clearTappingTarget removes them, and hasTappingTarget and tappingTarget read them, all by the
    * same literal strings.
    */
   private static final String TAG_TAP_X = "tc_tap_x";
   private static final String TAG_TAP_Y = "tc_tap_y";
   private static final String TAG_TAP_Z = "tc_tap_z";
   private static final String TAG_TAP_DIM = "tc_tap_dim";
   private static final int CENTIVIS = 100;
   /**
    * Game ticks between relay scans for one entity when no cached relay is usable;
    * cachedNearestRelay uses the same value, 40, as a literal.
    */
   private static final int RELAY_RESCAN_INTERVAL = 40;
   /**
    * Weak keys let an entry disappear once its entity is no longer referenced elsewhere. Entries
    * hold only a position, so the cache never keeps a relay block entity alive.
    */
   private static final Map<LivingEntity, TCVisHelper.RelaySearchCache> RELAY_CACHE = new WeakHashMap<>();
   /**
    * Items in this tag count as amulets in isVisAmulet, and getAmuletMaxVis gives them the full
    * 25000 centivis capacity.
    */
   public static final TagKey<Item> VIS_AMULETS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("thaumcraft", "vis_amulets"));

   private TCVisHelper() {
   }

   /**
    * Lowercasing with Locale.ROOT keeps the key the same whatever the default locale is. For
    * example, an aspect tag "ABC" gives the key "tc_vis_abc".
    */
   public static String visKey(Aspect aspect) {
      return "tc_vis_" + aspect.tag().toLowerCase(Locale.ROOT);
   }

   public static boolean isWand(ItemStack stack) {
      return stack.getItem() instanceof TCFunctionalItems.WandCastingItem;
   }

   public static boolean isVisAmulet(ItemStack stack) {
      return stack.is(TCItems.VIS_AMULET.get()) || stack.is(TCItems.VIS_AMULET_LESSER.get()) || stack.is(VIS_AMULETS);
   }

   public static boolean isVisStorage(ItemStack stack) {
      return isWand(stack) || isVisAmulet(stack);
   }

   /**
    * Passes staff = false, so this overload removes any existing tc_staff flag.
    */
   public static void setWandParts(ItemStack stack, String rod, String cap, boolean scepter) {
      setWandParts(stack, rod, cap, scepter, false);
   }

   /**
    * A null or blank rod or cap leaves the stored value as it is. The scepter and staff flags are
    * always rewritten: true sets the key and false removes it.
    */
   public static void setWandParts(ItemStack stack, String rod, String cap, boolean scepter, boolean staff) {
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
         if (rod != null && !rod.isBlank()) {
            tag.putString("tc_rod", rod);
         }

         if (cap != null && !cap.isBlank()) {
            tag.putString("tc_cap", cap);
         }

         if (scepter) {
            tag.putBoolean("tc_scepter", true);
         } else {
            tag.remove("tc_scepter");
         }

         if (staff) {
            tag.putBoolean("tc_staff", true);
         } else {
            tag.remove("tc_staff");
         }
      });
   }

   /**
    * Tries the tc_rod key first and then the legacy rod key. A found name is lowercased and loses
    * any "_staff" suffix. With neither key, the variant is checked for "silverwood" before
    * "greatwood", and "wood" is the default.
    */
   public static String getWandRod(ItemStack stack, String fallbackVariant) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      String rod = tag.getString("tc_rod");
      if (rod.isBlank()) {
         rod = tag.getString("rod");
      }

      if (!rod.isBlank()) {
         return normalizeRod(rod);
      } else if (fallbackVariant.contains("silverwood")) {
         return "silverwood";
      } else {
         return fallbackVariant.contains("greatwood") ? "greatwood" : "wood";
      }
   }

   /**
    * Same lookup order as getWandRod, but the cap name is only lowercased. With no key, the
    * variant picks "thaumium", then "gold", and otherwise "iron".
    */
   public static String getWandCap(ItemStack stack, String fallbackVariant) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      String cap = tag.getString("tc_cap");
      if (cap.isBlank()) {
         cap = tag.getString("cap");
      }

      if (!cap.isBlank()) {
         return cap.toLowerCase(Locale.ROOT);
      } else if (fallbackVariant.contains("thaumium")) {
         return "thaumium";
      } else {
         return fallbackVariant.contains("gold") ? "gold" : "iron";
      }
   }

   /**
    * True if any of three flag spellings is set, or if the variant contains "scepter" in any case.
    */
   public static boolean isScepter(ItemStack stack, String fallbackVariant) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.getBoolean("tc_scepter")
         || tag.getBoolean("scepter")
         || tag.getBoolean("sceptre")
         || fallbackVariant.toLowerCase(Locale.ROOT).contains("scepter");
   }

   /**
    * Takes the item's own variant as the fallback. A non-wand gets "", and the two-argument form
    * returns false for it anyway.
    */
   public static boolean isStaff(ItemStack stack) {
      String fallbackVariant = stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand ? wand.variant() : "";
      return isStaff(stack, fallbackVariant);
   }

   /**
    * An explicit staff flag decides the answer. Otherwise the raw rod name is checked for "staff"
    * before normalizing, so "greatwood_staff" counts as a staff. A rod that normalizes to "primal"
    * is always a staff.
    */
   public static boolean isStaff(ItemStack stack, String fallbackVariant) {
      if (!isWand(stack)) {
         return false;
      } else {
         CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
         if (!tag.getBoolean("tc_staff") && !tag.getBoolean("staff")) {
            String rod = tag.getString("tc_rod");
            if (rod.isBlank()) {
               rod = tag.getString("rod");
            }

            String normalizedRod = normalizeRod(rod);
            return fallbackVariant.toLowerCase(Locale.ROOT).contains("staff")
               || rod.toLowerCase(Locale.ROOT).contains("staff")
               || "primal".equals(normalizedRod);
         } else {
            return true;
         }
      }
   }

   /**
    * Returns capacity in centivis. A staff first looks up a registered rod named "<rod>_staff" and
    * falls back to the plain rod. Registered capacity is given in whole vis and multiplied by 100.
    * A scepter adds half with integer math: capacity 50 gives 5000, or 7500 as a scepter. Rods
    * that are not registered use the built-in tables below.
    */
   public static int getWandMaxVis(ItemStack stack, String fallbackVariant) {
      String rodName = getWandRod(stack, fallbackVariant);
      WandRod registered = WandRod.get(isStaff(stack, fallbackVariant) ? rodName + "_staff" : rodName);
      if (registered == null) {
         registered = WandRod.get(rodName);
      }

      if (registered != null) {
         int registeredCapacity = registered.getCapacity() * 100;
         return isScepter(stack, fallbackVariant) ? registeredCapacity * 3 / 2 : registeredCapacity;
      } else {
         // Table values are in centivis. For example, a non-staff silverwood rod is 10000 (100
         // vis), which becomes 15000 as a scepter.
         int base;
         if (isStaff(stack, fallbackVariant)) {
            base = switch (getWandRod(stack, fallbackVariant)) {
               case "greatwood" -> 12500;
               case "silverwood", "primal" -> 25000;
               case "obsidian", "ice", "quartz", "reed", "blaze", "bone" -> 17500;
               default -> 2500;
            };
         } else {
            base = switch (getWandRod(stack, fallbackVariant)) {
               case "greatwood" -> 5000;
               case "silverwood" -> 10000;
               case "primal" -> 25000;
               case "obsidian", "ice", "quartz", "reed", "blaze", "bone" -> 7500;
               default -> 2500;
            };
         }

         if (isScepter(stack, fallbackVariant)) {
            base = base * 3 / 2;
         }

         return base;
      }
   }

   /**
    * Null becomes "", and "Greatwood_Staff" becomes "greatwood".
    */
   private static String normalizeRod(String rod) {
      String normalized = rod == null ? "" : rod.toLowerCase(Locale.ROOT);
      if (normalized.endsWith("_staff")) {
         normalized = normalized.substring(0, normalized.length() - "_staff".length());
      }

      return normalized;
   }

   /**
    * The full amulet and tagged items hold 25000 centivis (250 vis). Anything else, including the
    * lesser amulet, holds 2500.
    */
   public static int getAmuletMaxVis(ItemStack stack) {
      return !stack.is(TCItems.VIS_AMULET.get()) && !stack.is(VIS_AMULETS) ? 2500 : 25000;
   }

   /**
    * A missing key reads as 0, so a fresh stack holds no vis of any aspect.
    */
   public static int getStoredVis(ItemStack stack, Aspect aspect) {
      return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(visKey(aspect));
   }

   /**
    * Overwrites the stored amount after clamping it to between 0 and capacity.
    */
   public static void storeVis(ItemStack stack, Aspect aspect, int amount, int capacity) {
      CustomData.update(
         DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(visKey(aspect), Math.max(0, Math.min(capacity, amount)))
      );
   }

   /**
    * Returns how many centivis of amount fit. With doit false nothing is written, so the call
    * works as a simulation. Empty stacks, null or non-primal aspects and non-positive amounts give
    * 0. For example, capacity 2500, current 2400 and amount 500 accept 100. If current is already
    * above capacity, the result is 0.
    */
   public static int addRealVis(ItemStack stack, Aspect aspect, int amount, int capacity, boolean doit) {
      if (!stack.isEmpty() && aspect != null && aspect.isPrimal() && amount > 0) {
         int current = getStoredVis(stack, aspect);
         int accepted = Math.max(0, Math.min(amount, capacity - current));
         if (doit && accepted > 0) {
            storeVis(stack, aspect, current + accepted, capacity);
         }

         return accepted;
      } else {
         return 0;
      }
   }

   public static int addWandRealVis(ItemStack stack, Aspect aspect, int amount, boolean doit, String fallbackVariant) {
      return addRealVis(stack, aspect, amount, getWandMaxVis(stack, fallbackVariant), doit);
   }

   /**
    * Whole-vis form of addWandRealVis. The request is multiplied by 100 and the accepted centivis
    * are divided back with truncation, so 150 centivis stored reports 1.
    */
   public static int addWandVis(ItemStack stack, Aspect aspect, int vis, boolean doit, String fallbackVariant) {
      return addWandRealVis(stack, aspect, vis * 100, doit, fallbackVariant) / 100;
   }

   public static int addAmuletRealVis(ItemStack stack, Aspect aspect, int amount, boolean doit) {
      return addRealVis(stack, aspect, amount, getAmuletMaxVis(stack), doit);
   }

   /**
    * Whole-vis form of addAmuletRealVis, converted the same way as addWandVis.
    */
   public static int addAmuletVis(ItemStack stack, Aspect aspect, int vis, boolean doit) {
      return addAmuletRealVis(stack, aspect, vis * 100, doit) / 100;
   }

   /**
    * Adds the discount from every armor piece and curio whose item implements IVisDiscountGear. It
    * then subtracts 10 per level of the stronger of the two exhaustion effects: amplifier 0 costs
    * 10, and amplifier 2 costs 30. The total can go negative.
    */
   public static int getTotalVisDiscount(Player player, Aspect aspect) {
      if (player == null) {
         return 0;
      } else {
         int total = 0;

         for (ItemStack armor : player.getArmorSlots()) {
            if (armor.getItem() instanceof IVisDiscountGear provider) {
               total += provider.getVisDiscount(armor, player, aspect);
            }
         }

         // A one-element array lets the lambda add to a total, because a lambda cannot assign a
         // local variable.
         int[] curioDiscount = new int[]{0};
         CuriosApi.getCuriosInventory(player)
            .ifPresent(
               inventory -> inventory.findCurios(stack -> stack.getItem() instanceof IVisDiscountGear).forEach(result -> curioDiscount[0] += ((IVisDiscountGear)result.stack().getItem()).getVisDiscount(result.stack(), player, aspect))
            );
         total += curioDiscount[0];
         MobEffectInstance exhaustion = player.getEffect(TCMobEffects.VIS_EXHAUSTION);
         MobEffectInstance infectious = player.getEffect(TCMobEffects.INFECTIOUS_VIS_EXHAUSTION);
         if (exhaustion != null || infectious != null) {
            int exhaustionLevel = exhaustion == null ? 0 : exhaustion.getAmplifier();
            int infectiousLevel = infectious == null ? 0 : infectious.getAmplifier();
            total -= (Math.max(exhaustionLevel, infectiousLevel) + 1) * 10;
         }

         return total;
      }
   }

   /**
    * Lists the primals whose stored amount is strictly below capacity, in the order
    * Aspect.primals() gives.
    */
   public static List<Aspect> aspectsWithRoom(ItemStack stack, int capacity) {
      List<Aspect> out = new ArrayList<>();

      for (Aspect aspect : Aspect.primals()) {
         if (getStoredVis(stack, aspect) < capacity) {
            out.add(aspect);
         }
      }

      return out;
   }

   public static List<Aspect> wandAspectsWithRoom(ItemStack stack, String fallbackVariant) {
      return aspectsWithRoom(stack, getWandMaxVis(stack, fallbackVariant));
   }

   public static List<Aspect> amuletAspectsWithRoom(ItemStack stack) {
      return aspectsWithRoom(stack, getAmuletMaxVis(stack));
   }

   /**
    * Moves at most 5 centivis per aspect per call from the amulet into the wand in hand, reading
    * the wand's room through the wand item's own methods. The amulet loses only what the wand
    * accepted. Returns the total centivis moved, or 0 if either stack is the wrong kind.
    */
   public static int transferAmuletToHeldWand(ItemStack amulet, ItemStack held) {
      if (isVisAmulet(amulet) && held.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
         int moved = 0;

         for (Aspect aspect : wandAspectsWithRoom(held, wand.variant())) {
            int available = getStoredVis(amulet, aspect);
            if (available > 0) {
               int amount = Math.min(5, Math.min(available, wand.getMaxVis(held) - wand.getVis(held, aspect)));
               int accepted = wand.addRealVis(held, aspect, amount, true);
               if (accepted > 0) {
                  storeVis(amulet, aspect, available - accepted, getAmuletMaxVis(amulet));
                  moved += accepted;
               }
            }
         }

         return moved;
      } else {
         return 0;
      }
   }

   /**
    * Works on the server only. For each amulet aspect with room, it asks the cached nearest relay
    * for up to 5 centivis and adds whatever the relay gives. The relay pulses once for each aspect
    * that actually received vis. Returns the total centivis moved, or 0 when no relay is usable.
    */
   public static int rechargeAmuletFromNearestRelay(LivingEntity entity, ItemStack amulet) {
      if (entity.level() instanceof ServerLevel level && isVisAmulet(amulet)) {
         Optional<VisRelayBlockEntity> relay = cachedNearestRelay(level, entity);
         if (relay.isEmpty()) {
            return 0;
         } else {
            int moved = 0;

            for (Aspect aspect : amuletAspectsWithRoom(amulet)) {
               int capacity = getAmuletMaxVis(amulet);
               int needed = Math.min(5, capacity - getStoredVis(amulet, aspect));
               if (needed <= 0) {
                  continue;
               }

               int drained = relay.get().consumeVis(aspect, needed);
               int accepted = addAmuletRealVis(amulet, aspect, drained, true);
               if (accepted > 0) {
                  relay.get().pulse();
                  moved += accepted;
               }
            }

            return moved;
         }
      } else {
         return 0;
      }
   }

   /**
    * On the fast path, a cached relay position is reused without scanning if it is in the same
    * dimension, its chunk is loaded, it still holds a relay with a source, and the relay is within
    * 26 blocks. Otherwise the position is dropped and a new scan runs, but at most once every 40
    * ticks per entity. A change of dimension forces an immediate scan.
    */
   private static Optional<VisRelayBlockEntity> cachedNearestRelay(ServerLevel level, LivingEntity entity) {
      TCVisHelper.RelaySearchCache cache = RELAY_CACHE.computeIfAbsent(entity, ignored -> new TCVisHelper.RelaySearchCache());
      if (cache.dimension == level.dimension() && cache.relayPos != null) {
         // Shifting right by 4 turns block coordinates into chunk coordinates. getChunkNow returns
         // null for an unloaded chunk, so this check never loads one.
         LevelChunk chunk = level.getChunkSource().getChunkNow(cache.relayPos.getX() >> 4, cache.relayPos.getZ() >> 4);
         // 676.0 is the squared relay range (26 blocks)
         if (chunk != null && chunk.getBlockEntity(cache.relayPos) instanceof VisRelayBlockEntity relay
            && relay.hasSource()
            && relay.getBlockPos().getCenter().distanceToSqr(entity.position()) <= 676.0) {
            return Optional.of(relay);
         }

         cache.relayPos = null;
      }

      // Throttles scans: while the wait runs in the same dimension, no relay is reported at all.
      if (cache.dimension == level.dimension() && level.getGameTime() < cache.nextSearchTick) {
         return Optional.empty();
      } else {
         cache.dimension = level.dimension();
         // Sets the next allowed scan before searching, so an empty result also waits 40 ticks.
         cache.nextSearchTick = level.getGameTime() + 40L;
         Optional<VisRelayBlockEntity> found = VisRelayBlockEntity.findNearestRelay(level, entity.position(), 26.0);
         // Stores an immutable copy so later changes to a mutable position cannot move the cached
         // target.
         cache.relayPos = found.map(BlockEntity::getBlockPos).map(BlockPos::immutable).orElse(null);
         return found;
      }
   }

   /**
    * The dimension is stored as its resource location string, and tappingTarget compares against
    * that string.
    */
   public static void setTappingTarget(ItemStack stack, Level level, BlockPos pos) {
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
         tag.putInt("tc_tap_x", pos.getX());
         tag.putInt("tc_tap_y", pos.getY());
         tag.putInt("tc_tap_z", pos.getZ());
         tag.putString("tc_tap_dim", level.dimension().location().toString());
      });
   }

   public static void clearTappingTarget(ItemStack stack) {
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
         tag.remove("tc_tap_x");
         tag.remove("tc_tap_y");
         tag.remove("tc_tap_z");
         tag.remove("tc_tap_dim");
      });
   }

   /**
    * Checks only the three coordinates. Unlike tappingTarget, it ignores the stored dimension.
    */
   public static boolean hasTappingTarget(ItemStack stack) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.contains("tc_tap_x") && tag.contains("tc_tap_y") && tag.contains("tc_tap_z");
   }

   /**
    * A blank stored dimension is accepted in any level, and a different dimension gives empty.
    */
   public static Optional<BlockPos> tappingTarget(ItemStack stack, Level level) {
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      if (tag.contains("tc_tap_x") && tag.contains("tc_tap_y") && tag.contains("tc_tap_z")) {
         String dim = tag.getString("tc_tap_dim");
         if (!dim.isBlank() && !dim.equals(level.dimension().location().toString())) {
            return Optional.empty();
         } else {
            return Optional.of(new BlockPos(tag.getInt("tc_tap_x"), tag.getInt("tc_tap_y"), tag.getInt("tc_tap_z")));
         }
      } else {
         return Optional.empty();
      }
   }

   /**
    * Runs each tick for a wand and returns true while tapping goes on. Tapping stops if the player
    * is not using this exact stack (compared by identity), or if any of these fail: within 6
    * blocks of the node centre (36 is 6 squared), the look ray up to 5 blocks hits exactly that
    * block's outline, and an aura node is there. A drain is tried on every 5th player tick, and a
    * failed drain ends the use.
    */
   public static boolean tickWandTapping(ItemStack stack, Level level, Entity entity, String fallbackVariant) {
      if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof Player player)) {
         return false;
      } else if (!player.isUsingItem() || player.getUseItem() != stack) {
         clearTappingTarget(stack);
         return false;
      } else {
         Optional<BlockPos> target = tappingTarget(stack, level);
         if (target.isEmpty()) {
            return false;
         } else {
            BlockPos pos = target.get();
            Vec3 eye = player.getEyePosition(1.0F);
            BlockHitResult hit = level.clip(
               new ClipContext(eye, eye.add(player.getLookAngle().scale(5.0)), ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player)
            );
            if (!(player.distanceToSqr(pos.getCenter()) > 36.0)
               && hit.getType() == HitResult.Type.BLOCK
               && hit.getBlockPos().equals(pos)
               && level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node) {
               // On the other ticks the tap stays alive without draining anything.
               if (player.tickCount % 5 != 0) {
                  return true;
               } else {
                  boolean changed = tapNodeIntoWand(
                     serverLevel,
                     player,
                     stack,
                     fallbackVariant,
                     node,
                     tapRate(player, stack, fallbackVariant),
                     shouldPreserveNode(player, stack, fallbackVariant)
                  );
                  if (!changed) {
                     player.stopUsingItem();
                     clearTappingTarget(stack);
                  }

                  return changed;
               }
            } else {
               clearTappingTarget(stack);
               player.stopUsingItem();
               return false;
            }
         }
      }
   }

   public static boolean tapNodeIntoWand(
      ServerLevel level, Player player, ItemStack wandStack, String fallbackVariant, AuraNodeBlockEntity node, int tap, boolean preserve
   ) {
      return tapNodeIntoWand(level, (Entity)player, wandStack, fallbackVariant, node, tap, preserve);
   }

   /**
    * Capacity is computed once and used for both the room list and the per-aspect room. In
    * preserve mode the node chooser and takeVis both keep 100 centivis (1 vis) in the node. At
    * least 100 centivis, or tap × 100, is requested. For example, tap 3 and a node holding 250
    * with preserve on gives canTake 150; with 1000 room, 150 moves. The wand is filled before the
    * node is debited, and the node loses only what the wand accepted.
    */
   public static boolean tapNodeIntoWand(
      ServerLevel level, Entity drainer, ItemStack wandStack, String fallbackVariant, AuraNodeBlockEntity node, int tap, boolean preserve
   ) {
      int capacity = getWandMaxVis(wandStack, fallbackVariant);
      List<Aspect> room = wandAspectsWithRoom(wandStack, fallbackVariant).stream().filter(aspect -> capacity - getStoredVis(wandStack, aspect) > 0).toList();
      if (room.isEmpty()) {
         return false;
      } else {
         Aspect aspect = node.chooseDrainablePrimal(room, preserve ? 100 : 0, level.random);
         if (aspect == null) {
            return false;
         } else {
            int requested = Math.max(100, tap * 100);
            int availableBefore = node.getVis(aspect);
            int minRemaining = preserve ? 100 : 0;
            int canTake = Math.max(0, availableBefore - minRemaining);
            int wandRoom = capacity - getStoredVis(wandStack, aspect);
            int toMove = Math.min(requested, Math.min(canTake, wandRoom));
            if (toMove <= 0) {
               return false;
            } else {
               int accepted = addWandRealVis(wandStack, aspect, toMove, true, fallbackVariant);
               if (accepted <= 0) {
                  return false;
               } else {
                  node.takeVis(aspect, accepted, minRemaining);
                  node.setChangedAndSync();
                  sendDrainEffects(level, node.getBlockPos(), drainer, aspect);
                  return true;
               }
            }
         }
      }
   }

   /**
    * Starts at 1 and adds one for each of the two node-tapper research entries, so the result is 1
    * to 3.
    */
   public static int tapRate(Player player) {
      int tap = 1;
      if (TCResearchManager.has(player, "NODETAPPER1")) {
         tap++;
      }

      if (TCResearchManager.has(player, "NODETAPPER2")) {
         tap++;
      }

      return tap;
   }

   /**
    * Adds the cap's charge bonus, ignoring negative bonuses. An unregistered cap adds nothing.
    */
   public static int tapRate(Player player, ItemStack wandStack, String fallbackVariant) {
      WandCap cap = WandCap.get(getWandCap(wandStack, fallbackVariant));
      return tapRate(player) + (cap == null ? 0 : Math.max(0, cap.getChargeBonus()));
   }

   /**
    * Sneaking turns preservation off. Preservation also needs the NODEPRESERVE research, and a
    * wood rod or iron cap never preserves.
    */
   public static boolean shouldPreserveNode(Player player, ItemStack wandStack, String fallbackVariant) {
      return !player.isShiftKeyDown()
         && TCResearchManager.has(player, "NODEPRESERVE")
         && !"wood".equals(getWandRod(wandStack, fallbackVariant))
         && !"iron".equals(getWandCap(wandStack, fallbackVariant));
   }

   public static boolean isCheapWand(ItemStack wandStack, String fallbackVariant) {
      return "wood".equals(getWandRod(wandStack, fallbackVariant)) || "iron".equals(getWandCap(wandStack, fallbackVariant));
   }

   /**
    * Expands depth-first into primal leaves. Duplicates are kept, so a primal reached through two
    * components appears twice. A null aspect gives an empty list.
    */
   public static List<Aspect> reduceToPrimals(Aspect aspect) {
      List<Aspect> out = new ArrayList<>();
      collectPrimals(aspect, out);
      return out;
   }

   private static void collectPrimals(Aspect aspect, List<Aspect> out) {
      if (aspect == null) {
         return;
      }

      if (aspect.isPrimal()) {
         out.add(aspect);
         return;
      }

      for (Aspect component : aspect.components()) {
         collectPrimals(component, out);
      }
   }

   /**
    * Works on the server only. A primal rod acts every 50 ticks of the entity's age: it picks a
    * random primal below a tenth of capacity and adds 1 vis (100 centivis). Other rods act every
    * 200 ticks and add to their fixed aspect only when it is below a tenth. For example, capacity
    * 10000 gives a threshold of 1000.
    */
   public static void rechargeSpecialRod(ItemStack stack, Level level, Entity entity, String fallbackVariant) {
      if (!level.isClientSide) {
         String rod = getWandRod(stack, fallbackVariant);
         if ("primal".equals(rod)) {
            if (entity.tickCount % 50 != 0) {
               return;
            }

            List<Aspect> low = Aspect.primals().stream().filter(aspect -> getStoredVis(stack, aspect) < getWandMaxVis(stack, fallbackVariant) / 10).toList();
            if (!low.isEmpty()) {
               Aspect aspect = low.get(level.random.nextInt(low.size()));
               addWandVis(stack, aspect, 1, true, fallbackVariant);
            }
         } else {
            Aspect aspect = rodRechargeAspect(rod);
            if (aspect != null && entity.tickCount % 200 == 0 && getStoredVis(stack, aspect) < getWandMaxVis(stack, fallbackVariant) / 10) {
               addWandVis(stack, aspect, 1, true, fallbackVariant);
            }
         }
      }
   }

   /**
    * Rods not listed here, such as wood, greatwood and silverwood, return null and get no passive
    * recharge from rechargeSpecialRod.
    */
   public static Aspect rodRechargeAspect(String rod) {
      return switch (rod) {
         case "obsidian" -> Aspect.EARTH;
         case "blaze" -> Aspect.FIRE;
         case "ice" -> Aspect.WATER;
         case "quartz" -> Aspect.ORDER;
         case "bone" -> Aspect.ENTROPY;
         case "reed" -> Aspect.AIR;
         default -> null;
      };
   }

   /**
    * Works on the server only. It offers the whole amount to each candidate in order and stops at
    * the first one that accepts any. The result is that candidate's whole-vis count, and any
    * leftover is not offered elsewhere. Wands use their item's addVis, and amulets use
    * addAmuletVis.
    */
   public static int addAspectOrbToHotbar(Player player, Aspect aspect, int vis) {
      if (!player.level().isClientSide && aspect != null && aspect.isPrimal() && vis > 0) {
         for (ItemStack stack : aspectOrbStorageCandidates(player)) {
            if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
               int accepted = wand.addVis(stack, aspect, vis, true);
               if (accepted > 0) {
                  return accepted;
               }
            } else if (isVisAmulet(stack)) {
               int accepted = addAmuletVis(stack, aspect, vis, true);
               if (accepted > 0) {
                  return accepted;
               }
            }
         }

         return 0;
      } else {
         return 0;
      }
   }

   /**
    * Dry run of addAspectOrbToHotbar: same candidates and order, with doit false, so no stack
    * changes.
    */
   public static boolean canAcceptAspectOrb(Player player, Aspect aspect, int vis) {
      if (!player.level().isClientSide && aspect != null && aspect.isPrimal() && vis > 0) {
         for (ItemStack stack : aspectOrbStorageCandidates(player)) {
            if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand && wand.addVis(stack, aspect, vis, false) > 0) {
               return true;
            }

            if (isVisAmulet(stack) && addAmuletVis(stack, aspect, vis, false) > 0) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * The order is main hand, off hand, then the other hotbar slots. The selected slot is skipped
    * because it is the main hand. Equipped curio amulets come last, and empty stacks are left out.
    */
   private static List<ItemStack> aspectOrbStorageCandidates(Player player) {
      List<ItemStack> candidates = new ArrayList<>(12);
      ItemStack mainHand = player.getMainHandItem();
      if (!mainHand.isEmpty()) {
         candidates.add(mainHand);
      }

      ItemStack offHand = player.getOffhandItem();
      if (!offHand.isEmpty()) {
         candidates.add(offHand);
      }

      int selected = player.getInventory().selected;

      for (int slot = 0; slot < 9; slot++) {
         if (slot != selected) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
               candidates.add(stack);
            }
         }
      }

      CuriosApi.getCuriosInventory(player)
         .ifPresent(inventory -> inventory.findCurios(TCVisHelper::isVisAmulet).forEach(result -> candidates.add(result.stack())));
      return candidates;
   }

   /**
    * Spawns the orb at half the source's bounding-box height.
    */
   public static void spawnAspectOrbSurrogate(ServerLevel level, LivingEntity source, Aspect aspect, int vis) {
      spawnAspectOrbSurrogateAt(level, source.position().add(0.0, source.getBbHeight() * 0.5, 0.0), aspect, vis);
   }

   public static void spawnAspectOrbSurrogateAt(ServerLevel level, Vec3 pos, Aspect aspect, int vis) {
      if (aspect != null && aspect.isPrimal() && vis > 0) {
         level.addFreshEntity(new AspectOrbEntity(level, pos.x, pos.y, pos.z, aspect, vis));
      }
   }

   /**
    * Handles item entities whose stack carries tc_aspect_orb data. The vis count is at least 1.
    * The whole item entity is removed once any vis is accepted, even if only part of it was.
    */
   public static boolean tryAbsorbAspectOrbSurrogate(ItemEntity item, Player player) {
      CompoundTag tag = item.getItem().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      if (!tag.contains("tc_aspect_orb")) {
         return false;
      } else {
         Aspect aspect = Aspect.get(tag.getString("tc_aspect_orb"));
         int value = Math.max(1, tag.getInt("tc_aspect_orb_vis"));
         if (addAspectOrbToHotbar(player, aspect, value) <= 0) {
            return false;
         } else {
            item.discard();
            return true;
         }
      }
   }

   /**
    * Passes the aspect's colour to the network effect for the drain between the node and the
    * drainer.
    */
   public static void sendDrainEffects(ServerLevel level, BlockPos source, Entity drainer, Aspect aspect) {
      LegacyNetworkEffects.nodeDrain(level, source, drainer, aspect.color());
   }

   /**
    * Builds one line of stored amounts for every primal, separated by white " | ", with each
    * number coloured in its aspect's colour.
    */
   public static Component visTooltip(ItemStack stack, int capacity) {
      MutableComponent line = Component.empty();
      boolean first = true;

      for (Aspect aspect : Aspect.primals()) {
         if (!first) {
            line = line.append(Component.literal(" | ").withStyle(ChatFormatting.WHITE));
         }

         line = line.append(
            Component.literal(formatCentivis(getStoredVis(stack, aspect)))
               .withStyle(style -> style.withColor(aspect.color()))
         );
         first = false;
      }

      return line;
   }

   /**
    * Whole amounts print without decimals, so 2500 gives "25". Others print with two places, so
    * 2550 gives "25.50".
    */
   public static String formatCentivis(int amount) {
      if (amount % 100 == 0) {
         return Integer.toString(amount / 100);
      } else {
         return String.format(Locale.ROOT, "%.2f", amount / 100.0F);
      }
   }

   /**
    * Visits only loaded chunks that overlap the cube of the given radius, and never loads any. The
    * test is per axis, so the region is a cube, not a sphere. The subtraction happens before the
    * shift, and the arithmetic shift floors negative coordinates to the right chunk. Results are
    * sorted by Z, then Y, then X, so the order stays fixed.
    */
   public static List<BlockEntity> nearbyLoadedBlockEntities(Level level, BlockPos center, int radius) {
      List<BlockEntity> found = new ArrayList<>();

      for (int cx = center.getX() - radius >> 4; cx <= center.getX() + radius >> 4; cx++) {
         for (int cz = center.getZ() - radius >> 4; cz <= center.getZ() + radius >> 4; cz++) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
            if (chunk != null) {
               for (BlockEntity candidate : chunk.getBlockEntities().values()) {
                  BlockPos pos = candidate.getBlockPos();
                  if (!candidate.isRemoved()
                     && Math.abs(pos.getX() - center.getX()) <= radius
                     && Math.abs(pos.getY() - center.getY()) <= radius
                     && Math.abs(pos.getZ() - center.getZ()) <= radius) {
                     found.add(candidate);
                  }
               }
            }
         }
      }

      found.sort(
         Comparator.comparingInt((BlockEntity be) -> be.getBlockPos().getZ())
            .thenComparingInt(be -> be.getBlockPos().getY())
            .thenComparingInt(be -> be.getBlockPos().getX())
      );
      return found;
   }

   /**
    * Filters for aura nodes and sorts them nearest first by squared distance. The stable sort
    * keeps the Z/Y/X order when distances tie.
    */
   public static List<AuraNodeBlockEntity> nearbyNodes(Level level, BlockPos center, int radius) {
      List<AuraNodeBlockEntity> nodes = new ArrayList<>();

      for (BlockEntity candidate : nearbyLoadedBlockEntities(level, center, radius)) {
         if (candidate instanceof AuraNodeBlockEntity node) {
            nodes.add(node);
         }
      }

      nodes.sort(Comparator.comparingDouble(node -> node.getBlockPos().distSqr(center)));
      return nodes;
   }

   /**
    * Drains nodes within 8 blocks, nearest first, until the amount is met. Each node keeps
    * minRemaining. Returns the total taken, which can be less than amount.
    */
   public static int drainFromNearbyNodes(Level level, BlockPos center, Aspect aspect, int amount, int minRemaining) {
      int remaining = amount;

      for (AuraNodeBlockEntity node : nearbyNodes(level, center, 8)) {
         if (remaining <= 0) {
            break;
         }

         remaining -= node.takeVis(aspect, remaining, minRemaining);
      }

      return amount - remaining;
   }

   /**
    * Same nearest-first loop as drainFromNearbyNodes, but it takes energized vis and has no floor
    * to keep.
    */
   public static int drainFromNearbyEnergizedNodes(Level level, BlockPos center, Aspect aspect, int amount) {
      int remaining = amount;

      for (AuraNodeBlockEntity node : nearbyNodes(level, center, 8)) {
         if (remaining <= 0) {
            break;
         }

         remaining -= node.consumeEnergizedVis(aspect, remaining);
      }

      return amount - remaining;
   }

   /**
    * Visits relays within 8 blocks in Z/Y/X order, not by distance. It skips the centre and any
    * position already in visited, and passes visited on to each relay's consumeVis. Returns the
    * total taken.
    */
   public static int drainFromNearbyRelays(Level level, BlockPos center, Aspect aspect, int amount, Set<BlockPos> visited) {
      int remaining = amount;

      for (BlockEntity candidate : nearbyLoadedBlockEntities(level, center, 8)) {
         if (remaining <= 0) {
            break;
         }

         BlockPos pos = candidate.getBlockPos();
         if (!pos.equals(center) && !visited.contains(pos) && candidate instanceof VisRelayBlockEntity relay) {
            remaining -= relay.consumeVis(aspect, remaining, visited);
         }
      }

      return amount - remaining;
   }

   /**
    * Seeds the set with the caller's own position, so drainFromNearbyRelays never draws from it.
    */
   public static Set<BlockPos> newVisited(BlockPos pos) {
      Set<BlockPos> visited = new HashSet<>();
      visited.add(pos);
      return visited;
   }

   /**
    * Per-entity relay search state: the dimension of the last scan, the last found relay position
    * (or null), and the game tick before which no new scan runs.
    */
   private static final class RelaySearchCache {
      private ResourceKey<Level> dimension;
      private BlockPos relayPos;
      private long nextSearchTick;
   }
}
