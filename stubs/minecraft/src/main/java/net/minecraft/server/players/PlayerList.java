// Stand-in for Minecraft's PlayerList: the players joined to the stand-in server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /**
     * Only takes the player off the list; Minecraft's remove also saves the player and removes it
     * from its level.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
