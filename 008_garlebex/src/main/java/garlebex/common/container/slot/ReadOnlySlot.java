/*
 * Shows one slot of an item handler without allowing changes. getItem reads straight from the
 * handler, while placing, setting, removing and pickup are each refused or ignored.
 */
package garlebex.common.container.slot;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class ReadOnlySlot extends Slot {

    /**
     * A zero-sized container only satisfies the Slot constructor; getItem is overridden so it
     * reads from the handler instead.
     */
    private static final Container EMPTY_INVENTORY = new SimpleContainer(0);
    private final IItemHandler handler;
    private final int handlerIndex;

    public ReadOnlySlot(IItemHandler handler, int index, int xPosition, int yPosition) {
        super(EMPTY_INVENTORY, 0, xPosition, yPosition);
        this.handler = handler;
        this.handlerIndex = index;
    }

    @Override
    public ItemStack getItem() {
        return this.handler.getStackInSlot(this.handlerIndex);
    }


    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public final void set(ItemStack stack) {
    }

    @Override
    public int getMaxStackSize() {
        // A maximum stack size of 0 leaves no room for any item in this slot.
        return 0;
    }

    @Override
    public ItemStack remove(int amount) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }
}
