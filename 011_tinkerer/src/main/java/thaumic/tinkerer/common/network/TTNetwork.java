/*
 * Defines the mod's network payloads, registers them with NeoForge, and gives server code helpers
 * that send each one. Server code calls a send method, which builds a payload record and delivers
 * it only to players whose connection reports the payload's channel; effect payloads go only to
 * players within 64 blocks of the effect's origin. On the receiving side each record's handle
 * method queues work onto the main thread. Visual payloads forward their fields to one of three
 * swappable effect hooks held in static fields, which stay no-ops until an install method replaces
 * them. The armor toggle is the one client-to-server payload, and the server answers it with a
 * status payload.
 */
package thaumic.tinkerer.common.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import thaumic.tinkerer.common.item.KamiArmorItem;
import thaumic.tinkerer.common.item.SoulHeartData;

/**
 * Centralised payload registry and helper methods. One payload per logical
 * channel.
 */
public final class TTNetwork {
    /**
     * Upper bound on sparkle positions per payload, checked both when the record is built and when
     * a count is read off the wire. At 12 bytes per position, the most a payload can carry is 3600
     * bytes of coordinates plus the count prefix.
     */
    private static final int MAX_SHADOW_SPARKS = 300;
    /**
     * Exact number of positions a dislocation payload must carry, enforced on both the building
     * and the decoding side.
     */
    public static final int DISLOCATION_BURST_COUNT = 8;
    /**
     * Default hook whose methods do nothing, so client handlers can call the current hook without
     * a null check before anything is installed.
     */
    private static final ExperienceEffects NO_EXPERIENCE_EFFECTS = new ExperienceEffects() {
        @Override
        public void absorbedOrb(double x, double y, double z, float size) {
        }

        @Override
        public void bottledXp(double x, double y, double z) {
        }
    };
    /**
     * No-op default for the sparkle hook, written as a lambda because the interface has a single
     * method.
     */
    private static final ShadowEffects NO_SHADOW_EFFECTS = positions -> {
    };
    private static final FocusEffects NO_FOCUS_EFFECTS = new FocusEffects() {
        @Override
        public void dislocationBursts(List<Vec3> positions) {
        }

        @Override
        public void smelt(int sourceEntityId, BlockPos target, boolean active, boolean completion, long seed) {
        }

        @Override
        public void mendingSparkle(float x, float y, float z) {
        }
    };
    /**
     * Current effect hooks, read by the client-side payload handlers when their queued work runs.
     * They start as the no-op defaults and change only through the install methods below.
     */
    private static ExperienceEffects experienceEffects = NO_EXPERIENCE_EFFECTS;
    private static ShadowEffects shadowEffects = NO_SHADOW_EFFECTS;
    private static FocusEffects focusEffects = NO_FOCUS_EFFECTS;

    private TTNetwork() {
    }

