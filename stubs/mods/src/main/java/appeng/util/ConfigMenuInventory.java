// Stand-in for AE2's ConfigMenuInventory: a generic stack inventory seen as item slots (wrapped stacks) by menus.
package appeng.util;

import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;

public class ConfigMenuInventory implements InternalInventory {
    private final GenericStackInv inv;

    public ConfigMenuInventory(GenericStackInv inv) {
        this.inv = inv;
    }

    public GenericStackInv getDelegate() {
        return inv;
    }

    @Override
    public int size() {
        return inv.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        GenericStack stack = inv.getStack(slot);
        return stack == null ? ItemStack.EMPTY : GenericStack.wrapInItemStack(stack);
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        inv.setStack(slot, convertToSuitableStack(stack));
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return convertToSuitableStack(stack) != null;
    }

    /** The generic stack an item dropped into a slot stands for, or null when the slot cannot hold it. */
    protected GenericStack convertToSuitableStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        GenericStack generic = GenericStack.fromItemStack(stack);
        return generic != null && inv.isAllowed(generic.what()) ? generic : null;
    }
}
