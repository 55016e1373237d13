package garlebex.common.items;

import appeng.items.tools.powered.WirelessTerminalItem;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

import garlebex.init.ModMenuTypes;

/**
 * Wireless essentia terminal: AE2's wireless terminal opening the essentia terminal menu on the
 * linked network.
 */
public class ItemWirelessEssentiaTerminal extends WirelessTerminalItem {

    public ItemWirelessEssentiaTerminal(Item.Properties properties) {
        super(properties);
    }

    @Override
    public MenuType<?> getMenuType() {
        return ModMenuTypes.WIRELESS_ESSENTIA_TERMINAL.get();
    }
}
