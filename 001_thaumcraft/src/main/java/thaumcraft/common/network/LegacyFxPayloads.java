/*
 * Defines the server-to-client packets that carry visual-effect and warp events, and registers
 * them with a NeoForge payload registrar. Each nested record holds its event's fields, a type id
 * in the "thaumcraft" namespace built by id, and a stream codec whose write and read sequences
 * must match field for field. register binds each record's type, codec and handler in one chain.
 * Each handler forwards the decoded payload through client to TCNetwork.handleClientPayload, so
 * any per-type behaviour is left to that method. The crucible boil and taint burst records check
 * their fields in compact constructors, which run both when a sender builds one and when the codec
 * decodes one.
 */
package thaumcraft.common.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holder class: the nested records can reach its private id and client helpers because they are
 * members of it.
 */
public final class LegacyFxPayloads {
    /**
     * Not instantiable; only the static members and nested records are used.
     */
    private LegacyFxPayloads() {
    }

    /**
     * Registers all twenty payloads as play-phase, client-bound. Each call pairs a TYPE with its
     * STREAM_CODEC and a lambda that calls the record's private handle, which is reachable here
     * because the record is nested. This method never binds a codec or handler to a record that is
     * not listed here.
     */
    public static void register(PayloadRegistrar registrar) {
        // Each playToClient returns the registrar for the next call in the chain. The order of the
        // calls does not affect the wire format, since each payload travels under its own type id.
        registrar
            .playToClient(BlockBubblePayload.TYPE, BlockBubblePayload.STREAM_CODEC,
                (payload, context) -> BlockBubblePayload.handle(payload, context))
            .playToClient(BlockDigPayload.TYPE, BlockDigPayload.STREAM_CODEC,
                (payload, context) -> BlockDigPayload.handle(payload, context))
            .playToClient(BlockSparklePayload.TYPE, BlockSparklePayload.STREAM_CODEC,
                (payload, context) -> BlockSparklePayload.handle(payload, context))
            .playToClient(BlockArcPayload.TYPE, BlockArcPayload.STREAM_CODEC,
                (payload, context) -> BlockArcPayload.handle(payload, context))
            .playToClient(BlockZapPayload.TYPE, BlockZapPayload.STREAM_CODEC,
                (payload, context) -> BlockZapPayload.handle(payload, context))
            .playToClient(EssentiaSourcePayload.TYPE, EssentiaSourcePayload.STREAM_CODEC,
                (payload, context) -> EssentiaSourcePayload.handle(payload, context))
            .playToClient(InfusionSourcePayload.TYPE, InfusionSourcePayload.STREAM_CODEC,
                (payload, context) -> InfusionSourcePayload.handle(payload, context))
            .playToClient(ShieldPayload.TYPE, ShieldPayload.STREAM_CODEC,
                (payload, context) -> ShieldPayload.handle(payload, context))
            .playToClient(SonicPayload.TYPE, SonicPayload.STREAM_CODEC,
                (payload, context) -> SonicPayload.handle(payload, context))
            .playToClient(WispZapPayload.TYPE, WispZapPayload.STREAM_CODEC,
                (payload, context) -> WispZapPayload.handle(payload, context))
            .playToClient(ZapPayload.TYPE, ZapPayload.STREAM_CODEC,
                (payload, context) -> ZapPayload.handle(payload, context))
            .playToClient(VisDrainPayload.TYPE, VisDrainPayload.STREAM_CODEC,
                (payload, context) -> VisDrainPayload.handle(payload, context))
            .playToClient(NodeDrainPayload.TYPE, NodeDrainPayload.STREAM_CODEC,
                (payload, context) -> NodeDrainPayload.handle(payload, context))
            .playToClient(BeamPulsePayload.TYPE, BeamPulsePayload.STREAM_CODEC,
                (payload, context) -> BeamPulsePayload.handle(payload, context))
            .playToClient(BeamPulseGolemBossPayload.TYPE, BeamPulseGolemBossPayload.STREAM_CODEC,
                (payload, context) -> BeamPulseGolemBossPayload.handle(payload, context))
            .playToClient(CrucibleBoilPayload.TYPE, CrucibleBoilPayload.STREAM_CODEC,
                (payload, context) -> CrucibleBoilPayload.handle(payload, context))
            .playToClient(TaintBurstPayload.TYPE, TaintBurstPayload.STREAM_CODEC,
                (payload, context) -> TaintBurstPayload.handle(payload, context))
            .playToClient(TravelPavingStepPayload.TYPE, TravelPavingStepPayload.STREAM_CODEC,
                (payload, context) -> TravelPavingStepPayload.handle(payload, context))
            .playToClient(WarpVisualPayload.TYPE, WarpVisualPayload.STREAM_CODEC,
                (payload, context) -> WarpVisualPayload.handle(payload, context))
            .playToClient(WarpDeltaPayload.TYPE, WarpDeltaPayload.STREAM_CODEC,
                (payload, context) -> WarpDeltaPayload.handle(payload, context));
    }
    /**
     * Builds ids in the "thaumcraft" namespace; for example, id("fx_zap") gives thaumcraft:fx_zap.
     * Each TYPE below uses a distinct path, which keeps the twenty ids apart.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
    }

    /**
     * Shared client-side sink: every record's handle ends here and passes the payload and its
     * context on unchanged. The effect logic for all twenty types therefore sits in
     * TCNetwork.handleClientPayload rather than in these records.
     */
    private static void client(CustomPacketPayload payload, IPayloadContext context) {
        TCNetwork.handleClientPayload(payload, context);
    }

/**
 * Block position plus a packed color, all as fixed four-byte ints, so the body is always 16 bytes.
 */
public record BlockBubblePayload(int x, int y, int z, int color) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BlockBubblePayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_block_bubble"));
    /**
     * Writes x, y, z and color in that order. The reader's four readInt calls run left to right as
     * Java evaluates constructor arguments, so they land back in x, y, z and color.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockBubblePayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            buf.writeInt(value.color);
        }, buf -> new BlockBubblePayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));

    /**
     * Returns the shared TYPE, from which the network layer takes this payload's id and codec;
     * every record below follows the same pattern.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only handler for this payload; it forwards to client.
     */
    private static void handle(BlockBubblePayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Source and target block positions with the block state id between them. The state id is sent as
 * a VarInt, while the coordinates are fixed ints.
 */
public record BlockDigPayload(
    int sourceX,
    int sourceY,
    int sourceZ,
    int blockStateId,
    int targetX,
    int targetY,
    int targetZ
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BlockDigPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_block_dig"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockDigPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.sourceX);
            buf.writeInt(value.sourceY);
            buf.writeInt(value.sourceZ);
            // A VarInt takes one byte for values 0 to 127 and up to five bytes otherwise, so small
            // state ids stay short. The readVarInt in the fourth argument slot must stay aligned
            // with this fourth write.
            buf.writeVarInt(value.blockStateId);
            buf.writeInt(value.targetX);
            buf.writeInt(value.targetY);
            buf.writeInt(value.targetZ);
        }, buf -> new BlockDigPayload(
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readVarInt(),
            buf.readInt(), buf.readInt(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(BlockDigPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Same as the bubble payload plus a particle count, which goes last as a VarInt.
 */
public record BlockSparklePayload(int x, int y, int z, int color, int count) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BlockSparklePayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_block_sparkle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockSparklePayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            buf.writeInt(value.color);
            // The count is the final field; the default of 7 takes a single byte.
            buf.writeVarInt(value.count);
        }, buf -> new BlockSparklePayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readVarInt()));

    /**
     * Shorter form for callers that give no count: it fills in 7, so new BlockSparklePayload(x, y,
     * z, c) encodes exactly like the five-argument call with count 7.
     */
    public BlockSparklePayload(int x, int y, int z, int color) {
        this(x, y, z, color, 7);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(BlockSparklePayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Only a block position: three ints, 12 bytes.
 */
public record TravelPavingStepPayload(int x, int y, int z) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TravelPavingStepPayload> TYPE = new CustomPacketPayload.Type<>(
        LegacyFxPayloads.id("fx_travel_paving_step"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TravelPavingStepPayload> STREAM_CODEC = StreamCodec.of(
        (buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
        }, buf -> new TravelPavingStepPayload(buf.readInt(), buf.readInt(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(TravelPavingStepPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Block position plus the id of the entity the arc comes from.
 */
public record BlockArcPayload(int x, int y, int z, int sourceEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BlockArcPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_block_arc"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockArcPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            // The entity id is sent as a VarInt and read back by readVarInt in the fourth slot.
            buf.writeVarInt(value.sourceEntityId);
        }, buf -> new BlockArcPayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(BlockArcPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Start and end points are floats rather than block ints, so either end can sit inside a block.
 * Each float takes four bytes, 24 in all.
 */
public record BlockZapPayload(float x, float y, float z, float targetX, float targetY, float targetZ)
    implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BlockZapPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_block_zap"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockZapPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeFloat(value.x);
            buf.writeFloat(value.y);
            buf.writeFloat(value.z);
            buf.writeFloat(value.targetX);
            buf.writeFloat(value.targetY);
            buf.writeFloat(value.targetZ);
        }, buf -> new BlockZapPayload(
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(BlockZapPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Block position, a signed byte offset per axis, and a color. The wire order differs from the
 * component order: color is written before the three offsets.
 */
public record EssentiaSourcePayload(
    int x,
    int y,
    int z,
    byte offsetX,
    byte offsetY,
    byte offsetZ,
    int color
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EssentiaSourcePayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_essentia_source"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EssentiaSourcePayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            // Color is written fourth, straight after the coordinates, so the reader must take it
            // fourth as well.
            buf.writeInt(value.color);
            buf.writeByte(value.offsetX);
            buf.writeByte(value.offsetY);
            buf.writeByte(value.offsetZ);
        }, buf -> {
            // The reader stores x, y, z and color in locals first because the constructor wants
            // color last. Calling readInt inline in the last argument slot would consume the bytes
            // in the wrong order.
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            int color = buf.readInt();
            return new EssentiaSourcePayload(
                x,
                y,
                z,
                buf.readByte(),
                buf.readByte(),
                buf.readByte(),
                color);
        });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(EssentiaSourcePayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Same fields, wire layout and read order as EssentiaSourcePayload, but under its own id, so the
 * client can tell the two apart.
 */
public record InfusionSourcePayload(
    int x,
    int y,
    int z,
    byte offsetX,
    byte offsetY,
    byte offsetZ,
    int color
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<InfusionSourcePayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_infusion_source"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InfusionSourcePayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            buf.writeInt(value.color);
            buf.writeByte(value.offsetX);
            buf.writeByte(value.offsetY);
            buf.writeByte(value.offsetZ);
        }, buf -> {
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            int color = buf.readInt();
            return new InfusionSourcePayload(
                x,
                y,
                z,
                buf.readByte(),
                buf.readByte(),
                buf.readByte(),
                color);
        });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(InfusionSourcePayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Two entity ids with different encodings: the source is a VarInt and the target is a fixed int.
 * The reader mirrors that pairing, so changing only one side would shift every later byte.
 */
public record ShieldPayload(int sourceEntityId, int targetEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShieldPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_shield"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.sourceEntityId);
            buf.writeInt(value.targetEntityId);
        }, buf -> new ShieldPayload(buf.readVarInt(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(ShieldPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * One entity id as a VarInt; the body is one to five bytes.
 */
public record SonicPayload(int sourceEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SonicPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_sonic"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SonicPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> buf.writeVarInt(value.sourceEntityId),
            buf -> new SonicPayload(buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(SonicPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Source and target entity ids, both sent as VarInts.
 */
public record WispZapPayload(int sourceEntityId, int targetEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WispZapPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_wisp_zap"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WispZapPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.sourceEntityId);
            buf.writeVarInt(value.targetEntityId);
        }, buf -> new WispZapPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(WispZapPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Same layout as WispZapPayload, two VarInt entity ids, kept apart by its own id.
 */
public record ZapPayload(int sourceEntityId, int targetEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ZapPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_zap"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ZapPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.sourceEntityId);
            buf.writeVarInt(value.targetEntityId);
        }, buf -> new ZapPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(ZapPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Source and target block positions as six fixed ints, followed by one byte for primalIndex.
 */
public record VisDrainPayload(
    int x,
    int y,
    int z,
    int targetX,
    int targetY,
    int targetZ,
    byte primalIndex
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VisDrainPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_vis_drain"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VisDrainPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            buf.writeInt(value.targetX);
            buf.writeInt(value.targetY);
            buf.writeInt(value.targetZ);
            // writeByte keeps the low eight bits and readByte returns them as a signed value, so a
            // byte component round-trips unchanged.
            buf.writeByte(value.primalIndex);
        }, buf -> new VisDrainPayload(
            buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readByte()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(VisDrainPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Block position, the draining entity's id as a VarInt, then a fixed-int color.
 */
public record NodeDrainPayload(
    int x,
    int y,
    int z,
    int drainerEntityId,
    int color
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NodeDrainPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_node_drain"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NodeDrainPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            buf.writeVarInt(value.drainerEntityId);
            buf.writeInt(value.color);
        }, buf -> new NodeDrainPayload(
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readVarInt(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(NodeDrainPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Two VarInt entity ids followed by a fixed-int color.
 */
public record BeamPulsePayload(int sourceEntityId, int targetEntityId, int color) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BeamPulsePayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_beam_pulse"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BeamPulsePayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.sourceEntityId);
            buf.writeVarInt(value.targetEntityId);
            buf.writeInt(value.color);
        }, buf -> new BeamPulsePayload(buf.readVarInt(), buf.readVarInt(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(BeamPulsePayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * The same two VarInt entity ids as the beam pulse but no color, under a separate id.
 */
public record BeamPulseGolemBossPayload(int sourceEntityId, int targetEntityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BeamPulseGolemBossPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_beam_pulse_golem_boss"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BeamPulseGolemBossPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.sourceEntityId);
            buf.writeVarInt(value.targetEntityId);
        }, buf -> new BeamPulseGolemBossPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(BeamPulseGolemBossPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * Crucible position, fluid height, intensity and a variable-length list of colors. The compact
 * constructor checks these values, so any instance holds a finite non-negative height, an
 * intensity of 1 or 5, and an unmodifiable list of at most 256 colors.
 */
public record CrucibleBoilPayload(
    int x,
    int y,
    int z,
    float fluidHeight,
    byte intensity,
    List<Integer> aspectColors
) implements CustomPacketPayload {
    /**
     * Cap on the color list, checked in the constructor, the encoder and the decoder.
     */
    private static final int MAX_ASPECT_COLORS = 256;
    public static final CustomPacketPayload.Type<CrucibleBoilPayload> TYPE = new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_crucible_boil"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CrucibleBoilPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            // Checked before any byte is written, so an oversized list fails without leaving a
            // half-written body.
            if (value.aspectColors.size() > MAX_ASPECT_COLORS) {
                throw new IllegalArgumentException("Too many crucible aspect colors: " + value.aspectColors.size());
            }
            buf.writeInt(value.x);
            buf.writeInt(value.y);
            buf.writeInt(value.z);
            buf.writeFloat(value.fluidHeight);
            buf.writeByte(value.intensity);
            // A VarInt count prefix, then one fixed int per color. With three colors the body is
            // 17 header bytes (12 for the position, 4 for the height, 1 for the intensity), plus 1
            // count byte and 12 color bytes, 30 in all.
            buf.writeVarInt(value.aspectColors.size());
            value.aspectColors.forEach(buf::writeInt);
        }, buf -> {
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            float fluidHeight = buf.readFloat();
            byte intensity = buf.readByte();
            // The count comes from the wire, so it is checked before it sizes anything.
            int size = buf.readVarInt();
            // Rejecting counts outside 0 to 256 stops a bad count from pre-sizing a huge ArrayList
            // or looping past the body. A count of 0 passes and yields an empty list.
            if (size < 0 || size > MAX_ASPECT_COLORS) {
                throw new IllegalArgumentException("Invalid crucible aspect color count: " + size);
            }
            List<Integer> colors = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                colors.add(buf.readInt());
            }
            // Built through the canonical constructor, so received heights and intensities get the
            // same checks as sent ones; a bad value makes decoding throw.
            return new CrucibleBoilPayload(x, y, z, fluidHeight, intensity, List.copyOf(colors));
        });

    /**
     * Runs on every construction, decoding included.
     */
    public CrucibleBoilPayload {
        // Float.isFinite rejects NaN and both infinities, and the < 0 test then rejects negatives.
        // The first test is needed because every comparison with NaN is false, so fluidHeight < 0
        // alone would let NaN through.
        if (!Float.isFinite(fluidHeight) || fluidHeight < 0) {
            throw new IllegalArgumentException("Invalid crucible fluid height: " + fluidHeight);
        }
        // Only 1 and 5 are accepted; 0, 2 to 4 and every other value throw.
        if (intensity != 1 && intensity != 5) {
            throw new IllegalArgumentException("TC4 crucible event intensity must be 1 or 5: " + intensity);
        }
        // Replaces the component with an unmodifiable copy, so later changes to the caller's list
        // cannot reach the payload. List.copyOf throws NullPointerException on a null list or a
        // null element.
        aspectColors = List.copyOf(aspectColors);
        // Checked after the copy, on the list the record will actually hold.
        if (aspectColors.size() > MAX_ASPECT_COLORS) {
            throw new IllegalArgumentException("Too many crucible aspect colors: " + aspectColors.size());
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(CrucibleBoilPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * A point given as doubles, a height, a small effect type code and a base count. The decoder also
 * builds through the compact constructor, so out-of-range values from the wire make decoding
 * throw.
 */
public record TaintBurstPayload(
    double x,
    double y,
    double z,
    float height,
    byte effectType,
    int baseCount
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TaintBurstPayload> TYPE =
        new CustomPacketPayload.Type<>(LegacyFxPayloads.id("fx_taint_burst"));
    /**
     * Each double takes eight bytes, giving 24 for the point, then 4 for the height, 1 for the
     * type and a one- or two-byte count: 30 or 31 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TaintBurstPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            buf.writeDouble(value.x);
            buf.writeDouble(value.y);
            buf.writeDouble(value.z);
            buf.writeFloat(value.height);
            buf.writeByte(value.effectType);
            buf.writeVarInt(value.baseCount);
        }, buf -> new TaintBurstPayload(
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readFloat(),
            buf.readByte(),
            buf.readVarInt()));

    /**
     * Checks run in order (position, height, type, count), and the first failure's message is the
     * one reported.
     */
    public TaintBurstPayload {
        // All three doubles must be finite; a single NaN or infinity rejects the whole payload.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Non-finite TC4 taint FX position");
        }
        // As in the crucible payload, isFinite catches NaN, which height < 0 would miss.
        if (!Float.isFinite(height) || height < 0) {
            throw new IllegalArgumentException("Invalid TC4 taint FX height: " + height);
        }
        // Only 0, 1 and 2 are accepted; a negative byte such as -1 fails the first test.
        if (effectType < 0 || effectType > 2) {
            throw new IllegalArgumentException("Unknown TC4 taint FX type: " + effectType);
        }
        // Accepts 0 to 512 inclusive, and 513 throws. Because the count is written as a VarInt,
        // any accepted value fits in at most two bytes.
        if (baseCount < 0 || baseCount > 512) {
            throw new IllegalArgumentException("Invalid TC4 taint FX count: " + baseCount);
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(TaintBurstPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * A single short event code, two bytes on the wire.
 */
public record WarpVisualPayload(short eventType) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WarpVisualPayload> TYPE = new CustomPacketPayload.Type<>(
        LegacyFxPayloads.id("warp_visual"));
    /**
     * writeShort sends the low 16 bits and readShort restores them as a signed short, so any short
     * value round-trips.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarpVisualPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> buf.writeShort(value.eventType),
            buf -> new WarpVisualPayload(buf.readShort()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(WarpVisualPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}


/**
 * A warp type byte followed by the delta as a fixed int. A negative delta still takes four bytes
 * this way, where a VarInt would take five.
 */
public record WarpDeltaPayload(byte warpType, int delta) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WarpDeltaPayload> TYPE = new CustomPacketPayload.Type<>(
        LegacyFxPayloads.id("warp_delta"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WarpDeltaPayload> STREAM_CODEC =
        StreamCodec.of((buf, value) -> {
            // Byte first, then int; the reader takes them in the same order through its
            // constructor arguments.
            buf.writeByte(value.warpType);
            buf.writeInt(value.delta);
        }, buf -> new WarpDeltaPayload(buf.readByte(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void handle(WarpDeltaPayload payload, IPayloadContext context) {
        client(payload, context);
    }
}
}
