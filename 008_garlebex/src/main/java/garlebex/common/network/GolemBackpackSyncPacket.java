/*
 * Server-to-client payload that carries a golem's entity id, backpack status and skin index. The
 * client looks up the entity and passes the two values to GolemBackpackClientData.
 */
package garlebex.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import garlebex.GarleBex;

/**
 * S2C: a golem's backpack status (0 none, 1 in range, 2 out of range) and skin, for drawing it.
 */
public record GolemBackpackSyncPacket(int entityId, int status, int skin) implements CustomPacketPayload {

    public static final Type<GolemBackpackSyncPacket> TYPE = new Type<>(GarleBex.id("golem_backpack_sync"));

    /**
     * Fields are written and read as var-ints in the order entityId, status, skin, which matches
     * the record constructor passed last.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GolemBackpackSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GolemBackpackSyncPacket::entityId,
                    ByteBufCodecs.VAR_INT, GolemBackpackSyncPacket::status,
                    ByteBufCodecs.VAR_INT, GolemBackpackSyncPacket::skin,
                    GolemBackpackSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnClient(final IPayloadContext ctx) {
        // The work is queued onto the client main thread before the level is touched. An id that
        // resolves to nothing, or to something that is not a golem, is ignored.
        ctx.enqueueWork(() -> {
            if (ctx.player().level().getEntity(this.entityId) instanceof ThaumcraftGolemEntity golem) {
                GolemBackpackClientData.update(golem, this.status, this.skin);
            }
        });
    }
}
