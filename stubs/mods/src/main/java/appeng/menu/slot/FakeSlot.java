// Stand-in for AE2's FakeSlot: a filter slot; placing an item sets the filter, taking clears it, nothing moves.
package appeng.menu.slot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;

public class FakeSlot extends AppEngSlot {
    public FakeSlot(InternalInventory inv, int invSlot) {
        super(inv, invSlot);
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }

    @Override
    public void set(ItemStack stack) {
        getInventory().setItemDirect(getContainerSlot(), stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
    }

    @Override
    public ItemStack remove(int amount) {
        return ItemStack.EMPTY;
    }
}
