/*
 * Sends a position and a seed from server to client and hands them to a replaceable client
 * callback. register binds the payload's type, codec and handler to the registrar;
 * installClientEffects swaps the shared static callback that handle reads when each packet is
 * processed. The callback starts as a no-op, so packets that arrive before installation do
 * nothing.
 */
package thaumic.tinkerer.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Thaumic Tinkerer payloads for the Infused Potion.
 */
public final class TTInfusedPotionNetwork {

    /**
     * Shared by all packets; handle reads it at run time, so replacing it affects only packets
     * processed afterwards.
     */
    private static ClientEffects clientEffects = (x, y, z, seed) -> {};

    private TTInfusedPotionNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToClient(
                        FireSpherePayload.TYPE,
                        FireSpherePayload.STREAM_CODEC,
                        (payload, context) -> FireSpherePayload.handle(payload, context));
    }

    public static void installClientEffects(ClientEffects effects) {
        // A null argument falls back to the no-op so handle never calls through null.
        clientEffects = effects == null ? (x, y, z, seed) -> {} : effects;
    }

    public record FireSpherePayload(double x, double y, double z, long seed)
            implements CustomPacketPayload {

        public static final Type<FireSpherePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "infused_potion_fire_sphere"));

        public static final StreamCodec<RegistryFriendlyByteBuf, FireSpherePayload> STREAM_CODEC =
                StreamCodec.of(
                        (buffer, payload) -> {
                            // Write order must match the decoder's read order (x, y, z, seed),
                            // giving 8+8+8+8 = 32 bytes; reordering either side would swap values.
                            buffer.writeDouble(payload.x);
                            buffer.writeDouble(payload.y);
                            buffer.writeDouble(payload.z);
                            buffer.writeLong(payload.seed);
                        },
                        buffer -> new FireSpherePayload(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(FireSpherePayload payload, IPayloadContext context) {
            // Defers the callback from the network thread to the game's main thread.
            context.enqueueWork(
                    () ->
                            TTInfusedPotionNetwork.clientEffects.fireSphere(
                                    payload.x, payload.y, payload.z, payload.seed));
        }
    }

    @FunctionalInterface
    public interface ClientEffects {
        void fireSphere(double x, double y, double z, long seed);
    }
}
