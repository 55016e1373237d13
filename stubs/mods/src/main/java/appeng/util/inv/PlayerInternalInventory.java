// Stand-in for AE2's PlayerInternalInventory: the player's main inventory slots (hotbar first) as an InternalInventory.
package appeng.util.inv;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;

public class PlayerInternalInventory implements InternalInventory {
    private final Inventory inventory;

    public PlayerInternalInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public int size() {
        return inventory.items.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inventory.items.get(slot);
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        inventory.items.set(slot, stack);
    }
}
