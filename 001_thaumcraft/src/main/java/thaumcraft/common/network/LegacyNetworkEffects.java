package thaumcraft.common.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side facade for legacy FX packets and the ranges they are broadcast over.
 *
 * <p>Producers call the narrow facade methods instead of choosing their own
 * {@code PacketDistributor} targets. {@link #visDrain} keeps a short per-block
 * dedupe cache before dispatching the extended-range FX packet.
 *
 * <p>Block-relative source offsets are sent as signed bytes; offsets outside
 * {@code -128..127} are rejected.
 */
public final class LegacyNetworkEffects {
    /** Broadcast radius for ordinary block effects. */
    public static final double LOCAL_RANGE = 32.0;

    /** Broadcast radius for extended-visibility effects. */
    public static final double EXTENDED_RANGE = 64.0;

    /** Standard block effect range for {@link #LOCAL_RANGE}. */
    public static final BroadcastProfile LOCAL_BROADCAST =
            new BroadcastProfile(DeliveryKind.RANGE, LOCAL_RANGE);

    /** Extended block/entity effect range for {@link #EXTENDED_RANGE}. */
    public static final BroadcastProfile EXTENDED_BROADCAST =
            new BroadcastProfile(DeliveryKind.RANGE, EXTENDED_RANGE);

    /** Delivery to players tracking an entity, plus the entity itself. */
    public static final BroadcastProfile TRACKING_ENTITY_BROADCAST =
            new BroadcastProfile(DeliveryKind.TRACKING_ENTITY, 0.0);

    /** Delivery to players tracking a chunk. */
    public static final BroadcastProfile TRACKING_CHUNK_BROADCAST =
            new BroadcastProfile(DeliveryKind.TRACKING_CHUNK, 0.0);

    /** Particle colour of the travel paving step effect. */
    public static final int TRAVEL_PAVING_COLOR = 0x8000;

    /** Particle count of the travel paving step effect. */
    public static final int TRAVEL_PAVING_PARTICLE_COUNT = 5;

    /** Taint burst effect type: sploosh. */
    public static final byte TAINT_SPLOOSH = 0;

    /** Taint burst effect type: explosion. */
    public static final byte TAINT_EXPLOSION = 1;

    /** Taint burst effect type: bottled taint explosion. */
    public static final byte BOTTLED_TAINT_EXPLOSION = 2;

    /**
     * Time until which further vis drain FX for a consumer are suppressed.
     *
     * <p>The key is the dimension-qualified consumer position.
     */
    private static final Map<VisDrainKey, Long> VIS_DRAIN_DELAY = new HashMap<>();

    /**
     * Static-only holder; all state lives in the shared vis drain cache.
     */
    private LegacyNetworkEffects() {
    }

    /** Bubbles rising from a block. */
    public static void blockBubble(ServerLevel level, BlockPos pos, int color) {
        sendNear(
                level,
                Vec3.atLowerCornerOf(pos),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.BlockBubblePayload(pos.getX(), pos.getY(), pos.getZ(), color));
    }

    /** Dig effect from a bore towards a target block. */
    public static void blockDig(ServerLevel level, BlockPos bore, BlockPos target, BlockState state) {
        sendNear(
                level,
                Vec3.atCenterOf(bore),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.BlockDigPayload(
                        bore.getX(),
                        bore.getY(),
                        bore.getZ(),
                        Block.getId(state),
                        target.getX(),
                        target.getY(),
                        target.getZ()));
    }

    /**
     * Emit the default block-sparkle count, seven particles.
     */
    public static void blockSparkle(ServerLevel level, BlockPos pos, int color) {
        blockSparkle(level, pos, color, 7);
    }

    /** Sparkles around a block. */
    public static void blockSparkle(ServerLevel level, BlockPos pos, int color, int count) {
        sendNear(
                level,
                Vec3.atLowerCornerOf(pos),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.BlockSparklePayload(pos.getX(), pos.getY(), pos.getZ(), color, count));
    }

    /**
     * Build the travel paving-step payload without dispatching it.
     */
    public static LegacyFxPayloads.TravelPavingStepPayload travelPavingStepPayload(BlockPos pos) {
        return new LegacyFxPayloads.TravelPavingStepPayload(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Paving step effect under a walking entity, sent to players tracking the
     * walker and to the walker itself.
     */
    public static void travelPavingStep(Entity walker, BlockPos floorTarget) {
        // This keeps the direct distributor call tied to the entity-tracking profile, as
        // sendTrackingEntity does for the other tracked effects.
        if (TRACKING_ENTITY_BROADCAST.kind() != DeliveryKind.TRACKING_ENTITY) {
            throw new IllegalArgumentException("Travel paving FX route is not entity-tracking");
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                walker,
                travelPavingStepPayload(floorTarget));
    }

    /** Arc from an entity to a block. */
    public static void blockArc(ServerLevel level, BlockPos target, Entity source) {
        sendNear(
                level,
                Vec3.atCenterOf(target),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.BlockArcPayload(
                        target.getX(), target.getY(), target.getZ(), source.getId()));
    }

    /** Zap between two points. */
    public static void blockZap(ServerLevel level, Vec3 from, Vec3 to) {
        sendNear(
                level,
                from,
                LOCAL_BROADCAST,
                new LegacyFxPayloads.BlockZapPayload(
                        (float) from.x,
                        (float) from.y,
                        (float) from.z,
                        (float) to.x,
                        (float) to.y,
                        (float) to.z));
    }

    /** Essentia trail from a source block to a consumer. */
    public static void essentiaSource(ServerLevel level, BlockPos consumer, BlockPos source, int color) {
        sendNear(
                level,
                Vec3.atLowerCornerOf(consumer),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.EssentiaSourcePayload(
                        consumer.getX(),
                        consumer.getY(),
                        consumer.getZ(),
                        checkedOffset(consumer.getX() - source.getX()),
                        checkedOffset(consumer.getY() - source.getY()),
                        checkedOffset(consumer.getZ() - source.getZ()),
                        color));
    }

    /** Infusion trail from a source block to the matrix. */
    public static void infusionSource(
            ServerLevel level, BlockPos matrix, BlockPos source, int colorOrEntityId) {
        sendNear(
                level,
                Vec3.atLowerCornerOf(matrix),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.InfusionSourcePayload(
                        matrix.getX(),
                        matrix.getY(),
                        matrix.getZ(),
                        checkedOffset(matrix.getX() - source.getX()),
                        checkedOffset(matrix.getY() - source.getY()),
                        checkedOffset(matrix.getZ() - source.getZ()),
                        colorOrEntityId));
    }

    /** Shield effect on a player, broadcast over the extended range. */
    public static void shieldPlayer(ServerLevel level, Entity source, int targetEntityId) {
        sendNear(
                level,
                source.position(),
                EXTENDED_BROADCAST,
                new LegacyFxPayloads.ShieldPayload(source.getId(), targetEntityId));
    }

    /** Shield effect on a mob, broadcast over the local range. */
    public static void shieldMob(ServerLevel level, Entity source, int targetEntityId) {
        sendNear(
                level,
                source.position(),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.ShieldPayload(source.getId(), targetEntityId));
    }

    /** Sonic effect around an entity. */
    public static void sonic(ServerLevel level, Entity source) {
        sendNear(
                level,
                source.position(),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.SonicPayload(source.getId()));
    }

    /** Wisp zap between two entities. */
    public static void wispZap(ServerLevel level, Entity source, Entity target) {
        sendNear(
                level,
                source.position(),
                LOCAL_BROADCAST,
                new LegacyFxPayloads.WispZapPayload(source.getId(), target.getId()));
    }

    /** Focus zap between two entities. */
    public static void focusZap(ServerLevel level, Entity source, Entity target) {
        sendNear(
                level,
                source.position(),
                EXTENDED_BROADCAST,
                new LegacyFxPayloads.ZapPayload(source.getId(), target.getId()));
    }

    /**
     * Vis drain effect from a source block to a consumer. Repeated requests for
     * the same consumer are suppressed for 500 to 599 milliseconds.
     */
    public static void visDrain(ServerLevel level, BlockPos consumer, BlockPos source, int primalIndex) {
        // The index is sent as a byte, so the range check must run before the cast and before
        // anything is cached.
        if (primalIndex < 0 || primalIndex > 5) {
            throw new IllegalArgumentException(
                    "TC4 primal aspect index must be in [0,5]: " + primalIndex);
        }
        long now = System.currentTimeMillis();
        // The key includes the dimension, so the same coordinates in different levels are
        // throttled separately. The position is stored immutable so a later change to a mutable
        // position cannot alter a key already in the map.
        VisDrainKey key = new VisDrainKey(level.dimension(), consumer.immutable());
        // Checking the entry and then inserting it happen under one lock, so two threads cannot
        // both see no entry and both send.
        synchronized (VIS_DRAIN_DELAY) {
            // Any entry, whether expired or not, suppresses this request. An expired entry is only
            // removed here, so the first request after expiry still sends nothing and the next one
            // sends. Entries for consumers that are never asked again stay in the map.
            Long blockedUntil = VIS_DRAIN_DELAY.get(key);
            if (blockedUntil != null) {
                if (blockedUntil < now) {
                    VIS_DRAIN_DELAY.remove(key);
                }
                return;
            }
            // The first request for a consumer stores a deadline 500 to 599 ms ahead and falls
            // through to send. The random generator is seeded with the current time, so calls in
            // the same millisecond get the same jitter. For example, now = 1000 gives a deadline
            // between 1500 and 1599.
            VIS_DRAIN_DELAY.put(key, now + 500L + new Random(now).nextInt(100));
        }

        sendNear(
                level,
                Vec3.atLowerCornerOf(consumer),
                EXTENDED_BROADCAST,
                new LegacyFxPayloads.VisDrainPayload(
                        consumer.getX(),
                        consumer.getY(),
                        consumer.getZ(),
                        source.getX(),
                        source.getY(),
                        source.getZ(),
                        (byte) primalIndex));
    }

    /** Node drain effect from a node to the draining entity. */
    public static void nodeDrain(ServerLevel level, BlockPos node, Entity drainer, int color) {
        sendNear(
                level,
                Vec3.atCenterOf(node),
                EXTENDED_BROADCAST,
                new LegacyFxPayloads.NodeDrainPayload(
                        node.getX(), node.getY(), node.getZ(), drainer.getId(), color));
    }

    /** Coloured beam pulse between two entities. */
    public static void beamPulse(ServerLevel level, Entity source, Entity target, int color) {
        sendNear(
                level,
                source.position(),
                EXTENDED_BROADCAST,
                new LegacyFxPayloads.BeamPulsePayload(source.getId(), target.getId(), color));
    }

    /** Beam pulse of the golem boss, using its dedicated payload. */
    public static void golemBossBeam(ServerLevel level, Entity source, Entity target) {
        sendNear(
                level,
                source.position(),
                EXTENDED_BROADCAST,
                new LegacyFxPayloads.BeamPulseGolemBossPayload(source.getId(), target.getId()));
    }

    /** Crucible boil effect, sent to players tracking the crucible's chunk. */
    public static void crucibleBoil(
            ServerLevel level, BlockPos pos, float fluidHeight, int intensity, List<Integer> aspectColors) {
        sendTrackingChunk(
                level,
                pos,
                TRACKING_CHUNK_BROADCAST,
                crucibleBoilPayload(pos, fluidHeight, intensity, aspectColors));
    }

    /**
     * Build the crucible-boil payload without dispatching it.
     */
    public static LegacyFxPayloads.CrucibleBoilPayload crucibleBoilPayload(
            BlockPos pos, float fluidHeight, int intensity, List<Integer> aspectColors) {
        // The cast keeps only the low eight bits of intensity. For example, 300 is sent as 44.
        return new LegacyFxPayloads.CrucibleBoilPayload(
                pos.getX(), pos.getY(), pos.getZ(), fluidHeight, (byte) intensity, aspectColors);
    }

    /**
     * Taint burst around a server-side entity, sent to players tracking it.
     */
    public static void taintBurst(Entity source, int effectType, int maximumParticleCount) {
        // A client-side entity is rejected before any payload is built.
        if (!(source.level() instanceof ServerLevel)) {
            throw new IllegalArgumentException("TC4 taint FX producer must run on a server entity");
        }
        sendTrackingEntity(
                source,
                TRACKING_ENTITY_BROADCAST,
                taintBurstPayload(
                        source.position(), source.getBbHeight(), effectType, maximumParticleCount));
    }

    /** Bottled taint explosion at a block. */
    public static void bottleTaintBreak(ServerLevel level, BlockPos pos) {
        sendNear(
                level,
                Vec3.atLowerCornerOf(pos),
                LOCAL_BROADCAST,
                taintBurstPayload(Vec3.atLowerCornerOf(pos), 1.0F, BOTTLED_TAINT_EXPLOSION, 0));
    }

    /** Build the taint-burst payload without dispatching it. */
    public static LegacyFxPayloads.TaintBurstPayload taintBurstPayload(
            Vec3 position, float height, int effectType, int maximumParticleCount) {
        // The height is floored at 0.01, so a zero or negative bounding-box height still produces
        // a positive value. The effect type is cast to a byte.
        return new LegacyFxPayloads.TaintBurstPayload(
                position.x, position.y, position.z, Math.max(0.01F, height), (byte) effectType, maximumParticleCount);
    }

    /**
     * Offsets are consumer minus source on each axis. For example, consumer x = 10 and source x =
     * -120 gives 130, which does not fit in a signed byte and is rejected rather than wrapped to
     * -126.
     */
    private static byte checkedOffset(int delta) {
        if (delta < Byte.MIN_VALUE || delta > Byte.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "TC4 FX offset exceeds signed-byte wire range: " + delta);
        }
        return (byte) delta;
    }

    private static void sendNear(
            ServerLevel level, Vec3 source, BroadcastProfile profile, CustomPacketPayload payload) {
        // Each send helper accepts only its own delivery kind, so a profile passed to the wrong
        // helper fails loudly instead of being silently rerouted.
        if (profile.kind() != DeliveryKind.RANGE) {
            throw new IllegalArgumentException("FX route is not ranged");
        }
        // A null excluded player means no nearby player is skipped.
        PacketDistributor.sendToPlayersNear(
                level, null, source.x, source.y, source.z, profile.range(), payload);
    }

    private static void sendTrackingEntity(
            Entity source, BroadcastProfile profile, CustomPacketPayload payload) {
        if (profile.kind() != DeliveryKind.TRACKING_ENTITY) {
            throw new IllegalArgumentException("FX route is not entity-tracking");
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(source, payload);
    }

    private static void sendTrackingChunk(
            ServerLevel level, BlockPos source, BroadcastProfile profile, CustomPacketPayload payload) {
        if (profile.kind() != DeliveryKind.TRACKING_CHUNK) {
            throw new IllegalArgumentException("FX route is not chunk-tracking");
        }
        // The chunk is derived from the block position, so only players tracking that chunk
        // receive the packet, regardless of distance.
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(source), payload);
    }

    /** Distribution selector for FX packets. */
    public enum DeliveryKind {
        RANGE,
        TRACKING_ENTITY,
        TRACKING_CHUNK
    }

    /**
     * Immutable route descriptor.
     */
    public record BroadcastProfile(DeliveryKind kind, double range) {
        /**
         * RANGE needs a positive finite radius. Tracking kinds must carry exactly 0.0, because
         * their recipients come from tracking, not distance.
         */
        public BroadcastProfile {
            if (kind == DeliveryKind.RANGE && (!Double.isFinite(range) || range <= 0.0)) {
                throw new IllegalArgumentException("Ranged FX delivery requires a positive finite range");
            }
            if (kind != DeliveryKind.RANGE && range != 0.0) {
                throw new IllegalArgumentException("Tracking FX delivery must not carry an arbitrary radius");
            }
        }
    }

    /** Dimension-qualified consumer position keying the vis drain dedupe cache. */
    private record VisDrainKey(ResourceKey<Level> dimension, BlockPos consumer) {
    }
}
