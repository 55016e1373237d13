/*
 * Backs the research table screen: two table slots (a scribing tool and one research note) above
 * the player inventory, plus a block of synced integers holding each aspect's pool, table bonus
 * and discovered flag, followed by three research flags. On the server that block is computed live
 * from the player and table on every read. The client gets a plain array filled by sync and reads
 * it through the accessors. Screen actions travel as packed button ids built by encode,
 * encodeCombination and encodeQuickCombination. clickMenuButton unpacks them and either forwards
 * placements and combinations to the table block entity or copies the note.
 */
package thaumcraft.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.items.ResearchNotesItem;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMenuTypes;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.TCResearchIndex;
import thaumcraft.common.research.TCResearchManager;

/** Bench menu with scribing-tool/research-note slots and server-authoritative table state. */
public final class ResearchTableMenu extends AbstractContainerMenu {
    /**
     * Bit 30 marks a combination id, bit 29 on its own is the duplicate button, and bit 28 marks a
     * quick combination. All three sit above the low bits that hold the packed fields.
     */
    private static final int COMBINE_FLAG = 1 << 30;
    public static final int BUTTON_DUPLICATE = 1 << 29;
    private static final int QUICK_COMBINE_FLAG = 1 << 28;
    private static final int ASPECT_COUNT = Aspect.ordered().size();
    /**
     * Data layout for A aspects: [0, A) pools, [A, 2A) bonuses, [2A, 3A) discovered flags, then
     * RESEARCHER1, RESEARCHER2 and RESEARCHDUPE at 3A, 3A+1 and 3A+2, so DATA_COUNT is 3A+3.
     */
    private static final int DISCOVERED_START = ASPECT_COUNT * 2;
    private static final int FLAGS_START = ASPECT_COUNT * 3;
    private static final int DATA_COUNT = FLAGS_START + 3;

    private final Container table;
    private final ContainerData aspectData;

