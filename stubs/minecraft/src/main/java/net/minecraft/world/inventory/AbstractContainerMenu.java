// Stand-in for Minecraft's AbstractContainerMenu: slots and synced ints of an open container screen.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minSize) {
        if (data.getCount() < minSize) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** Sets synced int {@code id} counted across every added data block, as the client does on a data packet. */
    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Does nothing here. In Minecraft, this sends changed slots, the carried stack and data values
     * to the menu's listeners.
     */
    public void broadcastChanges() {}

    public void broadcastFullState() {}

    public void sendAllDataToRemote() {}

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == -999 || index < slots.size();
    }

    /** A click on a slot: picking up/placing with the carried stack, or shift-moving. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Negative ids return here, so a click outside the window (-999) drops nothing. The
        // PICKUP_ALL, CLONE and QUICK_CRAFT types also do nothing here, while Minecraft's menu
        // handles all of these.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            // The slot's mayPickup is not asked before shift-moving, as Minecraft does, so here a
            // slot the player may not take from still gives up its stack.
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            ItemStack inSlot = slot.getItem();
            if (carried.isEmpty()) {
                if (!inSlot.isEmpty()) {
                    int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                    slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        carried = taken;
                        slot.onTake(player, taken);
                    });
                }
            } else if (slot.mayPlace(carried)) {
                if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    carried = previous;
                }
            }
            slot.setChanged();
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slot.hasItem()) {
            // The drop key throws one item, with control the whole stack.
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            // A number key (or the offhand key, 40) swaps the hovered slot with that inventory slot.
            var inventory = player.getInventory();
            ItemStack held = inventory.getItem(button);
            ItemStack inSlot = slot.getItem();
            if (!inSlot.isEmpty() && !slot.mayPickup(player) || !held.isEmpty() && !slot.mayPlace(held)) return;
            if (held.getCount() > slot.getMaxStackSize(held)) {
                if (!inSlot.isEmpty()) return;
                slot.setByPlayer(held.split(slot.getMaxStackSize(held)));
            } else {
                slot.setByPlayer(held);
                inventory.setItem(button, inSlot);
                if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
            }
        }
    }

    /** Moves the stack into slots [start, end), merging first then filling empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int total = target.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(target);
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    public static int getRedstoneSignalFromContainer(Container container) {
        if (container == null) return 0;
        float fullness = 0.0F;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) fullness += (float) stack.getCount() / container.getMaxStackSize(stack);
        }
        fullness /= container.getContainerSize();
        return (int) Math.floor(fullness * 14.0F) + (fullness > 0 ? 1 : 0);
    }
}
