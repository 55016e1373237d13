// Stand-in for AE2's AppEngSlot: a menu slot over one slot of an InternalInventory.
package appeng.menu.slot;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;

public class AppEngSlot extends Slot {
    private final InternalInventory inventory;
    private final int invSlot;

    public AppEngSlot(InternalInventory inv, int invSlot) {
        super(asContainer(inv), invSlot, 0, 0);
        this.inventory = inv;
        this.invSlot = invSlot;
    }

    public InternalInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return inventory.isItemValid(invSlot, stack);
    }

    /** The inventory seen as a vanilla container, writing through. */
    private static Container asContainer(InternalInventory inv) {
        return new Container() {
            @Override
            public int getContainerSize() {
                return inv.size();
            }

            @Override
            public boolean isEmpty() {
                return inv.isEmpty();
            }

            @Override
            public ItemStack getItem(int slot) {
                return inv.getStackInSlot(slot);
            }

            @Override
            public ItemStack removeItem(int slot, int amount) {
                return inv.extractItem(slot, amount, false);
            }

            @Override
            public ItemStack removeItemNoUpdate(int slot) {
                ItemStack stack = inv.getStackInSlot(slot);
                inv.setItemDirect(slot, ItemStack.EMPTY);
                return stack;
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                inv.setItemDirect(slot, stack);
            }

            @Override
            public void setChanged() {
            }

            @Override
            public boolean stillValid(Player player) {
                return true;
            }

            @Override
            public void clearContent() {
                for (int i = 0; i < inv.size(); i++) {
                    inv.setItemDirect(i, ItemStack.EMPTY);
                }
            }
        };
    }
}
