/*
 * Backs the open bottomless pouch with a 117-slot container whose contents are loaded from the
 * pouch item and written back to it whenever a slot changes. The pouch grid fills menu slots
 * 0–116, followed by the player inventory and hotbar. The player slot that holds the pouch is
 * locked against pickup, placement, direct clicks, hotbar swaps and shift-clicks, so the item
 * being edited cannot be moved while open. On the server the menu stays valid only while that
 * exact pouch stack remains in its slot.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.item.BottomlessPouchItem;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * 117-slot stored pouch shown as a 13×9 grid. The three main player rows map
 * to menu slots 117–143 and the hotbar maps to 144–152.
 */
public final class BottomlessPouchMenu extends AbstractContainerMenu {

    public static final int POUCH_SLOTS = 117;

    private final Inventory inventory;
    private final int pouchSlot;
    private final ItemStack pouch;
    private final PouchContainer contents;

    public BottomlessPouchMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // A null buffer falls back to the currently selected hotbar slot; otherwise the inventory
        // slot index is read as a var-int from the opening packet.
        this(id, inventory, buf == null ? inventory.selected : buf.readVarInt());
    }

    public BottomlessPouchMenu(int id, Inventory inventory, int pouchSlot) {
        super(TTMenuTypes.BOTTOMLESS_POUCH.get(), id);
        this.inventory = inventory;
        // The slot is normalized before use because it indexes the inventory and drives every lock
        // check below.
        this.pouchSlot = normalizePouchSlot(inventory, pouchSlot);
        this.pouch = inventory.getItem(this.pouchSlot);
        // The container is built from the pouch stack resolved here, so later saves go to this
        // same stack instance.
        this.contents = new PouchContainer(pouch, inventory.player);

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 13; col++) {
                // Slot index runs row-major across 13 columns: row 2, column 4 gives 2 * 13 + 4 =
                // 30, drawn at x = 12 + 72 = 84, y = 8 + 36 = 44.
                addSlot(new Slot(contents, row * 13 + col, 12 + col * 18, 8 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return BottomlessPouchItem.canStore(stack);
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the three main rows; they become menu slots 117–143
                // because they are added right after the 117 pouch slots.
                addPlayerSlot(col + row * 9 + 9, 48 + col * 18, 177 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            addPlayerSlot(col, 48 + col * 18, 235);
        }
    }

    /**
     * Accepts main-inventory indices 0–35 and the offhand index; any other value, such as a
     * negative or armor index, is replaced by the selected hotbar slot.
     */
    private static int normalizePouchSlot(Inventory inventory, int requested) {
        if ((requested >= 0 && requested < 36) || requested == Inventory.SLOT_OFFHAND) {
            return requested;
        }
        return inventory.selected;
    }

    private void addPlayerSlot(int inventorySlot, int x, int y) {
        addSlot(new Slot(inventory, inventorySlot, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                // Both overrides lock only the slot that carries the open pouch, so it can be
                // neither taken out nor overwritten.
                return inventorySlot != pouchSlot && super.mayPickup(player);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return inventorySlot != pouchSlot && super.mayPlace(stack);
            }
        });
    }

    /**
     * Converts the pouch's inventory index into its menu slot index: hotbar slot 3 gives 117 + 27
     * + 3 = 147, main slot 20 gives 117 + 11 = 128. The offhand has no menu slot, so -1 is
     * returned and matches no click.
     */
    private int pouchMenuSlot() {
        if (pouchSlot >= 0 && pouchSlot < 9) return 117 + 27 + pouchSlot;
        if (pouchSlot >= 9 && pouchSlot < 36) return 117 + (pouchSlot - 9);
        return -1;
    }

    @Override
    public boolean stillValid(Player player) {
        ItemStack current = inventory.getItem(pouchSlot);
        // The client checks only the item type, while the server also requires identity with the
        // original stack, so replacing or moving the pouch closes the menu.
        return pouch.is(TTItems.BOTTOMLESS_POUCH.get()) && current.is(TTItems.BOTTOMLESS_POUCH.get())
                && (player.level().isClientSide || current == pouch);
    }

    @Override
    public void clicked(int slotId, int button, ClickType click, Player player) {
        // Clicks on the open pouch's own slot and hotbar swaps into it are ignored.
        if (slotId == pouchMenuSlot() || (click == ClickType.SWAP && button == pouchSlot)) return;
        super.clicked(slotId, button, click, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking the pouch's own menu slot is refused here in addition to the click guard.
        if (index < 0 || index >= slots.size() || index == pouchMenuSlot()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < POUCH_SLOTS) {
            // Pouch items go to the player slots, filled from the last slot backwards, so the
            // hotbar end is tried first.
            if (!moveItemStackTo(stack, POUCH_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // A stack the pouch cannot store is rejected up front, before any merge into existing
            // pouch stacks is attempted.
            if (!contents.canPlaceItem(0, stack)) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, 0, POUCH_SLOTS, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning the pre-move copy signals the caller that something was moved; an empty result
        // ends the shift-click.
        return copy;
    }

    /**
     * Working copy of the pouch contents; every mutating method ends in setChanged, which persists
     * the full list back onto the pouch item.
     */
    private static final class PouchContainer implements Container {
        private final NonNullList<ItemStack> items = NonNullList.withSize(POUCH_SLOTS, ItemStack.EMPTY);
        private final ItemStack pouch;
        private final Player owner;

        PouchContainer(ItemStack pouch, Player owner) {
            this.pouch = pouch;
            this.owner = owner;
            // Saved contents are copied entry by entry, so the list read from the item must cover
            // all 117 indices.
            NonNullList<ItemStack> saved = BottomlessPouchItem.contents(pouch);
            for (int i = 0; i < items.size(); i++) {
                items.set(i, saved.get(i));
            }
        }

        @Override
        public int getContainerSize() {
            return items.size();
        }

        @Override
        public int getMaxStackSize() {
            return 64;
        }

        @Override
        public boolean isEmpty() {
            return items.stream().allMatch(ItemStack::isEmpty);
        }

        @Override
        public ItemStack getItem(int slot) {
            return items.get(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack result = ContainerHelper.removeItem(items, slot, amount);
            // Saving only when something was actually removed avoids rewriting the pouch for
            // empty-slot takes.
            if (!result.isEmpty()) setChanged();
            return result;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack result = ContainerHelper.takeItem(items, slot);
            if (!result.isEmpty()) setChanged();
            return result;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
            // The stack is trimmed after insertion to the smaller of 64 and the item's own stack
            // limit.
            stack.limitSize(getMaxStackSize(stack));
            setChanged();
        }

        @Override
        public void setChanged() {
            // Only the server writes contents back, and only while the stored stack is still a
            // pouch, so the client never edits the item data.
            if (!owner.level().isClientSide && pouch.is(TTItems.BOTTOMLESS_POUCH.get())) {
                BottomlessPouchItem.saveContents(pouch, items);
                // Marking the player inventory dirty lets the changed pouch stack be picked up by
                // inventory syncing.
                owner.getInventory().setChanged();
            }
        }

        @Override
        public boolean stillValid(Player player) {
            return owner == player;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return BottomlessPouchItem.canStore(stack);
        }

        @Override
        public void clearContent() {
            items.clear();
            setChanged();
        }
    }
}
