// Stand-in for Minecraft's SimpleContainer: a container over a plain list of stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.items = NonNullList.of(ItemStack.EMPTY, stacks);
    }

    public void addListener(ContainerListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        if (listeners != null) listeners.remove(listener);
    }

    /** Empties the container, returning the stacks it held. */
    public java.util.List<ItemStack> removeAllItems() {
        java.util.List<ItemStack> removed = new java.util.ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                removed.add(items.get(i));
                items.set(i, ItemStack.EMPTY);
            }
        }
        setChanged();
        return removed;
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
        if (!stack.isEmpty()) setChanged();
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    /** Puts as much of the stack as fits into the slots; returns what is left. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack remaining = stack.copy();
        for (int i = 0; i < size && !remaining.isEmpty(); i++) {
            ItemStack current = items.get(i);
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, remaining)) {
                int moved = Math.min(remaining.getCount(), getMaxStackSize(current) - current.getCount());
                if (moved > 0) {
                    current.grow(moved);
                    remaining.shrink(moved);
                }
            }
        }
        for (int i = 0; i < size && !remaining.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                // Unlike Minecraft, this stub stores the whole leftover here, with no cut to the
                // slot's maximum and no listener call. Minecraft places it through setItem, which
                // limits its size and calls setChanged.
                items.set(i, remaining.copyAndClear());
            }
        }
        if (remaining.getCount() != stack.getCount()) setChanged();
        // A fully stored stack comes back as the emptied copy, while Minecraft returns
        // ItemStack.EMPTY itself, so a check against EMPTY by identity differs.
        return remaining;
    }

    public boolean canAddItem(ItemStack stack) {
        for (ItemStack current : items) {
            if (current.isEmpty() || ItemStack.isSameItemSameComponents(current, stack) && current.getCount() < getMaxStackSize(current)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setChanged() {
        if (listeners != null) {
            for (ContainerListener listener : listeners) listener.containerChanged(this);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }
}
