// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the server; the stand-in runs in one process, so a menu button click goes straight to the open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (minecraft.player != null && minecraft.screen instanceof MenuAccess<?> access
                && access.getMenu().containerId == containerId) {
            access.getMenu().clickMenuButton(minecraft.player, buttonId);
        }
    }

    public boolean isCreative() {
        return minecraft.player != null && minecraft.player.isCreative();
    }
}
