/*
 * Block entity for a chest that joins face-adjacent boxes into one network and keeps the whole
 * shared inventory in the box that sorts first by x, then y, then z. The other boxes keep empty
 * local lists and pass container calls to that master through inventory(). linkedBoxes set to -1
 * means the links are unknown, and the server tick then rebuilds them through refreshLinks, which
 * runs a breadth-first search, pools the contents and lets establishNetwork write them into the
 * master. detachForRemoval splits the remaining neighbours into separate networks and returns the
 * stacks that no longer fit. Each box's menu shows a 27-slot window of the shared list.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCBlockEntityTypes;

public final class MagicBoxBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * Matches the three-row chest menu, so each box contributes exactly one menu page of slots.
     */
    private static final int SLOTS_PER_BOX = 27;
    /**
     * Caps both the search size and the total capacity, which is 27 * 1025 = 27675 slots.
     */
    private static final int MAX_BOXES = 1025;
    /**
     * The first box under this order becomes the master, and menu offsets follow the same order.
     */
    private static final Comparator<BlockPos> POSITION_ORDER = Comparator
            .comparingInt(BlockPos::getX)
            .thenComparingInt(BlockPos::getY)
            .thenComparingInt(BlockPos::getZ);

    /**
     * Only the master's list holds items; establishNetwork resets every other box to 27 empty
     * slots.
     */
    private NonNullList<ItemStack> localItems = NonNullList.withSize(SLOTS_PER_BOX, ItemStack.EMPTY);
    /**
     * -1 is unsorted, 0 is ascending by name, 1 is descending, and 2 is by registry namespace then
     * name.
     */
    private byte sorting = -1;
    /**
     * -1 means unknown and triggers a refresh on the next server tick; otherwise it is the slot
     * count / 27 - 1, so 81 slots gives 2.
     */
    private int linkedBoxes = -1;
    /**
     * Null is treated as this box's own position by masterPosition().
     */
    @Nullable
    private BlockPos masterPosition;
    /**
     * Set while establishNetwork rewrites these boxes, so refreshLinks on any of them returns
     * early instead of nesting.
     */
    private boolean reconciling;

    public MagicBoxBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.MAGIC_BOX.get(), pos, state);
    }

    /**
     * Does nothing once linkedBoxes is known, so a settled network costs only one comparison per
     * tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MagicBoxBlockEntity box) {
        if (box.linkedBoxes < 0) {
            box.refreshLinks();
        }
    }

    /**
     * Read from the master and clamped, so callers never see the -1 marker.
     */
    public int linkedBoxes() {
        return Math.max(0, inventory().linkedBoxes);
    }

    public byte sorting() {
        return inventory().sorting;
    }

    public BlockPos masterPosition() {
        return masterPosition == null ? worldPosition : masterPosition;
    }

    public boolean isCanonicalMaster() {
        return masterPosition().equals(worldPosition);
    }

    /**
     * Out-of-range values fall back to -1, so 3 gives -1; the mode is stored on the master, and
     * the master's slots are re-sorted at once.
     */
    public void setSorting(byte sorting) {
        MagicBoxBlockEntity owner = inventory();
        owner.sorting = sorting >= -1 && sorting <= 2 ? sorting : -1;
        owner.sortLocalContents();
        owner.markLocalChanged();
    }

    public void refreshLinks() {
        if (level == null || level.isClientSide || reconciling) {
            return;
        }
        // A search from this box with nothing excluded; boxes in unloaded chunks are not reached.
        List<MagicBoxBlockEntity> boxes = collectComponent(worldPosition, null);
        if (boxes.isEmpty()) {
            return;
        }
        int declaredSlots = 0;
        int storedStacks = 0;
        for (MagicBoxBlockEntity box : boxes) {
            // Only boxes that see themselves as master add a declared size, so each former
            // network's capacity is counted once when networks merge.
            if (box.masterPosition == null || box.masterPosition.equals(box.worldPosition)) {
                declaredSlots += normalizedSize(box.localItems.size());
            }
            for (ItemStack stack : box.localItems) {
                if (!stack.isEmpty()) {
                    storedStacks++;
                }
            }
        }
        // Takes the largest of 27 per box, the summed declared sizes, and the stack count rounded
        // up to 27; for example, 3 boxes (81), two former masters of 54 each (108) and 30 stacks
        // (54) give 108, and the result is then capped at 27675.
        int capacity = Math.max(boxes.size() * SLOTS_PER_BOX, declaredSlots);
        capacity = Math.max(capacity, roundSlots(storedStacks));
        capacity = Math.min(SLOTS_PER_BOX * MAX_BOXES, capacity);
        boxes.sort(java.util.Comparator.comparing(entry -> entry.worldPosition, POSITION_ORDER));
        MagicBoxBlockEntity canonical = boxes.getFirst();
        // The canonical box is resolved through inventory(), so its current master's sorting mode
        // carries over to the rebuilt network.
        byte networkSorting = canonical.inventory().sorting;
        // Includes every box's local list, so stray items in non-master boxes are kept too.
        List<ItemStack> contents = gatherLocalContents(boxes);
        establishNetwork(boxes, contents, capacity, networkSorting);
    }

    /**
     * Run on the server for the box being removed; the returned copies are the stacks that none of
     * the split networks can hold.
     */
    public List<ItemStack> detachForRemoval() {
        if (level == null || level.isClientSide) {
            return List.of();
        }
        // Networks of the neighbours, built without passing through this position.
        List<List<MagicBoxBlockEntity>> components = remainingComponents();
        List<MagicBoxBlockEntity> remaining = new ArrayList<>();
        for (List<MagicBoxBlockEntity> component : components) {
            remaining.addAll(component);
        }
        // The set also holds this box and its resolved master, which may not be adjacent, and it
        // drops duplicates.
        Set<MagicBoxBlockEntity> storageOwners = new HashSet<>(remaining);
        storageOwners.add(this);
        MagicBoxBlockEntity resolved = inventory();
        storageOwners.add(resolved);
        List<MagicBoxBlockEntity> orderedStorage = new ArrayList<>(storageOwners);
        orderedStorage.sort(java.util.Comparator.comparing(entry -> entry.worldPosition, POSITION_ORDER));
        List<ItemStack> contents = gatherLocalContents(orderedStorage);
        byte networkSorting = resolved.sorting;
        // Clearing every owner before redistribution keeps the same stack from ending up in two
        // lists.
        for (MagicBoxBlockEntity box : storageOwners) {
            box.localItems = NonNullList.withSize(SLOTS_PER_BOX, ItemStack.EMPTY);
            box.linkedBoxes = -1;
        }
        // This box ends standalone with no links, and its list was emptied above.
        masterPosition = worldPosition;
        linkedBoxes = 0;
        // Components are ordered by their lowest position, so the first one is filled first.
        components.sort((left, right) -> POSITION_ORDER.compare(canonicalPosition(left), canonicalPosition(right)));
        // Hand the pooled contents out to the split networks in order; what does not fit is returned for dropping
        int cursor = 0;
        // For example, 100 pooled stacks and components of 2 and 1 boxes: the first gets stacks 0
        // to 53, the second gets 54 to 80, and 19 are returned.
        for (List<MagicBoxBlockEntity> component : components) {
            // Each split network gets only 27 slots per box, so extra declared capacity is not
            // carried over.
            int capacity = component.size() * SLOTS_PER_BOX;
            int end = Math.min(contents.size(), cursor + capacity);
            establishNetwork(component, contents.subList(cursor, end), capacity, networkSorting);
            cursor = end;
        }
        List<ItemStack> overflow = new ArrayList<>();
        while (cursor < contents.size()) {
            overflow.add(contents.get(cursor++).copy());
        }
        markLocalChanged();
        return overflow;
    }

    /**
     * Tries all six neighbours and skips any already in a found component, so two neighbours that
     * are still linked through another path yield one component.
     */
    private List<List<MagicBoxBlockEntity>> remainingComponents() {
        List<List<MagicBoxBlockEntity>> components = new ArrayList<>();
        Set<BlockPos> assigned = new HashSet<>();
        for (Direction direction : Direction.values()) {
            BlockPos start = worldPosition.relative(direction);
            if (!assigned.contains(start) && isLoaded(start) && level.getBlockEntity(start) instanceof MagicBoxBlockEntity) {
                List<MagicBoxBlockEntity> component = collectComponent(start, worldPosition);
                if (!component.isEmpty()) {
                    for (MagicBoxBlockEntity box : component) {
                        assigned.add(box.worldPosition);
                    }
                    components.add(component);
                }
            }
        }
        return components;
    }

    /**
     * A breadth-first search over face-adjacent loaded boxes that never enters the excluded
     * position; it returns an empty list if the start is unusable.
     */
    private List<MagicBoxBlockEntity> collectComponent(BlockPos start, @Nullable BlockPos excluded) {
        List<MagicBoxBlockEntity> boxes = new ArrayList<>();
        if (level == null || !isLoaded(start) || start.equals(excluded) || !(level.getBlockEntity(start) instanceof MagicBoxBlockEntity)) {
            return boxes;
        }
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(start);
        queue.add(start);
        // Stops once MAX_BOXES boxes are collected, even if queued positions remain.
        while (!queue.isEmpty() && boxes.size() < MAX_BOXES) {
            BlockPos current = queue.removeFirst();
            if (level.getBlockEntity(current) instanceof MagicBoxBlockEntity box) {
                boxes.add(box);
                for (Direction direction : Direction.values()) {
                    BlockPos next = current.relative(direction);
                    if (!next.equals(excluded) && !visited.contains(next) && isLoaded(next)
                            && level.getBlockEntity(next) instanceof MagicBoxBlockEntity) {
                        visited.add(next);
                        queue.addLast(next);
                    }
                }
            }
        }
        return boxes;
    }

    private boolean isLoaded(BlockPos pos) {
        return level != null && level.hasChunkAt(pos);
    }

    /**
     * Gives BlockPos.ZERO only for an empty list, which remainingComponents never keeps.
     */
    private static BlockPos canonicalPosition(List<MagicBoxBlockEntity> boxes) {
        return boxes.stream().map(box -> box.worldPosition).min(POSITION_ORDER).orElse(BlockPos.ZERO);
    }

    /**
     * Copies non-empty stacks in the boxes' iteration order and drops the gaps between them.
     */
    private static List<ItemStack> gatherLocalContents(Iterable<MagicBoxBlockEntity> boxes) {
        List<ItemStack> contents = new ArrayList<>();
        for (MagicBoxBlockEntity box : boxes) {
            for (ItemStack stack : box.localItems) {
                if (!stack.isEmpty()) {
                    contents.add(stack.copy());
                }
            }
        }
        return contents;
    }

    // The lowest-positioned box becomes the master and holds the whole shared inventory
    private static void establishNetwork(List<MagicBoxBlockEntity> boxes, List<ItemStack> contents, int capacity, byte sorting) {
        if (boxes.isEmpty()) {
            return;
        }
        boxes.sort(java.util.Comparator.comparing(entry -> entry.worldPosition, POSITION_ORDER));
        MagicBoxBlockEntity canonical = boxes.getFirst();
        BlockPos master = canonical.worldPosition;
        // Clamps to between 27 and 27675 and rounds up to a multiple of 27, so a capacity of 60
        // becomes 81.
        int normalizedCapacity = Math.max(SLOTS_PER_BOX, Math.min(SLOTS_PER_BOX * MAX_BOXES, normalizedSize(capacity)));
        for (MagicBoxBlockEntity box : boxes) {
            box.reconciling = true;
        }
        try {
            canonical.localItems = NonNullList.withSize(normalizedCapacity, ItemStack.EMPTY);
            // Stacks past the capacity are not placed here; detachForRemoval slices its contents
            // beforehand, and refreshLinks sizes the capacity to at least the stack count, up to
            // the cap.
            for (int slot = 0; slot < Math.min(normalizedCapacity, contents.size()); slot++) {
                canonical.localItems.set(slot, contents.get(slot).copy());
            }
            canonical.sorting = sorting;
            canonical.sortLocalContents();
            for (MagicBoxBlockEntity box : boxes) {
                box.masterPosition = master;
                // Every box records the same count, derived from the master's capacity rather than
                // from the number of boxes.
                box.linkedBoxes = normalizedCapacity / SLOTS_PER_BOX - 1;
                box.sorting = sorting;
                if (box != canonical) {
                    box.localItems = NonNullList.withSize(SLOTS_PER_BOX, ItemStack.EMPTY);
                }
                box.markLocalChanged();
            }
        } finally {
            for (MagicBoxBlockEntity box : boxes) {
                box.reconciling = false;
            }
        }
    }

    // Resolves the box that owns the shared inventory, falling back to this one if the master is unavailable
    private MagicBoxBlockEntity inventory() {
        // The master is used only if its chunk is loaded and its entity is not removed; otherwise
        // this box serves its own list.
        if (level != null && masterPosition != null && !masterPosition.equals(worldPosition) && level.hasChunkAt(masterPosition)
                && level.getBlockEntity(masterPosition) instanceof MagicBoxBlockEntity master && !master.isRemoved()) {
            return master;
        }
        return this;
    }

    /**
     * At least 27 and rounded up, so 0 gives 27 and 28 gives 54.
     */
    private static int normalizedSize(int size) {
        return roundSlots(Math.max(SLOTS_PER_BOX, size));
    }

    /**
     * Rounds up to a multiple of 27, so 30 gives 54; zero or negative input gives 27.
     */
    private static int roundSlots(int slots) {
        if (slots <= 0) {
            return SLOTS_PER_BOX;
        }
        return ((slots + SLOTS_PER_BOX - 1) / SLOTS_PER_BOX) * SLOTS_PER_BOX;
    }

    /**
     * Merges matching partial stacks, sorts them and writes them back from slot 0, leaving the
     * trailing slots empty.
     */
    private void sortLocalContents() {
        if (sorting < 0) {
            return;
        }
        List<ItemStack> present = new ArrayList<>();
        for (ItemStack stack : localItems) {
            if (!stack.isEmpty()) {
                merge(present, stack.copy());
            }
        }
        Comparator<ItemStack> comparator = java.util.Comparator.comparing(this::sortKey, String.CASE_INSENSITIVE_ORDER);
        if (sorting == 1) {
            comparator = comparator.reversed();
        }
        present.sort(comparator);
        // Empties every slot first, so old positions do not survive the sort.
        localItems.clear();
        for (int i = 0; i < present.size() && i < localItems.size(); i++) {
            localItems.set(i, present.get(i));
        }
    }

    /**
     * Tops up existing matching stacks first, then appends the rest in pieces no larger than the
     * max stack size; for example, 60 stored of 64 plus 10 incoming leaves 64 stored and a new
     * stack of 6.
     */
    private static void merge(List<ItemStack> list, ItemStack incoming) {
        for (ItemStack stored : list) {
            if (ItemStack.isSameItemSameComponents(stored, incoming) && stored.getCount() < stored.getMaxStackSize()) {
                int moved = Math.min(incoming.getCount(), stored.getMaxStackSize() - stored.getCount());
                stored.grow(moved);
                incoming.shrink(moved);
                if (incoming.isEmpty()) {
                    return;
                }
            }
        }
        while (!incoming.isEmpty()) {
            int count = Math.min(incoming.getCount(), incoming.getMaxStackSize());
            list.add(incoming.copyWithCount(count));
            incoming.shrink(count);
        }
    }

    /**
     * Mode 2 puts the namespace first so items group by it; the other modes append the component
     * hash so stacks with the same name but different components get different keys.
     */
    private String sortKey(ItemStack stack) {
        String name = stack.getHoverName().getString();
        if (sorting == 2) {
            return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace() + ":" + name;
        }
        return name + ":" + stack.getComponents().hashCode();
    }

    /**
     * Calls the base method directly, skipping this class's override, so the call neither re-sorts
     * nor redirects to the master.
     */
    private void markLocalChanged() {
        super.setChanged();
    }

    /**
     * Every box in a network reports the master's full capacity.
     */
    @Override
    public int getContainerSize() {
        return inventory().localItems.size();
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.thaumcraft.magic_box");
    }

    /**
     * The base class's container operations therefore read and write the master's list.
     */
    @Override
    protected NonNullList<ItemStack> getItems() {
        return inventory().localItems;
    }

    /**
     * Replaces only this box's own list, even when another box is master.
     */
    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        localItems = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // Each box of a network shows its own 27 slots of the shared inventory, the boxes taken in
        // position order, so every slot can be reached from one of them.
        List<MagicBoxBlockEntity> boxes = collectComponent(worldPosition, null);
        boxes.sort(java.util.Comparator.comparing(entry -> entry.worldPosition, POSITION_ORDER));
        // The box's index times 27, clamped to between 0 and size - 27; the third box of an
        // 81-slot network gets 54, and an index of -1 gives 0.
        int offset = Math.max(0, Math.min(boxes.indexOf(this) * SLOTS_PER_BOX, getContainerSize() - SLOTS_PER_BOX));
        MagicBoxBlockEntity box = this;
        return ChestMenu.threeRows(id, inventory, new Container() {
            @Override public int getContainerSize() { return SLOTS_PER_BOX; }
            @Override public boolean isEmpty() { return java.util.stream.IntStream.range(0, SLOTS_PER_BOX).allMatch(slot -> getItem(slot).isEmpty()); }
            // A network that shrank while the menu is open reads as empty past its end; the menu then closes.
            @Override public ItemStack getItem(int slot) { return offset + slot < box.getContainerSize() ? box.getItem(offset + slot) : ItemStack.EMPTY; }
            // Goes through the box, so removals act on the master's list and pass through the
            // overridden setChanged.
            @Override public ItemStack removeItem(int slot, int amount) { return box.removeItem(offset + slot, amount); }
            @Override public ItemStack removeItemNoUpdate(int slot) { return box.removeItemNoUpdate(offset + slot); }
            @Override public void setItem(int slot, ItemStack stack) { box.setItem(offset + slot, stack); }
            @Override public void setChanged() { box.setChanged(); }
            @Override public boolean stillValid(Player player) { return offset < box.getContainerSize() && box.stillValid(player); }
            @Override public void clearContent() { for (int slot = 0; slot < SLOTS_PER_BOX; slot++) setItem(slot, ItemStack.EMPTY); }
        });
    }

    /**
     * Each change is redirected to the master and re-sorted at once when sorting is 0 or above.
     */
    @Override
    public void setChanged() {
        MagicBoxBlockEntity owner = inventory();
        owner.sortLocalContents();
        owner.markLocalChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag means unsorted.
        sorting = tag.contains("sort") ? tag.getByte("sort") : -1;
        masterPosition = null;
        // The single "Master" long takes priority over the separate coordinate fields.
        if (tag.contains("Master")) {
            masterPosition = BlockPos.of(tag.getLong("Master"));
        } else if (tag.contains("w_x") && tag.contains("w_y") && tag.contains("w_z")) {
            masterPosition = new BlockPos(tag.getInt("w_x"), tag.getInt("w_y"), tag.getInt("w_z"));
        }
        // Forces links to be rebuilt on the next server tick instead of trusting the saved state.
        linkedBoxes = -1;
        // The list must be sized before items are loaded into it by slot index; the size defaults
        // to 27 and is rounded and capped like any other capacity.
        int size = normalizedSize(tag.contains("Size") ? tag.getInt("Size") : SLOTS_PER_BOX);
        size = Math.min(SLOTS_PER_BOX * MAX_BOXES, size);
        localItems = NonNullList.withSize(size, ItemStack.EMPTY);
        // When a loot table is pending, no items are read.
        if (!tryLoadLootTable(tag)) {
            ContainerHelper.loadAllItems(tag, localItems, registries);
        }
        sortLocalContents();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putByte("sort", sorting);
        // Written as this box's own position when no master is stored.
        tag.putLong("Master", masterPosition().asLong());
        // Lets loading allocate the full shared list before its slots are filled.
        tag.putInt("Size", localItems.size());
        if (!trySaveLootTable(tag)) {
            ContainerHelper.saveAllItems(tag, localItems, registries);
        }
    }
}
