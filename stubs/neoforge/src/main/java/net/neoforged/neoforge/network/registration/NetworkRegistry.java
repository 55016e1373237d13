// Stand-in for NeoForge's NetworkRegistry: the registered payload types, their codecs and handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps every payload type in one static map keyed by its id, in registration order, filled
 * through PayloadRegistrar; registering an id twice throws. roundTrip and handle find a payload by
 * its type's id and ignore the stored direction and version.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, direction, version));
    }

    /** Every client the stand-in server has speaks the mods' own channels. */
    public static boolean hasChannel(ServerGamePacketListenerImpl listener, ResourceLocation id) {
        return listener != null && PAYLOADS.containsKey(id);
    }

    public static Collection<Registration<?>> registrations() {
        return Collections.unmodifiableCollection(PAYLOADS.values());
    }

    /** Writes the payload with its registered codec and reads it back, as the wire would. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(T payload) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        return registration.codec().decode(buffer);
    }

    /** Decodes a copy of the payload and hands it to its registered handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, IPayloadContext context) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        registration.handler().handle(roundTrip(payload), context);
    }

    public enum Direction {
        TO_SERVER,
        TO_CLIENT,
        BOTH
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {
    }
}
