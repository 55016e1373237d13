// Stand-in for AE2's CraftConfirmScreen: the screen confirming a crafting job (drawing does nothing).
package appeng.client.gui.me.crafting;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.crafting.CraftConfirmMenu;

public class CraftConfirmScreen extends AEBaseScreen<CraftConfirmMenu> {
    public CraftConfirmScreen(CraftConfirmMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    /** Refreshes the shown plan before each frame. */
    protected void updateBeforeRender() {
    }
}
