// Stand-in for Minecraft's ServerPlayer: a player on the stand-in server; game mode in plain fields.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements net.minecraft.commands.CommandSource {
    public final MinecraftServer server;
    public net.minecraft.server.network.ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Commands the player types run at operator level 4 (the stand-in server's one player is its operator). */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, 4, getGameProfile().getName(), server);
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
