/*
 * Runs a one-slot table that adds one level to an enchantment of its item, then marks that
 * enchantment on the item so it is skipped next time. A wand click starts the run, and serverTick
 * then tries every 20 ticks to drain one Magic essentia from within 8 blocks, counting each
 * success as a step. From step 16 it strips the nearest live player's experience and deals 8 magic
 * damage. Once step 32 is reached with that done, it applies the level and resets, and taking the
 * item out or running out of targets also ends the run.
 */
package tb.common.blockentity;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.IWandable;
import thaumcraft.common.essentia.EssentiaHandler;

/**
 * The overchanting table raises one enchantment of the item on it a level past its normal cap.
 * Started with a wand, it draws 32 Praecantatio one unit per step from nearby jars; at step 16 it
 * takes every experience level of the nearest player and hurts them; after step 32 the item gets
 * its extra level and a marker that stops the same enchantment being overchanted again.
 */
public class OverchanterBlockEntity extends BlockEntity implements Container, IWandable {
    /**
     * Custom-data key for the list of overchanted enchantment ids that overchant writes.
     */
    private static final String MARKERS = "overchantMarkers";
    /**
     * Custom-data key of the older int-array marker, which is only read here, never written.
     */
    private static final String LEGACY_MARKERS = "overchants";
    private static final int STEP_TICKS = 20;
    private static final int XP_STEP = 16;
    /**
     * Steps needed before the level is added; with essentia always available that is 32 × 20 = 640
     * ticks after the start.
     */
    private static final int LAST_STEP = 32;
    /**
     * Search radius passed to EssentiaHandler.drainEssentia.
     */
    private static final int ESSENTIA_RANGE = 8;
    /** The numeric enchantment ids old saves use for the legacy marker. */
    private static final Map<Integer, ResourceKey<Enchantment>> LEGACY_IDS = Map.ofEntries(
            Map.entry(0, Enchantments.PROTECTION), Map.entry(1, Enchantments.FIRE_PROTECTION),
            Map.entry(2, Enchantments.FEATHER_FALLING), Map.entry(3, Enchantments.BLAST_PROTECTION),
            Map.entry(4, Enchantments.PROJECTILE_PROTECTION), Map.entry(5, Enchantments.RESPIRATION),
            Map.entry(6, Enchantments.AQUA_AFFINITY), Map.entry(7, Enchantments.THORNS),
            Map.entry(16, Enchantments.SHARPNESS), Map.entry(17, Enchantments.SMITE),
            Map.entry(18, Enchantments.BANE_OF_ARTHROPODS), Map.entry(19, Enchantments.KNOCKBACK),
            Map.entry(20, Enchantments.FIRE_ASPECT), Map.entry(21, Enchantments.LOOTING),
            Map.entry(32, Enchantments.EFFICIENCY), Map.entry(33, Enchantments.SILK_TOUCH),
            Map.entry(34, Enchantments.UNBREAKING), Map.entry(35, Enchantments.FORTUNE),
            Map.entry(48, Enchantments.POWER), Map.entry(49, Enchantments.PUNCH),
            Map.entry(50, Enchantments.FLAME), Map.entry(51, Enchantments.INFINITY),
            Map.entry(61, Enchantments.LUCK_OF_THE_SEA), Map.entry(62, Enchantments.LURE));

    private ItemStack item = ItemStack.EMPTY;
    private int enchantingTime;
    private boolean xpAbsorbed;
    private boolean enchantingStarted;
    /**
     * Ticks since the run started; it is not saved, so after a reload the next step comes a full
     * 20 ticks later.
     */
    private int ticks;

