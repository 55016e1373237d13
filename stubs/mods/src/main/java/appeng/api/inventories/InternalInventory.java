// Stand-in for AE2's InternalInventory: a slotted item inventory with insert/extract helpers.
package appeng.api.inventories;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public interface InternalInventory extends Iterable<ItemStack> {
    int size();

    ItemStack getStackInSlot(int slot);

    /** Sets the slot with no checks. */
    void setItemDirect(int slot, ItemStack stack);

    default int getSlotLimit(int slot) {
        return 64;
    }

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    default boolean isEmpty() {
        for (int i = 0; i < size(); i++) {
            if (!getStackInSlot(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Puts what fits of the stack into the slot; returns the rest. */
    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack current = getStackInSlot(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
            return stack;
        }
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - current.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            setItemDirect(slot, stack.copyWithCount(current.getCount() + moved));
        }
        return stack.copyWithCount(stack.getCount() - moved);
    }

    /** Takes up to amount from the slot; returns what was taken. */
    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = getStackInSlot(slot);
        int moved = Math.min(amount, current.getCount());
        if (moved <= 0) {
            return ItemStack.EMPTY;
        }
        if (!simulate) {
            setItemDirect(slot, current.copyWithCount(current.getCount() - moved));
        }
        return current.copyWithCount(moved);
    }

    /** Puts the stack into the first slots that take it; returns the rest. */
    /** What addItems would leave over, changing nothing. */
    default ItemStack simulateAdd(ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int i = 0; i < size() && !rest.isEmpty(); i++) {
            rest = insertItem(i, rest, true);
        }
        return rest;
    }

    /** A one-slot view of the given slot, writing through. */
    default InternalInventory getSlotInv(int slot) {
        InternalInventory whole = this;
        return new InternalInventory() {
            @Override
            public int size() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int s) {
                return whole.getStackInSlot(slot);
            }

            @Override
            public void setItemDirect(int s, ItemStack stack) {
                whole.setItemDirect(slot, stack);
            }

            @Override
            public int getSlotLimit(int s) {
                return whole.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int s, ItemStack stack) {
                return whole.isItemValid(slot, stack);
            }
        };
    }

    default ItemStack addItems(ItemStack stack) {
        ItemStack rest = stack;
        for (int i = 0; i < size() && !rest.isEmpty(); i++) {
            rest = insertItem(i, rest, false);
        }
        return rest;
    }

    /** A vanilla container copy of the slots; changes to it are not written back. */
    default Container toContainer() {
        SimpleContainer container = new SimpleContainer(size());
        for (int i = 0; i < size(); i++) {
            container.setItem(i, getStackInSlot(i).copy());
        }
        return container;
    }

    @Override
    default java.util.Iterator<ItemStack> iterator() {
        java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < size(); i++) {
            if (!getStackInSlot(i).isEmpty()) {
                stacks.add(getStackInSlot(i));
            }
        }
        return stacks.iterator();
    }
}
