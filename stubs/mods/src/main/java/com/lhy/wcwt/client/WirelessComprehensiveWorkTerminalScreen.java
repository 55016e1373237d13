// Stand-in for the Wireless Comprehensive Work Terminal's screen: AE2's ME storage screen on the terminal's menu.
package com.lhy.wcwt.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.common.MEStorageMenu;

public class WirelessComprehensiveWorkTerminalScreen extends MEStorageScreen<MEStorageMenu> {
    public WirelessComprehensiveWorkTerminalScreen(MEStorageMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