    public OverchanterBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.OVERCHANTER.get(), pos, state);
    }

    public int enchantingTime() {
        return this.enchantingTime;
    }

    public boolean xpAbsorbed() {
        return this.xpAbsorbed;
    }

    public boolean enchantingStarted() {
        return this.enchantingStarted;
    }

    /** The enchantments already overchanted on the stack, reading the legacy numeric marker too. */
    public static Set<ResourceLocation> overchantMarkers(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        Set<ResourceLocation> markers = new LinkedHashSet<>();
        // Entries that do not parse as resource locations are skipped.
        for (Tag entry : tag.getList(MARKERS, Tag.TAG_STRING)) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getAsString());
            if (id != null) {
                markers.add(id);
            }
        }
        // Old numbers are mapped through LEGACY_IDS, so 16 becomes the key of
        // Enchantments.SHARPNESS; a number missing from the map is ignored, and the set holds only
        // one copy of an id that both markers name.
        for (int legacy : tag.getIntArray(LEGACY_MARKERS)) {
            ResourceKey<Enchantment> key = LEGACY_IDS.get(legacy);
            if (key != null) {
                markers.add(key.location());
            }
        }
        return markers;
    }

    /** The first enchantment on the item that has not been overchanted yet, or null. */
    private Holder<Enchantment> target() {
        Set<ResourceLocation> markers = overchantMarkers(this.item);
        for (Holder<Enchantment> enchantment : EnchantmentHelper.getEnchantmentsForCrafting(this.item).keySet()) {
            // Enchantments without a registry key are skipped, since their id cannot be checked
            // against the markers or written to them.
            if (enchantment.unwrapKey().map(key -> !markers.contains(key.location())).orElse(false)) {
                return enchantment;
            }
        }
        return null;
    }

    public boolean canStartEnchanting() {
        return !this.enchantingStarted && !this.item.isEmpty() && target() != null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, OverchanterBlockEntity table) {
        if (!table.enchantingStarted) {
            return;
        }
        // Removing the item, or marking its last enchantment, ends the run and clears progress.
        if (table.item.isEmpty() || table.target() == null) {
            table.reset();
            return;
        }
        // ticks rises on every tick of a started run, so a failed drain simply waits for the next
        // multiple of 20; only a successful drain advances the step.
        if (++table.ticks % STEP_TICKS != 0 || !EssentiaHandler.drainEssentia(table, Aspect.MAGIC, null, ESSENTIA_RANGE)) {
            return;
        }
        table.enchantingTime++;
        // The >= lets later steps keep looking when no player is near at step 16, until one is
        // found.
        if (table.enchantingTime >= XP_STEP && !table.xpAbsorbed) {
            // Picks the living player closest to the block's centre, inside the block's box grown
            // by 8 in every direction.
            Player player = level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(8.0D), Player::isAlive).stream()
                    .min(java.util.Comparator.comparingDouble(p -> p.distanceToSqr(pos.getCenter()))).orElse(null);
            if (player != null) {
                // Removing exactly the current level count brings the level to 0; progress and
                // total experience are cleared separately.
                player.giveExperienceLevels(-player.experienceLevel);
                player.experienceProgress = 0.0F;
                player.totalExperience = 0;
                player.hurt(level.damageSources().magic(), 8.0F);
                table.xpAbsorbed = true;
            }
        }
        // Without absorbed experience the run keeps draining essentia past step 32 and finishes
        // only after a player has been caught.
        if (table.enchantingTime >= LAST_STEP && table.xpAbsorbed) {
            table.overchant();
            table.reset();
        }
        // Saves and syncs after every successful step so clients see enchantingTime and the flags
        // change.
        table.setChanged();
        level.sendBlockUpdated(pos, state, state, 3);
    }

    private void overchant() {
        // serverTick has just checked that a target exists, so this holder is non-null and has a
        // key.
        Holder<Enchantment> enchantment = target();
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(this.item));
        // getLevel returns the current level, so Sharpness 5 becomes Sharpness 6.
        enchantments.set(enchantment, enchantments.getLevel(enchantment) + 1);
        EnchantmentHelper.setEnchantments(this.item, enchantments.toImmutable());
        ResourceLocation id = enchantment.unwrapKey().orElseThrow().location();
        // Appends the id to the marker list, creating the list when absent, so target picks a
        // different enchantment on the next run.
        CustomData.update(DataComponents.CUSTOM_DATA, this.item, tag -> {
            ListTag markers = tag.getList(MARKERS, Tag.TAG_STRING);
            markers.add(StringTag.valueOf(id.toString()));
            tag.put(MARKERS, markers);
        });
    }

    /**
     * Clears progress but leaves the item in place.
     */
    private void reset() {
        this.enchantingStarted = false;
        this.xpAbsorbed = false;
        this.enchantingTime = 0;
        this.ticks = 0;
        setChanged();
    }

    @Override
    public InteractionResult onWandRightClick(Level world, ItemStack wandstack, Player player, BlockPos pos, Direction side) {
        // Returns PASS when a run is already going, the slot is empty, or every enchantment is
        // marked.
        if (!canStartEnchanting()) {
            return InteractionResult.PASS;
        }
        this.enchantingStarted = true;
        this.enchantingTime = 0;
        this.ticks = 0;
        setChanged();
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack onWandRightClick(Level world, ItemStack wandstack, Player player) {
        return wandstack;
    }

    @Override
    public void onUsingWandTick(ItemStack wandstack, Player player, int count) {
    }

    @Override
    public void onWandStoppedUsing(ItemStack wandstack, Level world, Player player, int count) {
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return this.item.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? this.item : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Taking the item out cancels any run in progress through reset.
        if (slot != 0 || this.item.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = this.item.split(amount);
        reset();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Empties the slot without resetting; the next serverTick sees the empty slot and resets
        // the run.
        ItemStack taken = getItem(slot);
        if (slot == 0) {
            this.item = ItemStack.EMPTY;
        }
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            this.item = stack;
            setChanged();
        }
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only enchanted stacks may be inserted, because an item with no enchantments has no
        // target.
        return slot == 0 && stack.isEnchanted();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        this.item = ItemStack.EMPTY;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.enchantingTime = tag.getInt("enchTime");
        this.xpAbsorbed = tag.getBoolean("xpAbsorbed");
        this.enchantingStarted = tag.getBoolean("enchStarted");
        // An empty itm compound, which saveAdditional writes for an empty slot, parses back to an
        // empty stack.
        this.item = ItemStack.parseOptional(registries, tag.getCompound("itm"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("enchTime", this.enchantingTime);
        tag.putBoolean("xpAbsorbed", this.xpAbsorbed);
        tag.putBoolean("enchStarted", this.enchantingStarted);
        tag.put("itm", this.item.isEmpty() ? new CompoundTag() : this.item.save(registries));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Includes the item, so clients receive what is on the table.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
