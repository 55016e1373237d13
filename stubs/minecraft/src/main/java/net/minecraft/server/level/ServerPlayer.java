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

    /** The client's reported settings are not kept: nothing the stand-in does depends on them. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        this(server, level, profile);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // The player starts at the origin facing yaw 0, whereas Minecraft's constructor places it
        // at the level's shared spawn position and angle.
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> respawnDimension = net.minecraft.world.level.Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    /**
     * sendMessage is ignored, so no spawn message is sent as in Minecraft; a null position keeps
     * the given angle and forced flag, where Minecraft resets them to 0 and false.
     */
    public void setRespawnPosition(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, BlockPos pos, float angle,
                                   boolean forced, boolean sendMessage) {
        this.respawnDimension = pos == null ? net.minecraft.world.level.Level.OVERWORLD : dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    /** Where a respawning player stands and which way it faces (towards the respawn block). */
    public record RespawnPosAngle(net.minecraft.world.phys.Vec3 position, float yaw) {
        public static RespawnPosAngle of(net.minecraft.world.phys.Vec3 position, BlockPos towards) {
            double dx = towards.getX() + 0.5 - position.x;
            double dz = towards.getZ() + 0.5 - position.z;
            return new RespawnPosAngle(position, (float) net.minecraft.util.Mth.wrapDegrees(Math.atan2(dz, dx) * (180.0 / Math.PI) - 90.0));
        }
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
