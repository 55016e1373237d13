/*
 * Tells the client which research it is missing; on the main thread, the client hands the name to
 * ResearchGateOverlay as its pending research.
 */
package garlebex.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.client.ResearchGateOverlay;

public record ResearchGateErrorPacket(String research) implements CustomPacketPayload {

    public static final Type<ResearchGateErrorPacket> TYPE =
            new Type<>(GarleBex.id("research_gate_error"));

    /**
     * Only the research name is sent, as a UTF string that is read back with readUtf and its
     * default length limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchGateErrorPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.research),
                    buf -> new ResearchGateErrorPacket(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnClient(final IPayloadContext ctx) {
        ctx.enqueueWork(() -> ResearchGateOverlay.setPendingResearch(this.research));
    }
}