    /**
     * Registers all runtime payload handlers with NeoForge.
     *
     * @param event payload handler registration event
     */
    public static void register(
            RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this one version string, so a change to any
        // codec's wire layout affects the whole set.
        PayloadRegistrar registrar = event.registrar("1");
        // Each registration pairs a payload type with its codec and handler. playToClient accepts
        // the payload only on the client, and playToServer only on the server.
        registrar.playToClient(SoulHeartsPayload.TYPE, SoulHeartsPayload.STREAM_CODEC,
                (payload, context) -> SoulHeartsPayload.handle(payload,
                        context));
        registrar.playToClient(ExperienceWispPayload.TYPE, ExperienceWispPayload.STREAM_CODEC,
                (payload, context) -> ExperienceWispPayload.handle(payload,
                        context));
        registrar.playToClient(ExperienceBottlePayload.TYPE,
                ExperienceBottlePayload.STREAM_CODEC, (payload,
                        context) -> ExperienceBottlePayload.handle(payload,
                        context));
        // The only server-bound payload here. Its handler writes the flag on the server and then
        // sends a status payload back.
        registrar.playToServer(ToggleKamiArmorPayload.TYPE,
                ToggleKamiArmorPayload.STREAM_CODEC, (payload,
                        context) -> ToggleKamiArmorPayload.handle(payload,
                        context));
        registrar.playToClient(KamiArmorStatusPayload.TYPE,
                KamiArmorStatusPayload.STREAM_CODEC, (payload,
                        context) -> KamiArmorStatusPayload.handle(payload,
                        context));
        registrar.playToClient(ShadowSparklesPayload.TYPE,
                ShadowSparklesPayload.STREAM_CODEC, (payload,
                        context) -> ShadowSparklesPayload.handle(payload,
                        context));
        registrar.playToClient(DislocationBurstsPayload.TYPE,
                DislocationBurstsPayload.STREAM_CODEC, (payload,
                        context) -> DislocationBurstsPayload.handle(payload,
                        context));
        registrar.playToClient(SmeltEffectsPayload.TYPE,
                SmeltEffectsPayload.STREAM_CODEC, (payload,
                        context) -> SmeltEffectsPayload.handle(payload, context));
        registrar.playToClient(MendingSparklePayload.TYPE,
                MendingSparklePayload.STREAM_CODEC, (payload,
                        context) -> MendingSparklePayload.handle(payload,
                        context));
    }

    /**
     * Sends the soul heart point total to a player.
     *
     * @param player  recipient
     * @param current current point total
     */
    public static void sendSoulHearts(ServerPlayer player, int current) {
        // Skips players whose connection lacks this channel, so a missing or unfinished connection
        // just drops the update instead of sending.
        if (!canSend(player, SoulHeartsPayload.TYPE.id())) return;
        PacketDistributor.sendToPlayer(player, new SoulHeartsPayload(current));
    }

    /**
     * Sends an experience wisp to all nearby clients.
     *
     * @param level source level
     * @param x     source x
     * @param y     source y
     * @param z     source z
     * @param size  wisp size
     */
    public static void sendExperienceWisp(ServerLevel level, double x,
            double y, double z, float size) {
        // Each player in the level is checked separately, and one new payload is built per player
        // who passes both filters.
        for (ServerPlayer player : level.players()) {
            // Distances are compared squared to avoid a square root. A player 50 blocks away on x
            // and 40 on z gives 2500 + 1600 = 4100, which is over 4096, so that player is skipped.
            if (player.distanceToSqr(x, y, z) > 64.0D * 64.0D) continue;
            if (!canSend(player, ExperienceWispPayload.TYPE.id())) continue;
            PacketDistributor.sendToPlayer(player,
                    new ExperienceWispPayload(x, y, z, size));
        }
    }

    /**
     * Sends an experience bottle effect to one player.
     *
     * @param player recipient
     * @param x      effect x
     * @param y      effect y
     * @param z      effect z
     */
    public static void sendExperienceBottle(ServerPlayer player, double x,
            double y, double z) {
        if (!canSend(player, ExperienceBottlePayload.TYPE.id())) return;
        PacketDistributor.sendToPlayer(player,
                new ExperienceBottlePayload(x, y, z));
    }

    /**
     * Sends Kami Armor state to one player.
     *
     * @param player  recipient
     * @param enabled enabled state
     */
    public static void sendKamiArmorStatus(ServerPlayer player,
            boolean enabled) {
        if (!canSend(player, KamiArmorStatusPayload.TYPE.id())) return;
        PacketDistributor.sendToPlayer(player,
                new KamiArmorStatusPayload(enabled));
    }

