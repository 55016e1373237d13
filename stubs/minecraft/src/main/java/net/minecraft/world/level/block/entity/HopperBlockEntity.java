// Stand-in for Minecraft's HopperBlockEntity: only its item insertion into a container (honouring sided slots).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class HopperBlockEntity {
    private HopperBlockEntity() {
    }

    /** Puts as much of the stack as fits into the destination; returns what is left. */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack, @Nullable Direction side) {
        if (destination instanceof WorldlyContainer sided && side != null) {
            for (int slot : sided.getSlotsForFace(side)) {
                if (stack.isEmpty()) break;
                if (sided.canPlaceItemThroughFace(slot, stack, side)) stack = tryMoveInItem(destination, stack, slot);
            }
        } else {
            for (int slot = 0; slot < destination.getContainerSize() && !stack.isEmpty(); slot++) {
                stack = tryMoveInItem(destination, stack, slot);
            }
        }
        return stack;
    }

    private static ItemStack tryMoveInItem(Container destination, ItemStack stack, int slot) {
        if (!destination.canPlaceItem(slot, stack)) return stack;
        // Minecraft also sets a transfer cooldown when the destination is an empty hopper; this
        // stub does not.
        ItemStack present = destination.getItem(slot);
        if (present.isEmpty()) {
            int moved = Math.min(stack.getCount(), destination.getMaxStackSize(stack));
            destination.setItem(slot, stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(present, stack)) {
            int moved = Math.min(stack.getCount(), destination.getMaxStackSize(present) - present.getCount());
            if (moved > 0) {
                present.grow(moved);
                stack.shrink(moved);
                destination.setChanged();
            }
        }
        return stack;
    }
}
