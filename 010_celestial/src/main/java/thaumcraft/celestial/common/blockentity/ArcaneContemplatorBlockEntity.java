/*
 * Turns an unfinished research note into a completed one by spending essentia and vis over time.
 * Each server tick it pulls one unit of mind or mechanism essentia from a neighbouring transport.
 * While a note is loaded it also tops up water, earth and order vis from nearby relays and nodes.
 * Progress then advances in paid slices of up to 200 ticks; each slice costs 10 of each essentia
 * and 100 of each vis. A knowledge fragment doubles the speed for 200 ticks. When progress reaches
 * the target, the note's stored data is marked complete. The menu reads the ten working values
 * through the ContainerData, and automation may insert notes and fragments but may only extract
 * completed notes.
 */
package thaumcraft.celestial.common.blockentity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.essentia.EssentiaTransfer;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.celestial.common.menu.ArcaneContemplatorMenu;
import thaumcraft.celestial.common.registry.CelestialBlockEntities;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.TCResearchIndex;
import thaumcraft.common.vis.TCVisHelper;

public final class ArcaneContemplatorBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider, EssentiaTransport {
    public static final int NOTE_SLOT = 0;
    public static final int FRAGMENT_SLOT = 1;
    /**
     * Must match the ten indices, 0 to 9, handled by the data accessor below.
     */
    public static final int DATA_COUNT = 10;
    public static final int ESSENTIA_CAPACITY = 40;
    public static final int VIS_CAPACITY = 300;
    public static final int ESSENTIA_PER_SLICE = 10;
    public static final int VIS_PER_SLICE = 100;
    /**
     * Used three ways: as the length of a full slice, as the boost duration a fragment grants, and
     * as the progress needed per point of research complexity.
     */
    private static final int SLICE_TICKS = 200;
    /**
     * The same array is returned for every face, so every side sees both slots.
     */
    private static final int[] ALL_SLOTS = new int[]{NOTE_SLOT, FRAGMENT_SLOT};
    /**
     * Status codes are exposed to the menu at data index 8. STATUS_COMPLETE's value is also
     * written as the completed note's custom model data.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_ESSENTIA = 2;
    public static final int STATUS_VIS = 3;
    public static final int STATUS_RUNNING = 4;
    public static final int STATUS_BOOSTED = 5;

    private final NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
    private int progress;
    private int targetProgress;
    /**
     * Paid ticks of work left in the current slice; at zero, the next tick must pay for a new
     * slice before progress can move.
     */
    private int sliceRemaining;
    private int boostTicks;
    private int mindEssentia;
    private int mechanismEssentia;
    private int waterVis;
    private int earthVis;
    private int orderVis;
    private int status;
    /**
     * Key of the note that progress and targetProgress belong to; empty when no work is tracked.
     */
    private String activeNoteKey = "";
    /**
     * Index map shared by get and set; the menu's data syncing writes values back through set, so
     * both switches must keep the same order.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> targetProgress;
                case 2 -> mindEssentia;
                case 3 -> mechanismEssentia;
                case 4 -> waterVis;
                case 5 -> earthVis;
                case 6 -> orderVis;
                case 7 -> boostTicks;
                case 8 -> status;
                case 9 -> sliceRemaining;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> targetProgress = value;
                case 2 -> mindEssentia = value;
                case 3 -> mechanismEssentia = value;
                case 4 -> waterVis = value;
                case 5 -> earthVis = value;
                case 6 -> orderVis = value;
                case 7 -> boostTicks = value;
                case 8 -> status = value;
                case 9 -> sliceRemaining = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public ArcaneContemplatorBlockEntity(BlockPos pos, BlockState state) {
        super(CelestialBlockEntities.ARCANE_CONTEMPLATOR.get(), pos, state);
    }

    public ContainerData dataAccess() {
        return data;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneContemplatorBlockEntity contemplator) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Essentia is drawn before the note checks, so the tanks keep filling even when the
        // machine is idle or its note is complete.
        contemplator.drawEssentia(level);
        ResearchNoteData noteData = contemplator.noteData();
        if (noteData == null) {
            contemplator.resetWork(STATUS_IDLE);
            return;
        }
        if (noteData.complete()) {
            contemplator.resetWork(STATUS_COMPLETE);
            return;
        }
        contemplator.selectNote(noteData);
        // Vis is only gathered while an incomplete note is loaded.
        contemplator.refillVis(serverLevel);
        // A new slice is only paid for once the previous one is spent. If it can't be paid for,
        // status stays at the shortage code set by beginSlice, and the entity is marked changed
        // once per 20 ticks instead of every tick.
        if (contemplator.sliceRemaining <= 0 && !contemplator.beginSlice()) {
            if (level.getGameTime() % 20L == 0L) contemplator.setChanged();
            return;
        }
        ItemStack fragments = contemplator.items.get(FRAGMENT_SLOT);
        // A fragment is consumed only while a slice is running and no boost is left, one fragment
        // per 200 ticks.
        if (contemplator.boostTicks <= 0 && fragments.is(TCItems.KNOWLEDGE_FRAGMENT.get())) {
            fragments.shrink(1);
            contemplator.boostTicks = SLICE_TICKS;
            contemplator.sync();
        }
        // A boost moves progress and the slice by 2 per tick, while boostTicks still drops by 1.
        // One fragment therefore covers 400 progress. Example: complexity 1 gives a target of 200,
        // reached in 100 boosted ticks instead of 200.
        int speed = contemplator.boostTicks > 0 ? 2 : 1;
        contemplator.status = speed == 2 ? STATUS_BOOSTED : STATUS_RUNNING;
        contemplator.progress = Math.min(contemplator.targetProgress, contemplator.progress + speed);
        contemplator.sliceRemaining = Math.max(0, contemplator.sliceRemaining - speed);
        if (contemplator.boostTicks > 0) contemplator.boostTicks--;
        if (level.getGameTime() % 10L == 0L)
            serverLevel.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, speed == 2 ? 4 : 2, 0.28, 0.18, 0.28, 0.015);
        // completeNote clears any boost left over. Otherwise the state is saved once per second.
        if (contemplator.progress >= contemplator.targetProgress) contemplator.completeNote();
        else if (level.getGameTime() % 20L == 0L) contemplator.setChanged();
    }

    private void selectNote(ResearchNoteData noteData) {
        // Progress carries over only while the same note key stays loaded with a nonzero target. A
        // new key, or a target zeroed by resetWork, restarts the work.
        if (activeNoteKey.equals(noteData.key()) && targetProgress > 0) return;
        activeNoteKey = noteData.key();
        progress = 0;
        sliceRemaining = 0;
        boostTicks = 0;
        // Research keys unknown to the index count as complexity 1, and values below 1 are raised
        // to 1. Example: complexity 4 gives a target of 800 ticks, which is four full slices.
        int complexity = TCResearchIndex.entry(noteData.key()).map(TCResearchIndex.Entry::complexity).orElse(1);
        targetProgress = Math.max(1, complexity) * SLICE_TICKS;
        sync();
    }

    private boolean beginSlice() {
        // Essentia is checked before vis, so the status reports an essentia shortage first.
        // Nothing is deducted unless all five stores can pay. With capacities of 40 and 300, the
        // tanks hold four slices of essentia and three slices of vis.
        if (mindEssentia < ESSENTIA_PER_SLICE || mechanismEssentia < ESSENTIA_PER_SLICE) {
            status = STATUS_ESSENTIA;
            return false;
        }
        if (waterVis < VIS_PER_SLICE || earthVis < VIS_PER_SLICE || orderVis < VIS_PER_SLICE) {
            status = STATUS_VIS;
            return false;
        }
        mindEssentia -= ESSENTIA_PER_SLICE;
        mechanismEssentia -= ESSENTIA_PER_SLICE;
        waterVis -= VIS_PER_SLICE;
        earthVis -= VIS_PER_SLICE;
        orderVis -= VIS_PER_SLICE;
        // The slice is capped at the progress still needed, so the last slice can be shorter than
        // 200.
        sliceRemaining = Math.min(SLICE_TICKS, targetProgress - progress);
        if (level != null) level.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.55F, 0.9F);
        sync();
        return true;
    }

    /** Pulls one unit of the aspect it sucks for from a tube or jar beside it that sucks less, as 001's consumers draw. */
    private void drawEssentia(Level level) {
        // A null aspect means both tanks are full, so no neighbour can match and nothing is drawn.
        Aspect aspect = suctionAspect();
        for (Direction face : Direction.values()) {
            if (aspect != null && level.getBlockEntity(worldPosition.relative(face)) instanceof IEssentiaTransport source
                    && source.canOutputTo(face.getOpposite()) && source.getEssentiaType(face.getOpposite()) == aspect
                    && source.getSuctionAmount(face.getOpposite()) < getSuctionAmount(face) && getSuctionAmount(face) >= source.getMinimumSuction()
                    && EssentiaTransfer.move(source, face.getOpposite(), this, face, aspect, 1) > 0) {
                // Returning after the first successful move limits intake to one unit per tick
                // across all six faces.
                return;
            }
        }
    }