    /**
     * Sends Shadowbeam sparkles to players near the first position.
     *
     * @param level     source level
     * @param positions sparkle positions
     */
    public static void sendShadowSparkles(ServerLevel level,
            List<Vec3> positions) {
        // Returns early because getFirst below throws on an empty list, and an empty payload would
        // have nothing to show.
        if (positions.isEmpty()) return;
        // The record is built once and the same instance goes to every player in range. Its
        // constructor throws if there are more than MAX_SHADOW_SPARKS positions.
        ShadowSparklesPayload payload = new ShadowSparklesPayload(positions);
        // Only the first position decides who is in range, so sparkles far from it are not used in
        // the distance check.
        Vec3 origin = positions.getFirst();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(origin) > 64.0D * 64.0D) continue;
            if (!canSend(player, ShadowSparklesPayload.TYPE.id())) continue;
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Sends Dislocation bursts to players near the first position.
     *
     * @param level     source level
     * @param positions exactly eight burst positions
     */
    public static void sendDislocationBursts(ServerLevel level,
            List<Vec3> positions) {
        // Building the payload first matters: its constructor throws unless exactly
        // DISLOCATION_BURST_COUNT positions are given, so getFirst on the next line always finds
        // an element.
        DislocationBurstsPayload payload = new DislocationBurstsPayload(positions);
        Vec3 origin = positions.getFirst();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(origin) > 64.0D * 64.0D) continue;
            if (!canSend(player, DislocationBurstsPayload.TYPE.id())) continue;
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Sends smelt effects to players near the target block.
     *
     * @param level          source level
     * @param sourceEntityId source entity id
     * @param target         smelted block position
     * @param active         whether the effect is active
     * @param completion     whether the smelt completed
     * @param seed           effect seed
     */
    public static void sendSmeltEffects(ServerLevel level, int sourceEntityId,
            BlockPos target, boolean active, boolean completion,
            long seed) {
        // The seed is sent along so each receiving client can use the same value.
        SmeltEffectsPayload payload = new SmeltEffectsPayload(sourceEntityId,
                target, active, completion, seed);
        // Range is measured from the center of the target block, half a block in from its corner
        // on each axis.
        Vec3 origin = Vec3.atCenterOf(target);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(origin) > 64.0D * 64.0D) continue;
            if (!canSend(player, SmeltEffectsPayload.TYPE.id())) continue;
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Sends one mending sparkle to players near the given position.
     *
     * @param level    source level
     * @param position sparkle position
     */
    public static void sendMendingSparkle(ServerLevel level,
            Vec3 position) {
        // Coordinates are narrowed to float before sending. Near 1,000,000 blocks out, floats are
        // spaced 0.0625 apart, so positions there are rounded to that step.
        MendingSparklePayload payload = new MendingSparklePayload(
                (float) position.x, (float) position.y,
                (float) position.z);
        for (ServerPlayer player : level.players()) {
            // Same 64-block radius as the other effects, written with int operands; 64 * 64 = 4096
            // is widened for the double comparison.
            if (player.distanceToSqr(position) > 64 * 64) continue;
            if (!canSend(player, MendingSparklePayload.TYPE.id())) continue;
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Installs the experience effect implementation; null restores the no-op one.
     *
     * @param installed effect implementation
     */
    public static void installExperienceEffects(
            ExperienceEffects installed) {
        // A null argument puts back the no-op default, so the field is never null and handlers
        // never need to check it.
        experienceEffects = installed == null ? NO_EXPERIENCE_EFFECTS
                : installed;
    }

    /**
     * Installs the Shadowbeam effect implementation; null restores the no-op one.
     *
     * @param installed effect implementation
     */
    public static void installShadowEffects(ShadowEffects installed) {
        shadowEffects = installed == null ? NO_SHADOW_EFFECTS : installed;
    }

    /**
     * Installs the focus and mending effect implementation; null restores the
     * no-op one.
     *
     * @param installed effect implementation
     */
    public static void installFocusEffects(FocusEffects installed) {
        focusEffects = installed == null ? NO_FOCUS_EFFECTS : installed;
    }

    /**
     * Checks that the player has a connection, that the connection has a network channel, and that
     * NeoForge's registry reports this payload's channel on that connection. The checks
     * short-circuit in that order, so later ones never run against a null connection.
     */
    private static boolean canSend(ServerPlayer player,
            ResourceLocation payload) {
        return player.connection != null
                && player.connection.getConnection().channel() != null
                && NetworkRegistry.hasChannel(player.connection, payload);
    }

    /**
     * Carries the soul heart point total to the client as one varint.
     */
    public record SoulHeartsPayload(int points) implements CustomPacketPayload {
        public static final Type<SoulHeartsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "soul_hearts"));
        /**
         * A varint takes 1 byte for values 0 to 127 and 2 bytes up to 16383. Negative totals still
         * decode correctly but always take 5 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SoulHeartsPayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> buffer.writeVarInt(payload.points),
                        buffer -> new SoulHeartsPayload(
                                buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Runs as queued work rather than directly, so the value is stored from the client's main
         * thread.
         */
        private static void handle(SoulHeartsPayload payload,
                IPayloadContext context) {
            context.enqueueWork(
                    () -> SoulHeartData.setClientPoints(payload.points));
        }
    }

