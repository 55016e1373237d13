// Stand-in for the Wireless Comprehensive Work Terminal's client setup: its menu opens its screen.
package com.lhy.wcwt.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import appeng.client.gui.style.StyleManager;
import appeng.menu.me.common.MEStorageMenu;

import com.lhy.wcwt.WirelessComprehensiveWorkTerminal;

public final class WirelessComprehensiveWorkTerminalClient {
    private WirelessComprehensiveWorkTerminalClient() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(WirelessComprehensiveWorkTerminal.menuType,
                (MEStorageMenu menu, Inventory inv, Component title) -> new WirelessComprehensiveWorkTerminalScreen(menu, inv, title,
                        StyleManager.loadStyleDoc("/screens/wireless_comprehensive_work_terminal.json"))));
    }
}
