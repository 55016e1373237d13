/*
 * Holds the arcane workbench inventory: a nine-slot crafting grid (0–8), a result slot (9), a wand
 * slot (10) and, on the charged block variant, nine charging slots (11–19). The container methods
 * check slot indices and sync each stored change to clients. The result slot is handled apart: it
 * is never saved, and on the client it survives reloads, so the menu keeps its own computed
 * output. On the charged variant, serverTick rescans nearby aura nodes from time to time and,
 * every fifth tick, moves one unit of vis from a node into each wand in the charging slots.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.menu.ArcaneWorkbenchMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.vis.TCVisHelper;

public class ArcaneWorkbenchBlockEntity extends BlockEntity implements Container, WorldlyContainer, MenuProvider {
    /**
     * CRAFT_END and CHARGE_END are exclusive bounds, so the grid is slots 0 to 8 and the charging
     * slots are 11 to 19.
     */
    public static final int CRAFT_START = 0, CRAFT_END = 9, RESULT_SLOT = 9, WAND_SLOT = 10, CHARGE_START = 11, CHARGE_END = 20, SLOT_COUNT = 20;
    /**
     * Face-accessible slots for the plain workbench: automation reaches only the wand slot.
     */
    private static final int[] AUTOMATION_SLOTS = {WAND_SLOT};
    /**
     * SCAN_RANGE is the half-width of the cube searched for nodes; VIS_UNIT is both the amount
     * moved per charge step and the reserve a normal wand leaves in a node.
     */
    private static final int SCAN_RANGE = 8, VIS_UNIT = 100;
    private final ItemStack[] stacks = new ItemStack[SLOT_COUNT];
    /**
     * nearbyNodes stays null until the first server tick of a charged bench, then caches node
     * positions between rescans.
     */
    private int chargeCounter; @Nullable private List<BlockPos> nearbyNodes;
    /**
     * Filling every slot with EMPTY here means no array entry is ever null.
     */
    public ArcaneWorkbenchBlockEntity(BlockPos pos, BlockState state) { super(TCBlockEntityTypes.ARCANE_WORKBENCH.get(), pos, state); clearContent(); }
    public Component getDisplayName() { return Component.translatable(isUpgraded() ? "container.thaumcraft.charged_arcane_workbench" : "container.thaumcraft.arcane_workbench"); }
    public boolean isUpgraded() { return getBlockState().is(TCBlocks.CHARGED_ARCANE_WORKBENCH.get()); }
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneWorkbenchBlockEntity workbench) {
        if (!workbench.isUpgraded()) return;
        workbench.chargeCounter++;
        // Rescans when no cache exists yet, and again every 100 ticks, so nodes placed or removed
        // nearby are noticed within five seconds.
        if (workbench.nearbyNodes == null || workbench.chargeCounter % 100 == 0) workbench.findNearbyNodes();
        // Charging runs only on ticks divisible by five, and only when at least one node was
        // found.
        if (workbench.chargeCounter % 5 != 0 || workbench.nearbyNodes == null || workbench.nearbyNodes.isEmpty()) return;
        boolean changed = false;
        // Each charging slot gets at most one transfer per pass; the |= keeps changed true once
        // any wand took vis.
        for (int i = CHARGE_START; i < SLOT_COUNT; i++) changed |= workbench.chargeOneVis(workbench.stacks[i]);
        if (changed) workbench.setChangedAndSync();
    }
    /**
     * Rebuilds the cache by checking each position in a 17×17×17 cube (8 blocks each way) and
     * skipping unloaded chunks. With no level the list is left empty, which blocks charging until
     * the next rescan.
     */
    private void findNearbyNodes() {
        nearbyNodes = new ArrayList<>(); if (level == null) return;
        for (int x = -SCAN_RANGE; x <= SCAN_RANGE; x++) for (int y = -SCAN_RANGE; y <= SCAN_RANGE; y++) for (int z = -SCAN_RANGE; z <= SCAN_RANGE; z++) {
            var candidate = worldPosition.offset(x, y, z);
            if (level.hasChunkAt(candidate) && level.getBlockEntity(candidate) instanceof AuraNodeBlockEntity) nearbyNodes.add(candidate.immutable());
        }
    }
    /**
     * Moves one VIS_UNIT for the first aspect, on the first usable node, for which the node holds
     * at least min + VIS_UNIT. Example: a normal wand has min 100, so a node needs at least 200 of
     * an aspect before that wand draws from it, while a cheap wand has min 0 and needs only 100.
     * Empty slots, non-wands and staffs return false.
     */
    private boolean chargeOneVis(ItemStack stack) {
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) || TCVisHelper.isStaff(stack)) return false;
        int min = TCVisHelper.isCheapWand(stack, wand.variant()) ? 0 : VIS_UNIT;
        for (BlockPos nodePos : nearbyNodes) {
            // Cached positions may no longer hold a node; those, and energized nodes, are skipped.
            if (!(level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node) || node.isEnergized()) continue;
            for (Aspect aspect : TCVisHelper.wandAspectsWithRoom(stack, wand.variant())) {
                if (node.getVis(aspect) >= min + VIS_UNIT) {
                    wand.addRealVis(stack, aspect, VIS_UNIT, true);
                    node.takeVis(aspect, VIS_UNIT, min); return true;
                }
            }
        }
        return false;
    }
    @Nullable public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) { return new ArcaneWorkbenchMenu(containerId, playerInventory, this); }
    public int getContainerSize() { return SLOT_COUNT; }
    /**
     * The result slot does not count, matching how saving skips it.
     */
    public boolean isEmpty() { for (int i = 0; i < SLOT_COUNT; i++) if (i != RESULT_SLOT && !stacks[i].isEmpty()) return false; return true; }
    public ItemStack getItem(int slot) { return valid(slot) ? stacks[slot] : ItemStack.EMPTY; }
    public ItemStack removeItem(int slot, int amount) {
        if (!valid(slot) || amount <= 0) return ItemStack.EMPTY;
        ItemStack source = stacks[slot]; if (source.isEmpty()) return ItemStack.EMPTY;
        // split takes up to amount from the source; a drained source is swapped for EMPTY before
        // syncing.
        ItemStack removed = source.split(amount); if (source.isEmpty()) stacks[slot] = ItemStack.EMPTY; setChangedAndSync(); return removed;
    }
    /**
     * Empties the slot without marking the entity changed or sending an update.
     */
    public ItemStack removeItemNoUpdate(int slot) { if (!valid(slot)) return ItemStack.EMPTY; ItemStack old = stacks[slot]; stacks[slot] = ItemStack.EMPTY; return old; }
    public void setItem(int slot, ItemStack stack) {
        // Stores a copy capped at getMaxStackSize, so later edits to the caller's stack do not
        // reach the inventory.
        if (!valid(slot)) return; ItemStack copy = stack.copyWithCount(Math.min(stack.getCount(), getMaxStackSize())); stacks[slot] = copy;
        // The result slot is only marked changed, not synced, because saved and synced data never
        // include it.
        if (slot == RESULT_SLOT) setChanged(); else setChangedAndSync();
    }
    /**
     * Writes the result directly, without marking changed or syncing.
     */
    public void setResult(ItemStack stack) { stacks[RESULT_SLOT] = stack.copy(); }
    /**
     * Usable only while this entity is still at its position and the player is within 8 blocks (64
     * is 8 squared).
     */
    public boolean stillValid(Player player) { return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getCenter()) <= 64.0; }
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == RESULT_SLOT) return false; if (slot == WAND_SLOT) return isValidWand(stack);
        // Charging slots take wands only on the charged variant; isValidWand refuses staffs in
        // every slot.
        if (slot >= CHARGE_START && slot < SLOT_COUNT) return isUpgraded() && isValidWand(stack);
        return slot >= CRAFT_START && slot < CRAFT_END;
    }
    public static boolean isValidWand(ItemStack stack) { return stack.getItem() instanceof TCFunctionalItems.WandCastingItem && !TCVisHelper.isStaff(stack); }
    /**
     * The side is ignored: a charged bench exposes the wand slot and all nine charging slots to
     * every face.
     */
    public int[] getSlotsForFace(Direction side) { if (!isUpgraded()) return AUTOMATION_SLOTS; return new int[]{WAND_SLOT,11,12,13,14,15,16,17,18,19}; }
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return (slot == WAND_SLOT || (isUpgraded() && slot >= CHARGE_START && slot < SLOT_COUNT)) && isValidWand(stack); }
    /**
     * Extraction does not inspect the stack, so anything in these slots can be pulled out.
     */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == WAND_SLOT || (isUpgraded() && slot >= CHARGE_START && slot < SLOT_COUNT); }
    public void clearContent() { for (int i = 0; i < SLOT_COUNT; i++) stacks[i] = ItemStack.EMPTY; setChangedAndSync(); }
    private static boolean valid(int slot) { return slot >= 0 && slot < SLOT_COUNT; }
    /**
     * Only the server pushes block updates; getUpdateTag then sends the full slot contents to
     * clients.
     */
    public void setChangedAndSync() { setChanged(); if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // On the client the current result is copied before the reset and put back afterward,
        // because saved data never holds slot 9; on the server it ends up EMPTY.
        super.loadAdditional(tag, registries); ItemStack clientResult = level != null && level.isClientSide ? stacks[RESULT_SLOT].copy() : ItemStack.EMPTY;
        for (int i = 0; i < SLOT_COUNT; i++) stacks[i] = ItemStack.EMPTY;
        // A missing key leaves the slot EMPTY, since saving drops empty slots.
        for (int i = 0; i < SLOT_COUNT; i++) if (i != RESULT_SLOT && tag.contains("Slot" + i)) stacks[i] = InfusionStackCodec.load(tag.getCompound("Slot" + i), registries); stacks[RESULT_SLOT] = clientResult;
    }
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes each non-empty slot except the result under keys Slot0 to Slot19, with Slot9
        // never written.
        super.saveAdditional(tag, registries); for (int i = 0; i < SLOT_COUNT; i++) if (i != RESULT_SLOT && !stacks[i].isEmpty()) tag.put("Slot" + i, InfusionStackCodec.save(stacks[i], registries));
    }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
