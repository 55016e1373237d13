/*
 * Registers every network payload in this document on the mod event bus, together with its
 * direction and handler. init must be given the mod bus before RegisterPayloadHandlersEvent fires,
 * or none of these payloads can be sent. playToClient entries are handled on the client and
 * playToServer entries on the server.
 */
package garlebex.common.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's network payloads and their handlers.
 */
public final class ThENetworking {

    private ThENetworking() {
    }

    public static void init(final IEventBus modBus) {
        modBus.addListener(ThENetworking::registerPayloads);
    }

    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // All payloads share the "garlebex" namespace and the version string "1". Change the
        // version whenever a payload's wire format changes, so that mismatched peers are detected.
        final PayloadRegistrar registrar = event.registrar("garlebex").versioned("1");
        // For this payload, the registration itself moves handleOnClient onto the main thread. The
        // other handlers shown here call enqueueWork inside their own handle method.
        registrar.playToClient(
                GolemBackpackSyncPacket.TYPE,
                GolemBackpackSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> pkt.handleOnClient(ctx))
        );
        // The server-bound handlers are called directly because each handleOnServer shown here
        // calls enqueueWork before it touches the player or the menu.
        registrar.playToServer(
                KnowledgeInscriberGhostSlotPacket.TYPE,
                KnowledgeInscriberGhostSlotPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnServer(ctx)
        );
        registrar.playToServer(
                DistillationEncoderSetSourceC2SPacket.TYPE,
                DistillationEncoderSetSourceC2SPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnServer(ctx)
        );
        registrar.playToServer(
                CellWorkbenchC2SPacket.TYPE,
                CellWorkbenchC2SPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnServer(ctx)
        );
        registrar.playToClient(
                CellWorkbenchSyncPacket.TYPE,
                CellWorkbenchSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnClient(ctx)
        );
        registrar.playToServer(
                EssentiaTerminalFillC2SPacket.TYPE,
                EssentiaTerminalFillC2SPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnServer(ctx)
        );
        registrar.playToServer(
                EssentiaTerminalDepositC2SPacket.TYPE,
                EssentiaTerminalDepositC2SPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnServer(ctx)
        );
        registrar.playToClient(
                ResearchGateErrorPacket.TYPE,
                ResearchGateErrorPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnClient(ctx)
        );
        registrar.playToServer(
                ArcaneTerminalClearC2SPacket.TYPE,
                ArcaneTerminalClearC2SPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnServer(ctx)
        );
        registrar.playToClient(
                AssemblerPreviewSyncPacket.TYPE,
                AssemblerPreviewSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> pkt.handleOnClient(ctx)
        );
    }
}
