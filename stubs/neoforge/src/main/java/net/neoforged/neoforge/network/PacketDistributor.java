// Stand-in for NeoForge's PacketDistributor: payloads are encoded and decoded with their registered codec, then dropped (no client); a payload sent to the server reaches its handler as the first player's, and started as the client with a player, one sent to that player reaches its client handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** The stand-in's client is the server's first joined player: what it sends reaches each payload's server handler. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) {
            send(payload, payloads);
            return;
        }
        handle(server.getPlayerList().getPlayers().get(0), payload, payloads);
    }

    /** Started as the client, with its player in a level, the client is the server's first player's: what is sent to him reaches its client handlers. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!net.neoforged.fml.loading.FMLEnvironment.dist.isClient() || net.minecraft.client.Minecraft.getInstance().player == null
                || player.server.getPlayerList().getPlayers().indexOf(player) != 0) {
            send(payload, payloads);
            return;
        }
        handle(net.minecraft.client.Minecraft.getInstance().player, payload, payloads);
    }

    /** Hands the payloads to their handlers as the given player's, their work run at once. */
    private static void handle(net.minecraft.world.entity.player.Player player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        net.neoforged.neoforge.network.handling.IPayloadContext context = new net.neoforged.neoforge.network.handling.IPayloadContext() {
            @Override
            public net.minecraft.world.entity.player.Player player() {
                return player;
            }

            @Override
            public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return java.util.concurrent.CompletableFuture.completedFuture(null);
            }
        };
        NetworkRegistry.handle(payload, context);
        for (CustomPacketPayload next : payloads) {
            NetworkRegistry.handle(next, context);
        }
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, payloads);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, payloads);
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, payloads);
    }

    private static void send(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.roundTrip(payload);
        for (CustomPacketPayload next : payloads) {
            NetworkRegistry.roundTrip(next);
        }
    }
}
