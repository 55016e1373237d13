// Stand-in for AE2's CraftingMatrixSlot: a slot of a crafting grid that tells its menu when it changes.
package appeng.menu.slot;

import net.minecraft.world.inventory.AbstractContainerMenu;

import appeng.api.inventories.InternalInventory;

public class CraftingMatrixSlot extends AppEngSlot {
    private final AbstractContainerMenu menu;

    public CraftingMatrixSlot(AbstractContainerMenu menu, InternalInventory inv, int invSlot) {
        super(inv, invSlot);
        this.menu = menu;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        menu.slotsChanged(container);
    }
}