    public ResearchTableMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        // Client constructor: the values start at zero and are filled by data-slot sync from the
        // server instance.
        this(id, inventory, resolve(inventory, data), new SimpleContainerData(DATA_COUNT));
    }

    public ResearchTableMenu(int id, Inventory inventory, ResearchTableBlockEntity table) {
        this(id, inventory, table, serverData(inventory.player, table));
    }

    private ResearchTableMenu(int id, Inventory inventory, Container table, ContainerData data) {
        super(TCMenuTypes.RESEARCH_TABLE.get(), id);
        // Both checks throw if the container has fewer than 2 slots or the data block has fewer
        // than DATA_COUNT values.
        checkContainerSize(table, 2);
        checkContainerDataCount(data, DATA_COUNT);
        this.table = table;
        this.aspectData = data;
        table.startOpen(inventory.player);

        // Menu slots 0 and 1 are the table. Slots 2 to 28 map to inventory slots 9 to 35, and 29
        // to 37 map to the hotbar; quickMoveStack relies on this order.
        addSlot(new ToolSlot(table, 0, 14, 10));
        addSlot(new NoteSlot(table, 1, 70, 10));

        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new Slot(inventory, col + row * 9 + 9, 48 + col * 18, 175 + row * 18));
        for (int col = 0; col < 9; ++col)
            addSlot(new Slot(inventory, col, 48 + col * 18, 233));

        addDataSlots(data);
    }

    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf data) {
        // Reads the table position sent when the menu opened. If no research table is there, a
        // 2-slot placeholder keeps the menu usable, but clickMenuButton rejects every id against
        // it.
        return data != null && inventory.player.level().getBlockEntity(data.readBlockPos()) instanceof ResearchTableBlockEntity table
                ? table
                : new SimpleContainer(2);
    }

    private static ContainerData serverData(Player player, ResearchTableBlockEntity table) {
        return new ContainerData() {
            @Override public int get(int index) {
                // Each read queries the player and table afresh, so broadcastChanges sees new
                // values without extra bookkeeping.
                if (index < 0 || index >= DATA_COUNT) return 0;
                if (index < ASPECT_COUNT) return TCResearchManager.getAspectPool(player, Aspect.ordered().get(index));
                if (index < DISCOVERED_START) return table.displayedBonusAmount(Aspect.ordered().get(index - ASPECT_COUNT));
                if (index < FLAGS_START) return TCResearchManager.hasDiscoveredAspect(player, Aspect.ordered().get(index - DISCOVERED_START)) ? 1 : 0;
                return switch (index - FLAGS_START) {
                    case 0 -> TCResearchManager.has(player, "RESEARCHER1") ? 1 : 0;
                    case 1 -> TCResearchManager.has(player, "RESEARCHER2") ? 1 : 0;
                    case 2 -> TCResearchManager.has(player, "RESEARCHDUPE") ? 1 : 0;
                    default -> 0;
                };
            }
            // Writes are ignored because server values come only from the player and the table.
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return DATA_COUNT; }
        };
    }

    /**
     * An aspect missing from the ordered list reads as 0 or false instead of indexing out of
     * range.
     */
    public int pool(Aspect aspect) { int i = Aspect.ordered().indexOf(aspect); return i < 0 ? 0 : aspectData.get(i); }
    public int bonus(Aspect aspect) { int i = Aspect.ordered().indexOf(aspect); return i < 0 ? 0 : aspectData.get(ASPECT_COUNT + i); }
    public boolean discovered(Aspect aspect) { int i = Aspect.ordered().indexOf(aspect); return i >= 0 && aspectData.get(DISCOVERED_START + i) != 0; }
    public boolean researcherOne() { return aspectData.get(FLAGS_START) != 0; }
    public boolean researcherTwo() { return aspectData.get(FLAGS_START + 1) != 0; }
    public boolean canDuplicateResearch() { return aspectData.get(FLAGS_START + 2) != 0; }

    /**
     * Packs grid coordinates and an aspect. q and r are each shifted by 16 into 5 bits, so only
     * -16 to 15 round-trip. The aspect is its ordered index plus one, stored from bit 10, with 0
     * meaning null. Example: q=-2, r=3 and index 4 give 14 | 19<<5 | 5<<10 = 5742.
     */
    public static int encode(int q, int r, Aspect aspect) {
        int aspectId = aspect == null ? 0 : Aspect.ordered().indexOf(aspect) + 1;
        return (q + 16 & 31) | ((r + 16 & 31) << 5) | (aspectId << 10);
    }

    /**
     * Stores the first aspect's index plus one in bits 0-9 and the second's in bits 10-19, with
     * bit 30 set. An aspect not in the ordered list packs as 0, which the server rejects.
     */
    public static int encodeCombination(Aspect first, Aspect second) {
        int a = Aspect.ordered().indexOf(first) + 1;
        int b = Aspect.ordered().indexOf(second) + 1;
        return COMBINE_FLAG | a | (b << 10);
    }

    public static int encodeQuickCombination(Aspect first, Aspect second) {
        return encodeCombination(first, second) | QUICK_COMBINE_FLAG;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only a real research table block entity accepts actions, so a client-side placeholder or
        // a player out of range gets false.
        if (!stillValid(player) || !(table instanceof ResearchTableBlockEntity researchTable)) return false;
        // Tested by exact equality before the combine flag, since the duplicate id carries no
        // combine bit.
        if (id == BUTTON_DUPLICATE) return duplicateResearch(player, researchTable);
        if ((id & COMBINE_FLAG) != 0) {
            // Quick combinations require RESEARCHER2.
            if ((id & QUICK_COMBINE_FLAG) != 0 && !TCResearchManager.has(player, "RESEARCHER2")) return false;
            int first = id & 1023;
            int second = (id >> 10) & 1023;
            // Fields of 0 or above the aspect count are rejected before indexing the ordered list.
            if (first <= 0 || second <= 0 || first > ASPECT_COUNT || second > ASPECT_COUNT) return false;
            return researchTable.combineAspects(Aspect.ordered().get(first - 1), Aspect.ordered().get(second - 1), player);
        }
        // Any other id is a placement, decoded as the mirror of encode; for example 5742 gives
        // q=-2, r=3 and aspectId 5. A negative id yields a negative aspectId and is rejected.
        int q = (id & 31) - 16, r = ((id >> 5) & 31) - 16, aspectId = id >> 10;
        if (aspectId < 0 || aspectId > ASPECT_COUNT) return false;
        // aspectId 0 passes a null aspect, which is what encode produces for null.
        Aspect aspect = aspectId == 0 ? null : Aspect.ordered().get(aspectId - 1);
        return researchTable.placeAspect(q, r, aspect, player);
    }

    /** Cost of copying the completed note currently in the table slot:
     * each research aspect amount plus the number of copies already made. */
    public AspectList duplicateCost() {
        ResearchNoteData note = ResearchNoteData.read(table.getItem(1));
        AspectList result = new AspectList();
        // Returns an empty list when the slot holds no readable note or the note is not complete.
        if (note == null || !note.complete()) return result;
        TCResearchIndex.entry(note.key()).ifPresent(entry -> {
            for (TCResearchIndex.ResearchAspect cost : entry.safeAspects()) {
                Aspect aspect = Aspect.get(cost.tag());
                // For example, an entry costing 3 of an aspect, on a note with 2 copies, charges 5
                // of that aspect.
                if (aspect != null) result.add(aspect, cost.amount() + note.copies());
            }
        });
        return result;
    }

    private boolean duplicateResearch(Player player, ResearchTableBlockEntity researchTable) {
        // Every requirement is checked before anything is spent, so a rejected copy changes
        // nothing.
        if (!TCResearchManager.has(player, "RESEARCHDUPE")) return false;
        ItemStack notes = table.getItem(1);
        ResearchNoteData note = ResearchNoteData.read(notes);
        if (note == null || !note.complete()) return false;
        // Needs at least one paper and one ink sac among the main inventory and hotbar.
        if (count(player, Items.PAPER) < 1 || count(player, Items.INK_SAC) < 1) return false;
        AspectList cost = duplicateCost();
        // An empty cost, from no index entry or no known aspects, is refused, so a copy is never
        // free.
        if (cost.isEmpty()) return false;
        for (Aspect aspect : cost.aspects())
            if (TCResearchManager.getAspectPool(player, aspect) < cost.amount(aspect)) return false;

        for (Aspect aspect : cost.aspects()) TCResearchManager.addAspectPool(player, aspect, -cost.amount(aspect));
        consume(player, Items.PAPER);
        consume(player, Items.INK_SAC);
        // The copy count is written before grow, so the grown stack carries the new count and the
        // next copy costs one more of each aspect.
        note.setCopies(note.copies() + 1);
        note.write(notes);
        notes.grow(1);
        researchTable.noteDuplicated(notes);
        // Pushes the new pools and slot contents to the client right away.
        broadcastChanges();
        return true;
    }

    private static int count(Player player, Item item) {
        int count = 0;
        // Slots 0 to 35 are the hotbar and main inventory; armor and offhand are not counted.
        for (int slot = 0; slot < 36; ++slot) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    private static void consume(Player player, Item item) {
        // Takes one item from the first matching slot and stops; the earlier count check ensures
        // one exists.
        for (int slot = 0; slot < 36; ++slot) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(item)) continue;
            stack.shrink(1);
            if (stack.isEmpty()) player.getInventory().setItem(slot, ItemStack.EMPTY);
            return;
        }
    }

    @Override public boolean stillValid(Player player) { return table.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Table items go to the player slots, filling from the hotbar end. From the player side,
        // scribing tools go to slot 0, notes go to slot 1, and anything else stays put.
        if (index < 2) {
            if (!this.moveItemStackTo(stack, 2, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (ResearchNotesItem.isUsableScribingTool(stack)) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (stack.is(TCItems.RESEARCH_NOTES.get())) {
            if (!this.moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY when nothing moved ends the shift-click repeat loop.
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }

    /**
     * Paired with startOpen in the constructor.
     */
    @Override public void removed(Player player) { super.removed(player); table.stopOpen(player); }

    private static final class ToolSlot extends Slot {
        private ToolSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return ResearchNotesItem.isUsableScribingTool(stack); }
        /**
         * Holds one tool at a time; NoteSlot caps notes at one the same way.
         */
        @Override public int getMaxStackSize() { return 1; }
    }

    private static final class NoteSlot extends Slot {
        private NoteSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return stack.is(TCItems.RESEARCH_NOTES.get()); }
        @Override public int getMaxStackSize() { return 1; }
    }
}
