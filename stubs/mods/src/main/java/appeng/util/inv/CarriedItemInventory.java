// Stand-in for AE2's CarriedItemInventory: the stack a menu's cursor carries, as a one-slot InternalInventory.
package appeng.util.inv;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;

public class CarriedItemInventory implements InternalInventory {
    private final AbstractContainerMenu menu;

    public CarriedItemInventory(AbstractContainerMenu menu) {
        this.menu = menu;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return menu.getCarried();
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        menu.setCarried(stack);
    }
}