    /**
     * Sent by the client to ask the server to turn the armor set on or off.
     */
    public record ToggleKamiArmorPayload(boolean enabled)
            implements CustomPacketPayload {
        public static final Type<ToggleKamiArmorPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "toggle_kami_armor"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleKamiArmorPayload> STREAM_CODEC = StreamCodec
                .of((buffer,
                        payload) -> buffer.writeBoolean(payload.enabled),
                        buffer -> new ToggleKamiArmorPayload(
                                buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Reached only on the server, as registered with playToServer.
         */
        private static void handle(ToggleKamiArmorPayload payload,
                IPayloadContext context) {
            // The sender is resolved before queuing, and the work is dropped unless the context's
            // player is a ServerPlayer.
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The flag is set on the server first, then the same value is sent back to that
            // player, so the client's view changes only after the server has applied it.
            context.enqueueWork(() -> {
                KamiArmorItem.setArmorSetActive(player, payload.enabled);
                sendKamiArmorStatus(player, payload.enabled);
            });
        }
    }

    /**
     * Server-to-client echo of the armor flag. It is sent from the toggle handler and from
     * sendKamiArmorStatus.
     */
    public record KamiArmorStatusPayload(boolean enabled)
            implements CustomPacketPayload {
        public static final Type<KamiArmorStatusPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "kami_armor_status"));
        public static final StreamCodec<RegistryFriendlyByteBuf, KamiArmorStatusPayload> STREAM_CODEC = StreamCodec
                .of((buffer,
                        payload) -> buffer.writeBoolean(payload.enabled),
                        buffer -> new KamiArmorStatusPayload(
                                buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Passes the client-side player from the context, so the client's copy of the flag follows
         * whatever the server sent.
         */
        private static void handle(KamiArmorStatusPayload payload,
                IPayloadContext context) {
            context.enqueueWork(() -> KamiArmorItem
                    .setArmorSetActive(context.player(), payload.enabled));
        }
    }

    /**
     * Wisp position is kept as full doubles on the wire, unlike the sparkle and burst payloads,
     * and the size goes as a float.
     */
    public record ExperienceWispPayload(double x, double y, double z,
            float size) implements CustomPacketPayload {
        public static final Type<ExperienceWispPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "experience_wisp"));
        /**
         * The encoder writes x, y, z, then size, and the decoder must read them in exactly that
         * order because the buffer has no field tags.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ExperienceWispPayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> {
                    buffer.writeDouble(payload.x);
                    buffer.writeDouble(payload.y);
                    buffer.writeDouble(payload.z);
                    buffer.writeFloat(payload.size);
                }, buffer -> new ExperienceWispPayload(buffer.readDouble(),
                        buffer.readDouble(), buffer.readDouble(),
                        buffer.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Reads experienceEffects when the queued work runs, not when the packet arrives, so a
         * hook installed in between is the one used.
         */
        private static void handle(ExperienceWispPayload payload,
                IPayloadContext context) {
            context.enqueueWork(() -> experienceEffects.absorbedOrb(payload.x,
                    payload.y, payload.z, payload.size));
        }
    }

