// Stand-in for AE2's CraftingTermSlot: a terminal's crafting output; taking it uses up one of each grid item.
package appeng.menu.slot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;
import appeng.helpers.ICraftingGridMenu;
import appeng.helpers.InventoryAction;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.CarriedItemInventory;
import appeng.util.inv.PlayerInternalInventory;

public class CraftingTermSlot extends AppEngCraftingSlot {
    private final InternalInventory craftingGrid;
    private final ICraftingGridMenu menu;

    /**
     * mySrc, energySrc, storage and secondMatrix are ignored in this stub, whereas AE2's slot uses
     * the network storage and energy to refill the grid's ingredients.
     */
    public CraftingTermSlot(Player player, IActionSource mySrc, IEnergySource energySrc, MEStorage storage,
            InternalInventory cMatrix, InternalInventory secondMatrix, ICraftingGridMenu menu) {
        super(player, new AppEngInternalInventory(1, null));
        this.craftingGrid = cMatrix;
        this.menu = menu;
    }

    public void setDisplayedCraftingOutput(ItemStack stack) {
        getInventory().setItemDirect(0, stack);
    }

    public AbstractContainerMenu getMenu() {
        return (AbstractContainerMenu) menu;
    }

    protected boolean isRemote() {
        return getPlayer().level().isClientSide();
    }

    /** Moves one shown output to the cursor (or the player's inventory on shift) if it fits. */
    public void doClick(InventoryAction action, Player who) {
        ItemStack output = getItem();
        if (output.isEmpty() || isRemote()) {
            return;
        }
        // CRAFT_SHIFT and CRAFT_ALL move only one result in this stub; AE2 repeats the craft for
        // these actions.
        InternalInventory target = action == InventoryAction.CRAFT_SHIFT || action == InventoryAction.CRAFT_ALL
                ? new PlayerInternalInventory(who.getInventory())
                : new CarriedItemInventory(getMenu());
        if (!target.simulateAdd(output).isEmpty()) {
            return;
        }
        ItemStack taken = output.copy();
        target.addItems(taken.copy());
        onTake(who, taken);
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < craftingGrid.size(); i++) {
            if (!craftingGrid.getStackInSlot(i).isEmpty()) {
                craftingGrid.extractItem(i, 1, false);
            }
        }
        super.onTake(player, stack);
    }
}
