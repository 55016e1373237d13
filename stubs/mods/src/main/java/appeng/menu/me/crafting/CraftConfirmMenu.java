// Stand-in for AE2's CraftConfirmMenu: the menu confirming a crafting job.
package appeng.menu.me.crafting;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import appeng.api.networking.security.IActionHost;
import appeng.helpers.ICraftingGridMenu;
import appeng.menu.AEBaseMenu;

public class CraftConfirmMenu extends AEBaseMenu {
    public CraftConfirmMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id, playerInventory, host);
    }

    /** Opens the confirmation screen for the listed jobs; screens are not opened in the stand-in. */
    public static void openWithCraftingList(IActionHost host, ServerPlayer player, Object locator,
            List<ICraftingGridMenu.AutoCraftEntry> toCraft) {
    }
}
