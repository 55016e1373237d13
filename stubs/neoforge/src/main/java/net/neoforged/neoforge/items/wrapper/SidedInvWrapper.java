// Stand-in for NeoForge's SidedInvWrapper: the slots a worldly container exposes on one side, as an item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Handler slot n is the nth container slot that getSlotsForFace lists for the side, and that list
 * is reread on each call; any other index reads as empty and refuses everything. Inserts and
 * extracts pass the face checks, then run through an InvWrapper over the whole container.
 */
public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    protected final Direction side;
    private final InvWrapper whole;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
        this.whole = new InvWrapper(inv);
    }

    private int slotFor(int slot) {
        int[] slots = inv.getSlotsForFace(side);
        return slot >= 0 && slot < slots.length ? slots[slot] : -1;
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int real = slotFor(slot);
        return real < 0 ? ItemStack.EMPTY : inv.getItem(real);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int real = slotFor(slot);
        if (real < 0 || stack.isEmpty() || !inv.canPlaceItemThroughFace(real, stack, side)) {
            return stack;
        }
        return whole.insertItem(real, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int real = slotFor(slot);
        if (real < 0 || amount == 0) {
            return ItemStack.EMPTY;
        }
        ItemStack existing = inv.getItem(real);
        if (existing.isEmpty() || !inv.canTakeItemThroughFace(real, existing, side)) {
            return ItemStack.EMPTY;
        }
        return whole.extractItem(real, amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int real = slotFor(slot);
        if (real >= 0) {
            inv.setItem(real, stack);
        }
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int real = slotFor(slot);
        return real >= 0 && inv.canPlaceItemThroughFace(real, stack, side);
    }
}
