/*
 * A one-slot table that upgrades a focus. startCraft checks the chosen upgrade, takes the player's
 * experience levels and sets a primal vis cost. serverTick then drains that cost from nearby nodes
 * and relays in batches, and finish applies or drops the upgrade and resets the state. size works
 * both as the in-progress flag and as the craft's starting total, while upgrade and rank hold the
 * selection and remaining holds what is still owed. The ContainerData view exposes these fields to
 * FocalManipulatorMenu, and each change is saved and pushed to clients through sync.
 */
package thaumcraft.common.blockentities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.menu.FocalManipulatorMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.vis.TCVisHelper;

public final class FocalManipulatorBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    private static final int[] SLOT = {0};
    private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * Vis still owed for the current craft. remaining() gives out a copy, so callers cannot change
     * it.
     */
    private AspectList remaining = new AspectList();
    /**
     * Total cost when the craft started, and 0 when idle. Every tick check and startCraft treat
     * size > 0 as a craft in progress.
     */
    private int size;
    /**
     * Id of the chosen upgrade, or -1 when idle.
     */
    private int upgrade = -1;
    /**
     * Rank the upgrade will apply at, or -1 when idle.
     */
    private int rank = -1;
    /**
     * Saved with the block, so the every-fifth-tick rhythm continues across reloads.
     */
    private int ticks;
    /**
     * Menu sync view with nine ints: 0 is size, 1 is upgrade, 2 is rank, and 3 to 8 are the
     * amounts owed for the first six entries of Aspect.primals(). Any other index reads 0 and
     * writes are ignored.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            if (index == 0) return size;
            if (index == 1) return upgrade;
            if (index == 2) return rank;
            if (index >= 3 && index < 9) return remaining.amount(Aspect.primals().get(index - 3));
            return 0;
        }
        @Override public void set(int index, int value) {
            if (index == 0) size = value;
            else if (index == 1) upgrade = value;
            else if (index == 2) rank = value;
            else if (index >= 3 && index < 9) remaining.set(Aspect.primals().get(index - 3), value);
        }
        @Override public int getCount() { return 9; }
    };

    public FocalManipulatorBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.FOCAL_MANIPULATOR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FocalManipulatorBlockEntity table) {
        if (!(level instanceof ServerLevel serverLevel) || ++table.ticks % 5 != 0 || table.size <= 0) return;
        // If the focus was taken out mid-craft, the craft fails and the XP already
        // spent is not refunded.
        if (!table.validFocus()) {
            table.finish(false);
            return;
        }
        boolean changed = false;
        // Aspects are visited from the largest debt down, over a copy, because remaining is
        // reduced inside the loop.
        for (Aspect aspect : List.copyOf(table.remaining.sortedByAmountDescending())) {
            // Each aspect asks for at most 100 per pass: owing Fire 250 and Water 40, one pass
            // asks for 100 Fire and 40 Water.
            int request = Math.min(100, table.remaining.amount(aspect));
            if (request <= 0) continue;
            int drained = TCVisHelper.drainFromNearbyEnergizedNodes(level, pos, aspect, request);
            // Each fallback source is asked only for the part still missing.
            if (drained < request) drained += TCVisHelper.drainFromNearbyRelays(level, pos, aspect, request - drained, TCVisHelper.newVisited(pos));
            if (drained < request) drained += TCVisHelper.drainFromNearbyNodes(level, pos, aspect, request - drained, 0);
            if (drained > 0) {
                table.remaining.remove(aspect, drained);
                changed = true;
                serverLevel.sendParticles(TCParticles.FOLLOWING_SPARKLE.get(), pos.getX() + 0.5, pos.getY() + 1.25, pos.getZ() + 0.5, 2, 0.28, 0.25, 0.28, 0.01);
            }
        }
        // The upgrade counts as a success only if the id still resolves and FocusUpgrade.apply
        // reports that it changed the focus; otherwise the craft ends as a failure.
        if (table.remaining.totalAmount() <= 0) {
            FocusUpgrade selected = FocusUpgrade.byId(table.upgrade);
            table.finish(selected != null && FocusUpgrade.apply(table.items.getFirst(), selected, table.rank));
        } else if (changed) table.sync();
    }

    public boolean startCraft(int id, Player player) {
        // Only one craft runs at a time, it runs only on the server, and it needs a focus in the
        // slot.
        if (level == null || level.isClientSide || size > 0 || !validFocus()) return false;
        // A next rank below 1 means the focus cannot take another upgrade.
        int nextRank = FocusUpgrade.nextRank(items.getFirst());
        FocusUpgrade selected = FocusUpgrade.byId(id);
        if (nextRank < 1 || selected == null || !FocusUpgrade.possible(items.getFirst(), player).contains(selected)) return false;
        // The cost is 8 levels per rank: rank 3 needs 24 levels. Players in creative mode must
        // still have the levels but keep them.
        int xp = nextRank * 8;
        if (player.experienceLevel < xp) return false;
        remaining = FocusUpgrade.primalCost(selected, nextRank);
        // An empty cost is rejected before any state changes or any levels are taken.
        if (remaining.isEmpty()) return false;
        rank = nextRank;
        upgrade = id;
        // The starting total is kept apart from remaining so progress can be measured against it.
        size = remaining.totalAmount();
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-xp);
        level.playSound(null, worldPosition, tcSound("craftstart"), SoundSource.BLOCKS, 0.25F, 1.0F);
        sync();
        return true;
    }

    private void finish(boolean success) {
        // A failure plays a quieter sound at 0.33 volume. Both outcomes clear the selection and
        // any vis still owed.
        if (level != null) level.playSound(null, worldPosition, tcSound(success ? "wand" : "craftfail"), SoundSource.BLOCKS, success ? 1.0F : 0.33F, 1.0F);
        size = 0;
        rank = -1;
        upgrade = -1;
        remaining = new AspectList();
        sync();
    }

    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    public AspectList remaining() { return remaining.copy(); }
    public int originalSize() { return size; }
    public int selectedUpgrade() { return upgrade; }
    public int craftingRank() { return rank; }
    public ContainerData dataAccess() { return data; }
    private boolean validFocus() { return items.getFirst().getItem() instanceof TCFunctionalItems.FocusItem; }

    @Override public Component getDisplayName() { return Component.translatable("container.thaumcraft.focal_manipulator"); }
    @Nullable @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new FocalManipulatorMenu(id, inventory, this); }
    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return items.getFirst().isEmpty(); }
    @Override public ItemStack getItem(int slot) { return slot == 0 ? items.getFirst() : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        if (slot != 0) return ItemStack.EMPTY;
        ItemStack out = ContainerHelper.removeItem(items, 0, amount);
        if (!out.isEmpty()) sync();
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return slot == 0 ? ContainerHelper.takeItem(items, 0) : ItemStack.EMPTY; }
    /**
     * Stacks are capped at 64. During an active craft the pending cost is kept, so a focus put in
     * mid-craft still has the rest of the vis drained before the upgrade applies.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        // When no craft is running, any new stack also clears the leftover selection.
        if (slot != 0) return;
        items.set(0, stack.copyWithCount(Math.min(64, stack.getCount())));
        if (size <= 0) {
            remaining = new AspectList();
            upgrade = -1;
            rank = -1;
        }
        sync();
    }
    /**
     * The menu stays usable only while this block entity is still in place and the player is
     * within 8 blocks, since 64 is 8 squared.
     */
    @Override public boolean stillValid(Player player) { return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getCenter()) <= 64.0; }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot == 0 && stack.getItem() instanceof TCFunctionalItems.FocusItem; }
    @Override public void clearContent() { items.set(0, ItemStack.EMPTY); sync(); }
    @Override public int[] getSlotsForFace(Direction side) { return SLOT; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return canPlaceItem(slot, stack); }
    /**
     * Automation may pull the focus from any side even during a craft, and the next serverTick
     * then ends that craft as a failure.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == 0; }

    private void sync() {
        setChanged();
        // Block updates are sent only from the server side.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When no Item tag is present the slot loads as empty, matching saveAdditional, which
        // writes no tag for an empty slot.
        items.set(0, tag.contains("Item") ? InfusionStackCodec.load(tag.getCompound("Item"), registries) : ItemStack.EMPTY);
        remaining = AspectList.load(tag, "Aspects");
        size = tag.getInt("size");
        upgrade = tag.getInt("upgrade");
        rank = tag.getInt("rank");
        ticks = tag.getInt("ticks");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!items.getFirst().isEmpty()) tag.put("Item", InfusionStackCodec.save(items.getFirst(), registries));
        remaining.save(tag, "Aspects");
        tag.putInt("size", size);
        tag.putInt("upgrade", upgrade);
        tag.putInt("rank", rank);
        tag.putInt("ticks", ticks);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
