// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; vanilla packets are dropped.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public int aboveGroundTickCount;
    private final MinecraftServer server;
    private final Connection connection;

    /**
     * The cookie is ignored here; Minecraft's listener reads from it, such as whether the
     * connection was transferred.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
    }
}
