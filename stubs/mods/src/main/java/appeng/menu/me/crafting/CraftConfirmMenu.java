// Stand-in for AE2's CraftConfirmMenu: the menu confirming a crafting job.
package appeng.menu.me.crafting;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import appeng.menu.AEBaseMenu;

public class CraftConfirmMenu extends AEBaseMenu {
    public CraftConfirmMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id, playerInventory, host);
    }
}
