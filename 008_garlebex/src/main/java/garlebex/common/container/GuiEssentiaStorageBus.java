package garlebex.common.container;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the essentia storage bus, laid out by its AE2 style document.
 */
public class GuiEssentiaStorageBus extends AEBaseScreen<ContainerEssentiaStorageBus> {

    public GuiEssentiaStorageBus(ContainerEssentiaStorageBus menu, Inventory inv, Component title, ScreenStyle style) {
        super(menu, inv, title, style);
    }
}
