// Stand-in for AE2's ICraftingGridMenu: a menu with a crafting grid that can be filled from a recipe and ask for crafts.
package appeng.helpers;

import java.util.List;

import appeng.api.inventories.InternalInventory;

public interface ICraftingGridMenu {
    InternalInventory getCraftingMatrix();

    /** Asks the grid to craft what the grid could not be filled with. */
    void startAutoCrafting(List<AutoCraftEntry> toCraft);

    /** One key the player asked the grid to craft, with the amount. */
    record AutoCraftEntry(appeng.api.stacks.AEKey what, long amount) {
    }
}
