// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armour slots and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Maps container slots 0 to 35 to the main items, 36 to 39 to armour and 40 to the offhand, and
 * merges added stacks into matching main slots before free ones.
 */
public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return 9;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < INVENTORY_SIZE ? items : slot < INVENTORY_SIZE + 4 ? armor : offhand;
    }

    private int indexIn(int slot) {
        return slot < INVENTORY_SIZE ? slot : slot < INVENTORY_SIZE + 4 ? slot - INVENTORY_SIZE : slot - INVENTORY_SIZE - 4;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : listFor(slot).get(indexIn(slot));
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * A slot past 40 throws here, where the game's inventory ignores it.
     */
    public void setItem(int slot, ItemStack stack) {
        listFor(slot).set(indexIn(slot), stack);
    }

    /**
     * Does nothing here; the game's inventory counts each change.
     */
    public void setChanged() {
    }

    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }

    public void clearContent() {
        items.replaceAll(s -> ItemStack.EMPTY);
        armor.replaceAll(s -> ItemStack.EMPTY);
        offhand.replaceAll(s -> ItemStack.EMPTY);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Merges into matching stacks, then free slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Only main slots, in order, take merges here; the game tries the selected slot and the
        // offhand first.
        for (ItemStack existing : items) {
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int move = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (move > 0) {
                    existing.grow(move);
                    stack.shrink(move);
                }
                if (stack.isEmpty()) {
                    return true;
                }
            }
        }
        int free = getFreeSlot();
        if (free < 0) {
            // Gives false even after a partial merge, where the game returns true when any of the
            // stack was added.
            return false;
        }
        items.set(free, takeAll(stack));
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(takeAll(stack), false);
        }
    }

    private static ItemStack takeAll(ItemStack stack) {
        ItemStack copy = stack.copy();
        stack.setCount(0);
        return copy;
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack own = getItem(i);
            if (!own.isEmpty() && ItemStack.isSameItemSameComponents(own, stack)) {
                return true;
            }
        }
        return false;
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }

    /** Ticks every stack the player carries with its index in its compartment; the selected flag is the hotbar slot's. */
    public void tick() {
        for (NonNullList<ItemStack> compartment : java.util.List.of(items, armor, offhand)) {
            for (int i = 0; i < compartment.size(); i++) {
                compartment.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }
}
