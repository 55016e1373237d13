/*
 * Runs an enchanting table that puts chosen enchantments on the tool in slot 0 by drawing primal
 * vis from the wand in slot 1. The player cycles a level per enchantment entry, which sets
 * per-primal totals; start then sets the working flag, and each server tick moves one primal
 * counter one step toward its total until finish enchants the tool. The selected levels, the six
 * current and total counters and the working flag are shared by the tick, the selection methods,
 * NBT save and load, and the menu through a ContainerData view. Every state change is saved and
 * pushed to clients as a block update.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.wands.WandCap;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.vis.TCVisHelper;

import thaumic.tinkerer.common.enchantment.OsmoticEnchantments;
import thaumic.tinkerer.common.menu.OsmoticEnchanterMenu;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class OsmoticEnchanterBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
   /**
    * ContainerData layout: indexes 0 to 255 are selected levels, 256 the working flag, 257 to 262
    * current progress, 263 to 268 totals and 269 the pillar flag, 270 slots in all.
    */
   public static final int DATA_WORKING = 256;
   public static final int DATA_CURRENT_START = 257;
   public static final int DATA_TOTAL_START = 263;
   public static final int DATA_PILLARS = 269;
   public static final int DATA_SIZE = 270;
   private static final int[] NO_SLOTS = new int[0];
   private final NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
   /**
    * Indexed by position in entries(); 0 means the entry is not selected, otherwise it holds the
    * chosen enchantment level.
    */
   private final int[] selectedLevels = new int[256];
   /**
    * Both counter arrays follow the order of OsmoticEnchantments.PRIMALS: current is vis drawn so
    * far, total is vis needed for all selections.
    */
   private final int[] current = new int[6];
   private final int[] total = new int[6];
   private boolean working;
   private final ContainerData data = new ContainerData() {
      // Maps a flat menu index onto the backing arrays, for example 260 reads current[3] and 265
      // reads total[2]; index 269 runs a fresh pillar scan on each read instead of reading a
      // stored value, and unknown indexes read as 0.
      public int get(int index) {
         if (index < OsmoticEnchanterBlockEntity.this.selectedLevels.length) {
            return OsmoticEnchanterBlockEntity.this.selectedLevels[index];
         } else if (index == 256) {
            return OsmoticEnchanterBlockEntity.this.working ? 1 : 0;
         } else if (index >= 257 && index < 263) {
            return OsmoticEnchanterBlockEntity.this.current[index - 257];
         } else if (index >= 263 && index < 269) {
            return OsmoticEnchanterBlockEntity.this.total[index - 263];
         } else {
            return index == 269 ? (OsmoticEnchanterBlockEntity.this.hasPillars() ? 1 : 0) : 0;
         }
      }

      // Writes mirror get, but index 269 and anything past it are ignored because the pillar flag
      // comes from the world.
      public void set(int index, int value) {
         if (index < OsmoticEnchanterBlockEntity.this.selectedLevels.length) {
            OsmoticEnchanterBlockEntity.this.selectedLevels[index] = value;
         } else if (index == 256) {
            OsmoticEnchanterBlockEntity.this.working = value != 0;
         } else if (index >= 257 && index < 263) {
            OsmoticEnchanterBlockEntity.this.current[index - 257] = value;
         } else if (index >= 263 && index < 269) {
            OsmoticEnchanterBlockEntity.this.total[index - 263] = value;
         }

      }

      // Kept equal to DATA_SIZE so the menu syncs every index that get maps.
      public int getCount() {
         return 270;
      }
   };

   public OsmoticEnchanterBlockEntity(BlockPos pos, BlockState state) {
      super(TTBlockEntityTypes.OSMOTIC_ENCHANTER.get(), pos, state);
   }

   public ContainerData dataAccess() {
      return this.data;
   }

   /**
    * Does nothing unless working; pillars are rescanned each tick, so an emptied tool slot or
    * fewer than six pillars cancels the job. When every counter has reached its total the tool is
    * enchanted; otherwise at most one primal advances by one per tick, and if the wand is invalid
    * or cannot pay for any short primal the tick returns without change and the job waits.
    */
   public static void serverTick(Level level, BlockPos pos, BlockState state, OsmoticEnchanterBlockEntity enchanter) {
      if (!enchanter.working) {
         ;
      } else {
         List<BlockPos> pillars = enchanter.findPillarTops();
         if (!enchanter.items.getFirst().isEmpty() && pillars.size() >= 6) {
            int missing = enchanter.firstMissingPrimal();
            if (missing < 0) {
               enchanter.finish();
            } else {
               ItemStack wandStack = enchanter.items.get(1);
               if (wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem) {
                  TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem)wandStack.getItem();
                  if (validWand(wandStack)) {
                     // Collects only primals that still fall short of their total and whose
                     // adjusted cost the wand can cover right now.
                     List<Integer> available = new ArrayList();

                     for(int index = 0; index < 6; ++index) {
                        if (enchanter.current[index] < enchanter.total[index]) {
                           Aspect aspect = OsmoticEnchantments.PRIMALS.get(index);
                           int cost = wand.adjustedVisCost(wandStack, null, aspect, 100, true);
                           if (wand.getVis(wandStack, aspect) >= cost) {
                              available.add(index);
                           }
                        }
                     }

                     if (available.isEmpty()) {
                        return;
                     }

                     // Picks one candidate at random, so with candidates [0, 3] nextInt(2) chooses
                     // between primal 0 and primal 3 with equal chance.
                     int index = available.get(level.random.nextInt(available.size()));
                     Aspect aspect = OsmoticEnchantments.PRIMALS.get(index);
                     int cost = wand.adjustedVisCost(wandStack, null, aspect, 100, true);
                     // Deducts the cost from the wand by storing its reduced vis, then records one
                     // step of progress for that primal.
                     wand.storeVis(wandStack, aspect, wand.getVis(wandStack, aspect) - cost);
                     enchanter.current[index]++;
                     if (level instanceof ServerLevel) {
                        ServerLevel server = (ServerLevel)level;
                        // Effects fire on about half of the successful ticks, and the sound on one
                        // in five of those.
                        if (level.random.nextBoolean()) {
                           BlockPos pillar = pillars.get(level.random.nextInt(pillars.size()));
                           LegacyNetworkEffects.blockSparkle(server, pillar, aspect.color(), 15);
                           LegacyNetworkEffects.blockSparkle(server, pos, aspect.color(), 15);
                           if (level.random.nextInt(5) == 0) {
                              level.playSound((Player)null, pillar, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "brain")), SoundSource.BLOCKS, 0.5F, 1.0F);
                           }
                        }
                     }

                     enchanter.setChangedAndSync();
                  }
               }
            }
         } else {
            enchanter.cancel();
         }
      }
   }

   public boolean cycleSelection(int index) {
      // Passes a null player, so unlocking then depends on how Entry.unlocked treats null.
      return this.cycleSelection(index, (Player)null);
   }

   /**
    * Advances an entry's level 0, 1, up to the enchantment's max, then back to 0; with max 3 a
    * level of 3 wraps to 0. It refuses while working, without a level, with an empty tool or a
    * locked or out-of-range index; if the enchantment cannot go on the tool the entry is reset to
    * 0 and synced, and false is returned.
    */
   public boolean cycleSelection(int index, @Nullable Player player) {
      if (!this.working && this.level != null && index >= 0 && !this.items.getFirst().isEmpty()) {
         List<OsmoticEnchantments.Entry> entries = this.entries();
         if (index < entries.size() && entries.get(index).unlocked(player)) {
            Registry<Enchantment> registry = this.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> target = registry.getHolderOrThrow(entries.get(index).key());
            if (!this.canSelect(target, index, player)) {
               this.selectedLevels[index] = 0;
               this.setChangedAndSync();
               return false;
            } else {
               this.selectedLevels[index] = this.selectedLevels[index] >= target.value().getMaxLevel() ? 0 : this.selectedLevels[index] + 1;
               // A level that clashes with another selected entry is dropped back to 0 before
               // totals are recomputed.
               if (this.selectedLevels[index] > 0 && !this.compatibleWithSelections(target, index)) {
                  this.selectedLevels[index] = 0;
               }

               this.recalculateTotal();
               this.setChangedAndSync();
               return true;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean start() {
      return this.start((Player)null);
   }

   /**
    * Besides the slot, wand and pillar checks, every selected entry is checked again against the
    * current tool and player, so one bad selection rejects the whole start; at least one selection
    * is required.
    */
   public boolean start(@Nullable Player player) {
      if (this.working || this.level == null || this.items.getFirst().isEmpty() || !validWand(this.items.get(1)) || !this.hasPillars()) {
         return false;
      } else {
         List<OsmoticEnchantments.Entry> entries = this.entries();
         boolean selected = false;
         Registry<Enchantment> registry = this.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);

         for(int index = 0; index < entries.size(); ++index) {
            if (this.selectedLevels[index] > 0) {
               selected = true;
               Holder<Enchantment> target = registry.getHolderOrThrow(entries.get(index).key());
               if (!entries.get(index).unlocked(player) || !this.canSelect(target, index, player)) {
                  return false;
               }
            }
         }

         if (!selected) {
            return false;
         } else {
            // Totals are rebuilt and progress zeroed before working is set, so the first tick
            // measures against fresh counters.
            this.recalculateTotal();
            Arrays.fill(this.current, 0);
            this.working = true;
            this.setChangedAndSync();
            return true;
         }
      }
   }

   /**
    * True only if the entry is unlocked, OsmoticEnchantments.canApply allows it on the tool, no
    * enchantment already on the tool is the same as the target or incompatible with it, and it
    * fits the other selections.
    */
   private boolean canSelect(Holder<Enchantment> target, int index, @Nullable Player player) {
      ItemStack tool = this.items.getFirst();
      if (!this.entries().get(index).unlocked(player)) {
         return false;
      } else if (!OsmoticEnchantments.canApply(this.entries().get(index), target.value(), tool)) {
         return false;
      } else {
         Iterator presentIterator = EnchantmentHelper.getEnchantmentsForCrafting(tool).keySet().iterator();

         Holder present;
         do {
            if (!presentIterator.hasNext()) {
               return this.compatibleWithSelections(target, index);
            }

            present = (Holder)presentIterator.next();
         } while(!present.equals(target) && Enchantment.areCompatible(target, present));

         return false;
      }
   }

   /**
    * Checks the target against every other selected entry, skipping the one at except so an entry
    * is not compared with itself; without a level it reports incompatible.
    */
   private boolean compatibleWithSelections(Holder<Enchantment> target, int except) {
      if (this.level == null) {
         return false;
      } else {
         Registry<Enchantment> registry = this.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
         List<OsmoticEnchantments.Entry> entries = this.entries();

         for(int i = 0; i < entries.size(); ++i) {
            if (i != except && this.selectedLevels[i] > 0) {
               Holder<Enchantment> other = registry.getHolderOrThrow(entries.get(i).key());
               if (!Enchantment.areCompatible(target, other)) {
                  return false;
               }
            }
         }

         return true;
      }
   }

   /**
    * Sums each selected entry's cost at its chosen level per primal; if two selections cost 2 and
    * 3 of the first primal, total[0] becomes 5.
    */
   private void recalculateTotal() {
      Arrays.fill(this.total, 0);
      List<OsmoticEnchantments.Entry> entries = this.entries();

      for(int i = 0; i < entries.size(); ++i) {
         if (this.selectedLevels[i] > 0) {
            AspectList cost = OsmoticEnchantments.cost(entries.get(i), this.selectedLevels[i]);

            for(int p = 0; p < 6; ++p) {
               this.total[p] += cost.amount(OsmoticEnchantments.PRIMALS.get(p));
            }
         }
      }

   }

   /**
    * Returns the first primal index still short of its total, or -1 once all are met, which also
    * holds when every total is 0.
    */
   private int firstMissingPrimal() {
      for(int i = 0; i < 6; ++i) {
         if (this.current[i] < this.total[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Applies each selected level to the tool, then clears selections, progress and totals and
    * drops the working flag, since the vis has already been taken from the wand tick by tick.
    */
   private void finish() {
      if (this.level != null) {
         Registry<Enchantment> registry = this.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
         ItemStack tool = this.items.getFirst();
         List<OsmoticEnchantments.Entry> entries = this.entries();

         for(int i = 0; i < entries.size(); ++i) {
            if (this.selectedLevels[i] > 0) {
               tool.enchant(registry.getHolderOrThrow(entries.get(i).key()), this.selectedLevels[i]);
            }
         }

         Arrays.fill(this.selectedLevels, 0);
         Arrays.fill(this.current, 0);
         Arrays.fill(this.total, 0);
         this.working = false;
         this.level.playSound((Player)null, this.worldPosition, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wand")), SoundSource.BLOCKS, 1.0F, 1.0F);
         this.setChangedAndSync();
      }
   }

   /**
    * Resets only progress and the flag; selections and totals stay, and vis already drawn is not
    * returned.
    */
   private void cancel() {
      this.working = false;
      Arrays.fill(this.current, 0);
      this.setChangedAndSync();
   }

   public boolean hasPillars() {
      return this.findPillarTops().size() >= 6;
   }

   /**
    * Scans every column within 4 blocks on x and z, starting at the enchanter's own height. In
    * each column it counts consecutive obsidian totems upward, and the first other block ends the
    * column; that block is a pillar top when at least two totems lie below it and it is nitor.
    * Totems at dy 0 to 2 with nitor at dy 3 give a top at the enchanter's Y plus 3.
    */
   public List<BlockPos> findPillarTops() {
      if (this.level == null) {
         return List.of();
      } else {
         List<BlockPos> result = new ArrayList(6);

         for(int x = this.worldPosition.getX() - 4; x <= this.worldPosition.getX() + 4; ++x) {
            for(int z = this.worldPosition.getZ() - 4; z <= this.worldPosition.getZ() + 4; ++z) {
               int totems = 0;

               // A pillar is a column of at least two obsidian totems topped by nitor.
               for(int dy = 0; dy <= 12; ++dy) {
                  BlockPos scan = new BlockPos(x, this.worldPosition.getY() + dy, z);
                  BlockState scanState = this.level.getBlockState(scan);
                  // The cap of 12 totems lets the block at dy 12 be checked as a top instead of
                  // counted.
                  if (totems < 12 && scanState.is(TCBlocks.OBSIDIAN_TOTEM.get())) {
                     ++totems;
                  } else {
                     if (totems >= 2 && scanState.is(TCBlocks.NITOR.get())) {
                        result.add(scan.immutable());
                     }
                     break;
                  }
               }

               // Stops as soon as six tops are found, so the list never grows beyond the six the
               // tick needs.
               if (result.size() >= 6) {
                  return result;
               }
            }
         }

         return result;
      }
   }

   /**
    * Accepts only non-staff casting wands whose cap is known and has a base cost modifier of at
    * most 1.0; any other item is rejected.
    */
   public static boolean validWand(ItemStack stack) {
      if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem) {
         TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem)stack.getItem();
         if (wand.isStaff(stack)) {
            return false;
         } else {
            WandCap cap = WandCap.get(TCVisHelper.getWandCap(stack, wand.variant()));
            return cap != null && cap.getBaseCostModifier() <= 1.0F;
         }
      } else {
         return false;
      }
   }

   private List<OsmoticEnchantments.Entry> entries() {
      // Falls back to the static entry list when there is no level; selection indexes are
      // positions in whichever list is returned.
      return this.level == null ? OsmoticEnchantments.ENTRIES : OsmoticEnchantments.entries(this.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT));
   }

   public Component getDisplayName() {
      return Component.translatable("container.thaumic_tinkerer.osmotic_enchanter");
   }

   @Nullable
   public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
      // The menu gets the live data view, so it reads selections, progress and the pillar flag
      // straight from this block entity.
      return new OsmoticEnchanterMenu(id, inventory, this, this.data);
   }

   public int getContainerSize() {
      return 2;
   }

   public boolean isEmpty() {
      return this.items.get(0).isEmpty() && this.items.get(1).isEmpty();
   }

   public ItemStack getItem(int slot) {
      return slot >= 0 && slot < 2 ? this.items.get(slot) : ItemStack.EMPTY;
   }

   /**
    * Taking the tool always cancels and clears selections; taking the wand while working leaves
    * the job running and the tick then waits, while taking anything when idle just resets
    * progress.
    */
   public ItemStack removeItem(int slot, int amount) {
      ItemStack result = ContainerHelper.removeItem(this.items, slot, amount);
      if (!result.isEmpty()) {
         if (slot == 0 || !this.working) {
            this.cancel();
         }

         if (slot == 0) {
            Arrays.fill(this.selectedLevels, 0);
         }

         this.setChangedAndSync();
      }

      return result;
   }

   public ItemStack removeItemNoUpdate(int slot) {
      // Removes the stack without cancelling or syncing, unlike removeItem.
      return slot >= 0 && slot < 2 ? ContainerHelper.takeItem(this.items, slot) : ItemStack.EMPTY;
   }

   /**
    * Stores a one-item copy of the stack and applies the same reset rules as removeItem.
    */
   public void setItem(int slot, ItemStack stack) {
      if (slot >= 0 && slot < 2) {
         this.items.set(slot, stack.copyWithCount(1));
         if (slot == 0 || !this.working) {
            this.cancel();
         }

         if (slot == 0) {
            Arrays.fill(this.selectedLevels, 0);
         }

         this.setChangedAndSync();
      }
   }

   public boolean canPlaceItem(int slot, ItemStack stack) {
      // Slot 0 needs a level and a stack that supports any known enchantment; slot 1 needs a valid
      // wand; other slots reject everything.
      return slot == 0 && this.level != null ? OsmoticEnchantments.supportsAny(stack, this.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)) : slot == 1 && validWand(stack);
   }

   public boolean stillValid(Player player) {
      // The limit 64.0 is a squared distance, so the player must stay within 8 blocks of the
      // block's centre.
      return this.level != null && this.level.getBlockEntity(this.worldPosition) == this && player.distanceToSqr(this.worldPosition.getCenter()) <= 64.0;
   }

   public void clearContent() {
      // Empties both slots and stops progress, but leaves selections and totals in place.
      this.items.clear();
      this.cancel();
   }

   /**
    * No face exposes any slot, so hoppers and other automation cannot insert or extract.
    */
   public int[] getSlotsForFace(Direction side) {
      return NO_SLOTS;
   }

   public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
      return false;
   }

   public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
      return false;
   }

   /**
    * Marks the chunk for saving and, on the server only, sends a block update so clients receive
    * the new state through the update packet.
    */
   private void setChangedAndSync() {
      this.setChanged();
      if (this.level != null && !this.level.isClientSide) {
         this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
      }

   }

   protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
      // Items are cleared first so slots absent from the tag load as empty; each array is copied
      // only up to the shorter length, so a saved Current of length 4 leaves current[4] and
      // current[5] as they were.
      super.loadAdditional(tag, registries);
      this.items.clear();
      ContainerHelper.loadAllItems(tag, this.items, registries);
      int[] levels = tag.getIntArray("Selected");
      System.arraycopy(levels, 0, this.selectedLevels, 0, Math.min(levels.length, this.selectedLevels.length));
      int[] savedCurrent = tag.getIntArray("Current");
      System.arraycopy(savedCurrent, 0, this.current, 0, Math.min(6, savedCurrent.length));
      int[] savedTotal = tag.getIntArray("Total");
      System.arraycopy(savedTotal, 0, this.total, 0, Math.min(6, savedTotal.length));
      this.working = tag.getBoolean("Working");
   }

   /**
    * The tag keys written here must match the ones loadAdditional reads.
    */
   protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
      super.saveAdditional(tag, registries);
      ContainerHelper.saveAllItems(tag, this.items, registries);
      tag.putIntArray("Selected", this.selectedLevels);
      tag.putIntArray("Current", this.current);
      tag.putIntArray("Total", this.total);
      tag.putBoolean("Working", this.working);
   }

   public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
      // The full saved state goes to clients, so they see selections, progress and the working
      // flag as well as the items.
      return this.saveWithoutMetadata(registries);
   }

   @Nullable
   public Packet<ClientGamePacketListener> getUpdatePacket() {
      return ClientboundBlockEntityDataPacket.create(this);
   }
}
