/*
 * Static helpers that read and edit focus pouch contents through IFocusPouch, always working on a
 * copied list. contents copies whatever the pouch returns, or gives an empty list for a null
 * result or a non-pouch item. replace and insert edit that copy, then write it back with
 * setFocusPouchContents and return its result. Only empty stacks or FocusItem stacks are accepted,
 * and each is cut to a count of one.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.wands.IFocusPouch;

public final class FocusPouchAccess {
    private FocusPouchAccess() {
    }

    public static boolean isFocusPouch(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof IFocusPouch;
    }

    public static NonNullList<ItemStack> contents(ItemStack stack) {
        if (stack.getItem() instanceof IFocusPouch pouch) {
            var contents = pouch.getFocusPouchContents(stack);
            // Callers can change the returned list freely without touching the pouch; a null
            // result becomes a list of size zero.
            return contents == null ? NonNullList.create() : copyOf(contents);
        }
        return NonNullList.create();
    }

    public static boolean replace(ItemStack pouch, int slot, ItemStack replacement) {
        if (!(pouch.getItem() instanceof IFocusPouch iface)
                || !(replacement.isEmpty() || replacement.getItem() instanceof TCFunctionalItems.FocusItem)) {
            return false;
        }
        var contents = contents(pouch);
        // The bound comes from the copied list, so a pouch that reports no contents rejects every
        // slot.
        if (slot < 0 || slot >= contents.size()) {
            return false;
        }
        // A stack of three foci is stored as one, matching the pouch's rule that each filled slot
        // holds a count of exactly one.
        contents.set(slot, replacement.isEmpty() ? ItemStack.EMPTY : replacement.copyWithCount(1));
        return iface.setFocusPouchContents(pouch, contents);
    }

    public static boolean insert(ItemStack pouch, ItemStack focus) {
        if (focus.isEmpty() || !(focus.getItem() instanceof TCFunctionalItems.FocusItem)
                || !(pouch.getItem() instanceof IFocusPouch iface)) {
            return false;
        }
        var contents = contents(pouch);
        // The focus goes into the first empty slot; a full pouch returns false without writing
        // anything.
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).isEmpty()) {
                contents.set(i, focus.copyWithCount(1));
                return iface.setFocusPouchContents(pouch, contents);
            }
        }
        return false;
    }

    public static boolean setContents(ItemStack pouch, List<ItemStack> contents) {
        return pouch.getItem() instanceof IFocusPouch iface && iface.setFocusPouchContents(pouch, copyOf(contents));
    }

    private static NonNullList<ItemStack> copyOf(List<ItemStack> source) {
        var copy = NonNullList.withSize(source.size(), ItemStack.EMPTY);
        for (int i = 0; i < source.size(); i++) {
            var stack = source.get(i);
            // Null entries become EMPTY, so the copy never holds nulls.
            copy.set(i, stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        return copy;
    }
}