    private void refillVis(ServerLevel serverLevel) {
        waterVis = refillOne(serverLevel, Aspect.WATER, waterVis);
        earthVis = refillOne(serverLevel, Aspect.EARTH, earthVis);
        orderVis = refillOne(serverLevel, Aspect.ORDER, orderVis);
    }

    private int refillOne(ServerLevel level, Aspect aspect, int current) {
        // At most 3 vis per aspect per tick, less near the 300 cap. Example: current 299 requests
        // only 1, and current 300 returns early. Relays are drained first and nodes make up any
        // shortfall, so 100 vis takes at least 34 ticks.
        int requested = Math.min(3, VIS_CAPACITY - current);
        if (requested <= 0) return current;
        Set<BlockPos> visited = TCVisHelper.newVisited(worldPosition);
        int moved = TCVisHelper.drainFromNearbyRelays(level, worldPosition, aspect, requested, visited);
        if (moved < requested) moved += TCVisHelper.drainFromNearbyNodes(level, worldPosition, aspect, requested - moved, 100);
        return Math.min(VIS_CAPACITY, current + moved);
    }

    private void completeNote() {
        ItemStack note = items.get(NOTE_SLOT);
        // The note is read again in case it was removed or replaced since the tick began.
        if (ResearchNoteData.read(note) == null) {
            resetWork(STATUS_IDLE);
            return;
        }
        // Only an existing compound (NBT type 10) under "ResearchNote" gets complete set to true.
        // The model data and rarity below are applied either way.
        CustomData.update(DataComponents.CUSTOM_DATA, note, root -> {
            if (!root.contains("ResearchNote", 10)) return;
            CompoundTag research = root.getCompound("ResearchNote");
            research.putBoolean("complete", true);
            root.put("ResearchNote", research);
        });
        note.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(STATUS_COMPLETE));
        note.set(DataComponents.RARITY, Rarity.EPIC);
        // On the next tick noteData().complete() is true, so serverTick calls
        // resetWork(STATUS_COMPLETE) and clears the progress again.
        progress = targetProgress;
        sliceRemaining = 0;
        boostTicks = 0;
        status = STATUS_COMPLETE;
        if (level != null) level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.85F, 1.15F);
        sync();
    }

    private void resetWork(int newStatus) {
        // Returns without marking the entity changed when it is already in the requested idle
        // state. This avoids saving every tick while the machine is empty or finished.
        if (activeNoteKey.isEmpty() && progress == 0 && targetProgress == 0 && sliceRemaining == 0 && boostTicks == 0 && status == newStatus) return;
        activeNoteKey = "";
        progress = 0;
        targetProgress = 0;
        sliceRemaining = 0;
        boostTicks = 0;
        status = newStatus;
        setChanged();
    }

    @Nullable
    private ResearchNoteData noteData() {
        return ResearchNoteData.read(items.get(NOTE_SLOT));
    }

    private void sync() {
        setChanged();
        // setChanged alone only marks the entity for saving. The block update also pushes the new
        // state to clients.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.thaumcraftcelestial.arcane_contemplator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new ArcaneContemplatorMenu(id, inventory, this);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) sync();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return slot >= 0 && slot < items.size() ? ContainerHelper.takeItem(items, slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        // The note slot holds a single item. The fragment slot holds up to the stack's own
        // maximum, capped at 64, and any extra in the given stack is not stored.
        int limit = slot == NOTE_SLOT ? 1 : Math.min(stack.getMaxStackSize(), 64);
        items.set(slot, stack.copyWithCount(Math.min(limit, stack.getCount())));
        // Setting the note slot always restarts the work, even if the same note goes back in.
        if (slot == NOTE_SLOT) resetWork(STATUS_IDLE);
        sync();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must be within 8 blocks of the block's centre.
        return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only research-note items whose data reads as incomplete fit the note slot; only
        // knowledge fragments fit slot 1.
        return slot == NOTE_SLOT ? stack.is(TCItems.RESEARCH_NOTES.get()) && ResearchNoteData.read(stack) != null && !ResearchNoteData.read(stack).complete()
                : slot == FRAGMENT_SLOT && stack.is(TCItems.KNOWLEDGE_FRAGMENT.get());
    }

    @Override
    public void clearContent() {
        items.clear();
        resetWork(STATUS_IDLE);
        sync();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        ResearchNoteData note = slot == NOTE_SLOT ? ResearchNoteData.read(stack) : null;
        // Automation can pull only a completed note; fragments and unfinished notes stay inside.
        return slot == NOTE_SLOT && note != null && note.complete();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag, items, registries);
        // Keys missing from the tag read as 0 or an empty string, so a fresh tag loads as idle
        // with empty tanks.
        progress = tag.getInt("Progress");
        targetProgress = tag.getInt("TargetProgress");
        sliceRemaining = tag.getInt("SliceRemaining");
        boostTicks = tag.getInt("BoostTicks");
        mindEssentia = tag.getInt("MindEssentia");
        mechanismEssentia = tag.getInt("MechanismEssentia");
        waterVis = tag.getInt("WaterVis");
        earthVis = tag.getInt("EarthVis");
        orderVis = tag.getInt("OrderVis");
        status = tag.getInt("Status");
        activeNoteKey = tag.getString("ActiveNote");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Progress", progress);
        tag.putInt("TargetProgress", targetProgress);
        tag.putInt("SliceRemaining", sliceRemaining);
        tag.putInt("BoostTicks", boostTicks);
        tag.putInt("MindEssentia", mindEssentia);
        tag.putInt("MechanismEssentia", mechanismEssentia);
        tag.putInt("WaterVis", waterVis);
        tag.putInt("EarthVis", earthVis);
        tag.putInt("OrderVis", orderVis);
        tag.putInt("Status", status);
        tag.putString("ActiveNote", activeNoteKey);
    }

    @Override
    public boolean isConnectable(Direction face) {
        return true;
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return true;
    }

    @Override
    public boolean canOutputTo(Direction face) {
        // The machine only consumes: it accepts essentia on every face, never offers any, and
        // takeEssentia and getEssentiaType report nothing to take.
        return false;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    @Override
    public Aspect getSuctionType(Direction face) {
        return suctionAspect();
    }

    @Override
    public int getSuctionAmount(Direction face) {
        // A fixed suction of 128 applies whenever either tank has room, and 0 once both are full.
        return suctionAspect() == null ? 0 : 128;
    }

    // Alternates the preferred aspect every second so both essentia tanks get filled
    private Aspect suctionAspect() {
        // Whole seconds of game time decide the preference: even seconds try mind first, odd
        // seconds go straight to mechanism and fall back to mind. Example: tick 25 gives 25 / 20 =
        // 1, an odd second, so mechanism is preferred unless it is full.
        boolean mindFirst = level == null || level.getGameTime() / 20L % 2L == 0L;
        if (mindFirst && mindEssentia < ESSENTIA_CAPACITY) return Aspect.MIND;
        if (mechanismEssentia < ESSENTIA_CAPACITY) return Aspect.MECHANISM;
        return mindEssentia < ESSENTIA_CAPACITY ? Aspect.MIND : null;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        // Only mind and mechanism are accepted, up to the room left. Example: mind at 35 offered
        // 10 accepts 5.
        if (amount <= 0) return 0;
        if (aspect == Aspect.MIND) {
            int accepted = Math.min(amount, ESSENTIA_CAPACITY - mindEssentia);
            if (accepted > 0) {
                mindEssentia += accepted;
                sync();
            }
            return accepted;
        }
        if (aspect == Aspect.MECHANISM) {
            int accepted = Math.min(amount, ESSENTIA_CAPACITY - mechanismEssentia);
            if (accepted > 0) {
                mechanismEssentia += accepted;
                sync();
            }
            return accepted;
        }
        return 0;
    }

    @Override
    public Aspect getEssentiaType(Direction face) {
        return null;
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }
}
