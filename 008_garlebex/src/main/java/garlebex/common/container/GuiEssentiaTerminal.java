package garlebex.common.container;

import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.style.ScreenStyle;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the wired and wireless essentia terminals; they differ only in their style document.
 */
public class GuiEssentiaTerminal extends MEStorageScreen<EssentiaTerminalMenu> {

    public GuiEssentiaTerminal(EssentiaTerminalMenu menu, Inventory inv, Component title, ScreenStyle style) {
        super(menu, inv, title, style);
    }
}
