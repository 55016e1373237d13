// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the server. Client and stand-in server run in one
// process without a connection, so a menu button click is handed to the running server's player of the same profile, whose open
// menu handles it as the server does on the button-click packet; with no such player or menu, the click goes nowhere.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (minecraft.player == null || server == null) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getGameProfile().getId());
        AbstractContainerMenu menu = player == null ? null : player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public boolean isCreative() {
        return minecraft.player != null && minecraft.player.isCreative();
    }
}