    /**
     * Three doubles with no size field. The handler passes them to the bottledXp hook.
     */
    public record ExperienceBottlePayload(double x, double y, double z)
            implements CustomPacketPayload {
        public static final Type<ExperienceBottlePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "experience_bottle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ExperienceBottlePayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> {
                    buffer.writeDouble(payload.x);
                    buffer.writeDouble(payload.y);
                    buffer.writeDouble(payload.z);
                }, buffer -> new ExperienceBottlePayload(buffer.readDouble(),
                        buffer.readDouble(), buffer.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(ExperienceBottlePayload payload,
                IPayloadContext context) {
            context.enqueueWork(() -> experienceEffects.bottledXp(payload.x,
                    payload.y, payload.z));
        }
    }

    /**
     * A list of sparkle positions, capped at MAX_SHADOW_SPARKS. An empty list is allowed here, but
     * sendShadowSparkles never sends one.
     */
    public record ShadowSparklesPayload(List<Vec3> positions)
            implements CustomPacketPayload {
        public static final Type<ShadowSparklesPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "shadow_sparkles"));
        /**
         * Wire layout is a varint count followed by three floats per position, so each position
         * costs 12 bytes after narrowing from double.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShadowSparklesPayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> {
                    buffer.writeVarInt(payload.positions.size());
                    for (Vec3 position : payload.positions) {
                        buffer.writeFloat((float) position.x);
                        buffer.writeFloat((float) position.y);
                        buffer.writeFloat((float) position.z);
                    }
                }, buffer -> {
                    // The count is read and checked before the list is allocated, so an oversized
                    // or negative count from the wire throws before any memory is reserved for it.
                    int size = buffer.readVarInt();
                    if (size < 0 || size > MAX_SHADOW_SPARKS)
                        throw new IllegalArgumentException(
                                "Invalid Shadowbeam sparkle count: " + size);
                    // The decoded list is mutable, but passing it to the constructor replaces it
                    // with an immutable copy.
                    List<Vec3> positions = new ArrayList<>(size);
                    for (int index = 0; index < size; index++)
                        positions.add(new Vec3(buffer.readFloat(),
                                buffer.readFloat(), buffer.readFloat()));
                    return new ShadowSparklesPayload(positions);
                });

        /**
         * Compact constructor used both by senders and by the decoder, so the size cap holds no
         * matter how the record is made.
         */
        public ShadowSparklesPayload {
            if (positions.size() > MAX_SHADOW_SPARKS)
                throw new IllegalArgumentException(
                        "Too many Shadowbeam sparkles: " + positions.size());
            // List.copyOf gives an unmodifiable list that later changes to the caller's list
            // cannot affect. It throws on null elements, so a list containing null cannot become a
            // payload.
            positions = List.copyOf(positions);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(ShadowSparklesPayload payload,
                IPayloadContext context) {
            // Hands the unmodifiable position list to whatever sparkle hook is installed at the
            // time the work runs.
            context.enqueueWork(
                    () -> shadowEffects.sparkles(payload.positions));
        }
    }

    /**
     * Client-side hooks for the two experience effects. Set one with installExperienceEffects;
     * both methods receive world coordinates.
     */
    public interface ExperienceEffects {
        void absorbedOrb(double x, double y, double z, float size);

        void bottledXp(double x, double y, double z);
    }

    /**
     * Single-method hook for sparkles, so a lambda can implement it.
     */
    public interface ShadowEffects {
        void sparkles(List<Vec3> positions);
    }

    /**
     * One hook covers three separate payloads: dislocation bursts, smelt effects and mending
     * sparkles.
     */
    public interface FocusEffects {
        void dislocationBursts(List<Vec3> positions);

        void smelt(int sourceEntityId, BlockPos target, boolean active,
                boolean completion, long seed);

        void mendingSparkle(float x, float y, float z);
    }

    /**
     * Always exactly DISLOCATION_BURST_COUNT positions, encoded like the sparkle payload as a
     * count plus three floats each.
     */
    public record DislocationBurstsPayload(List<Vec3> positions)
            implements CustomPacketPayload {
        public static final Type<DislocationBurstsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "dislocation_bursts"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DislocationBurstsPayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> {
                    buffer.writeVarInt(payload.positions.size());
                    for (Vec3 position : payload.positions) {
                        buffer.writeFloat((float) position.x);
                        buffer.writeFloat((float) position.y);
                        buffer.writeFloat((float) position.z);
                    }
                }, buffer -> {
                    int size = buffer.readVarInt();
                    // Unlike the sparkle decoder, this one accepts only an exact count. Seven or
                    // nine positions on the wire both throw.
                    if (size != DISLOCATION_BURST_COUNT)
                        throw new IllegalArgumentException(
                                "Invalid Dislocation burst count: " + size);
                    List<Vec3> positions = new ArrayList<>(size);
                    for (int index = 0; index < size; index++)
                        positions.add(new Vec3(buffer.readFloat(),
                                buffer.readFloat(), buffer.readFloat()));
                    return new DislocationBurstsPayload(positions);
                });

        /**
         * The count check happens at construction, so the encoder can always rely on eight
         * entries.
         */
        public DislocationBurstsPayload {
            if (positions.size() != DISLOCATION_BURST_COUNT)
                throw new IllegalArgumentException(
                        "Dislocation requires exactly 8 FXBurst positions");
            // Stores an unmodifiable copy, just as the sparkle record does.
            positions = List.copyOf(positions);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(DislocationBurstsPayload payload,
                IPayloadContext context) {
            context.enqueueWork(() -> focusEffects.dislocationBursts(payload.positions));
        }
    }

    /**
     * Bundles everything the client's smelt hook receives: the source entity id, the block, two
     * state flags and a seed.
     */
    public record SmeltEffectsPayload(int sourceEntityId, BlockPos target,
            boolean active, boolean completion, long seed)
            implements CustomPacketPayload {
        public static final Type<SmeltEffectsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "smelt_effects"));
        /**
         * Field order on the wire is varint id, block position, active, completion, then the
         * 8-byte seed. The decoder mirrors this order through the record's constructor arguments.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SmeltEffectsPayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> {
                    buffer.writeVarInt(payload.sourceEntityId);
                    buffer.writeBlockPos(payload.target);
                    buffer.writeBoolean(payload.active);
                    buffer.writeBoolean(payload.completion);
                    buffer.writeLong(payload.seed);
                }, buffer -> new SmeltEffectsPayload(buffer.readVarInt(),
                        buffer.readBlockPos(), buffer.readBoolean(),
                        buffer.readBoolean(), buffer.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(SmeltEffectsPayload payload,
                IPayloadContext context) {
            context.enqueueWork(() -> focusEffects.smelt(payload.sourceEntityId,
                    payload.target, payload.active, payload.completion,
                    payload.seed));
        }
    }

    /**
     * Float coordinates, since sendMendingSparkle has already narrowed the Vec3 values before
     * building this record.
     */
    public record MendingSparklePayload(float x, float y,
            float z) implements CustomPacketPayload {
        public static final Type<MendingSparklePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                        "mending_sparkle"));
        /**
         * Fixed 12-byte body with no count or validation, just three floats in x, y, z order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MendingSparklePayload> STREAM_CODEC = StreamCodec
                .of((buffer, payload) -> {
                    buffer.writeFloat(payload.x);
                    buffer.writeFloat(payload.y);
                    buffer.writeFloat(payload.z);
                }, buffer -> new MendingSparklePayload(buffer.readFloat(),
                        buffer.readFloat(), buffer.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(MendingSparklePayload payload,
                IPayloadContext context) {
            // Hands the float position straight to the installed focus hook on the client's main
            // thread.
            context.enqueueWork(
                    () -> focusEffects.mendingSparkle(payload.x, payload.y,
                            payload.z));
        }
    }
}
