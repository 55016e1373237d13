/*
 * Links vis relays into chains that lead back to an energized aura node, and passes primal vis
 * requests up those chains. On the server, each relay periodically scans the cube around itself
 * for the best visible parent and stores its position. A parent is either an energized node or a
 * relay whose chain already reaches one. consumeVis walks from parent to parent with a shared
 * visited set until a node drains vis, and each relay on that path starts a short colored pulse
 * that is synced to clients and faded by the client tick. A static per-level set of loaded relay
 * positions lets findNearestRelay find a powered relay without scanning blocks.
 */
package thaumcraft.common.blockentities;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.VisRelayBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Vis relay block. Each relay finds a nearby energized aura node or another relay
 * whose chain reaches one. The attunement colors correspond to the six primal
 * aspects. Vis requests are passed upstream through the parent chain.
 */
public class VisRelayBlockEntity extends BlockEntity {
    /**
     * Maximum parent distance; squared distances are compared against 64, so the search is a
     * sphere of radius 8 inside the 17-block cube.
     */
    public static final int RANGE = 8;
    /**
     * Packed 0xRRGGBB pulse colors, indexed by aspectIndex and split into channels by pulse.
     */
    public static final int[] COLORS = {0xffff7e, 0xff5a01, 0x0090ff, 0xa000, 0xeec0ff, 0x555537};

    /**
     * Positions of loaded relays per server level, filled in onLoad and emptied in setRemoved.
     * Weak keys let a dropped level's entry go with it.
     */
    private static final Map<ServerLevel, Set<BlockPos>> LOADED_RELAYS = new WeakHashMap<>();

    /**
     * Counter for the periodic parent search; it is saved, so the 40-tick phase survives reloads.
     */
    private int nodeCounter;
    /**
     * Forces a parent search on the next server tick; it starts true, so a new relay searches at
     * once.
     */
    private boolean nodeRefresh = true;
    @Nullable
    private BlockPos parentPos;
    /**
     * Attunement: -1 accepts any relay, while 0..5 accepts only relays with the same value or with
     * -1.
     */
    private byte color = -1;
    /**
     * Remaining ticks of the current pulse; while it is above zero, no new pulse starts.
     */
    private int pulseTicks;
    /**
     * Pulse color channels in 0..1, set by pulse and drifted toward white on the client.
     */
    private float pulseRed = 0.5f;
    private float pulseGreen = 0.5f;
    private float pulseBlue = 0.5f;

    public VisRelayBlockEntity(BlockPos pos, BlockState state) {
        this(TCBlockEntityTypes.VIS_RELAY.get(), pos, state);
    }

    /**
     * Takes the type explicitly so a subclass can pass a different one.
     */
    protected VisRelayBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            LOADED_RELAYS.computeIfAbsent(serverLevel, l -> new HashSet<>()).add(worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        if (level instanceof ServerLevel serverLevel) {
            Set<BlockPos> positions = LOADED_RELAYS.get(serverLevel);
            if (positions != null) {
                positions.remove(worldPosition);
                // Dropping the empty set keeps the map from holding levels that have no relays.
                if (positions.isEmpty()) {
                    LOADED_RELAYS.remove(serverLevel);
                }
            }
        }
        super.setRemoved();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, VisRelayBlockEntity relay) {
        relay.tickServer();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, VisRelayBlockEntity relay) {
        relay.tickClientPulse();
    }

    private void tickServer() {
        if (level == null) {
            return;
        }
        // Searches when flagged, on every 40th tick (the counter is read before incrementing, so
        // at 0, 40, 80 and so on), or as soon as the current parent stops qualifying.
        if (nodeRefresh || nodeCounter++ % 40 == 0 || !isParentValid()) {
            BlockPos oldParent = parentPos;
            parentPos = findParent();
            nodeRefresh = false;
            // Only a real change is saved and pushed to clients, so a periodic search that finds
            // the same parent sends no update.
            if (!Objects.equals(oldParent, parentPos)) {
                setChangedAndSync();
                level.getLightEngine().checkBlock(worldPosition);
            }
        }
        // The server keeps its own countdown so pulse() refuses to restart until the previous
        // pulse ends.
        if (pulseTicks > 0) {
            pulseTicks--;
        }
    }

    /**
     * Runs every client tick, so colors fade even while no pulse is active.
     */
    private void tickClientPulse() {
        pulseRed = approachWhite(pulseRed);
        pulseGreen = approachWhite(pulseGreen);
        pulseBlue = approachWhite(pulseBlue);
        if (pulseTicks > 0) {
            pulseTicks--;
        }
    }

    private static float approachWhite(float c) {
        // Adds 0.025 per tick and caps at 1, so a channel at 0 reaches white after 40 client
        // ticks.
        return Math.min(1.0f, c + 0.025f);
    }

    @Nullable
    private BlockPos findParent() {
        if (level == null) {
            return null;
        }
        // Scans the 17x17x17 cube centered on this relay; the squared-distance check below trims
        // it to the range.
        BlockPos min = worldPosition.offset(-8, -8, -8);
        BlockPos max = worldPosition.offset(8, 8, 8);

        Candidate best = null;
        // betweenClosed reuses one mutable position, which is why the winner is stored through
        // immutable().
        for (BlockPos candidatePos : BlockPos.betweenClosed(min, max)) {
            if (candidatePos.equals(worldPosition)) {
                continue;
            }
            double distance = candidatePos.distSqr(worldPosition);
            if (distance <= 0.0d || distance > RANGE * RANGE || !canSee(candidatePos)) {
                continue;
            }

            BlockEntity candidate = level.getBlockEntity(candidatePos);
            double score;
            // Energized nodes are preferred over relays at a similar distance
            if (candidate instanceof AuraNodeBlockEntity source && source.isEnergized()) {
                // Example: a node at squared distance 36 scores 20, so it beats a relay at squared
                // distance 25, which scores 25.
                score = distance - 16.0d;
            } else if (candidate instanceof VisRelayBlockEntity relay && relay.hasSource(new HashSet<>())
                    && attunementMatches(relay) && !relay.parentChainContains(worldPosition, new HashSet<>())) {
                // A relay qualifies only if it reaches a source, has a compatible attunement, and
                // its own chain does not pass through this relay, which stops two relays from
                // choosing each other.
                score = distance;
            } else {
                continue;
            }
            // The strict comparison keeps the first candidate in iteration order when scores are
            // equal.
            if (best == null || score < best.score()) {
                best = new Candidate(candidatePos.immutable(), score);
            }
        }
        return best == null ? null : best.pos();
    }

    private boolean attunementMatches(VisRelayBlockEntity other) {
        // Example: 2 links with 2 or -1, but not with 3.
        return color < 0 || other.color < 0 || color == other.color;
    }

    private boolean canSee(BlockPos target) {
        if (level == null) {
            return false;
        }
        Vec3 end = target.getCenter();
        Vec3 direction = end.subtract(worldPosition.getCenter()).normalize();
        // The ray starts 0.501 blocks toward the target, just beyond the half-block from the
        // center to a face, so it does not begin inside this block.
        Vec3 start = worldPosition.getCenter().add(direction.scale(0.501d));
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty()));
        // The target counts as visible when nothing collides on the way or when the first block
        // hit is the target itself.
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(target);
    }

    private boolean isParentValid() {
        // Uses the same range and sight rules as findParent. A node must still be energized, and a
        // relay must still reach a source.
        if (level == null || parentPos == null || parentPos.distSqr(worldPosition) > RANGE * RANGE || !canSee(parentPos)) {
            return false;
        }
        BlockEntity parent = level.getBlockEntity(parentPos);
        if (parent instanceof AuraNodeBlockEntity source) {
            return source.isEnergized();
        }
        return parent instanceof VisRelayBlockEntity relay && attunementMatches(relay) && relay.hasSource(new HashSet<>());
    }

    public boolean hasSource() {
        return hasSource(new HashSet<>());
    }

    private boolean hasSource(Set<BlockPos> visited) {
        // visited.add fails for a relay already on this walk, so a cycle of parent links ends with
        // false instead of recursing forever.
        if (level == null || parentPos == null || !visited.add(worldPosition)) {
            return false;
        }
        BlockEntity parent = level.getBlockEntity(parentPos);
        return (parent instanceof AuraNodeBlockEntity source && source.isEnergized())
                || (parent instanceof VisRelayBlockEntity relay && relay.hasSource(visited));
    }

    private boolean parentChainContains(BlockPos target, Set<BlockPos> visited) {
        if (level == null || !visited.add(worldPosition)) {
            return false;
        }
        // Each relay on the chain is checked for naming target as its own parent.
        if (target.equals(parentPos)) {
            return true;
        }
        return parentPos != null
                && level.getBlockEntity(parentPos) instanceof VisRelayBlockEntity relay
                && relay.parentChainContains(target, visited);
    }

    public int consumeVis(Aspect aspect, int amount) {
        return consumeVis(aspect, amount, new HashSet<>());
    }

    public int consumeVis(Aspect aspect, int amount, Set<BlockPos> visited) {
        // Only primal aspects and positive amounts pass. The shared visited set makes a request
        // that loops back to a relay return 0 there.
        if (level == null || parentPos == null || aspect == null || !aspect.isPrimal() || amount <= 0 || !visited.add(worldPosition)) {
            return 0;
        }
        BlockEntity parent = level.getBlockEntity(parentPos);
        int drained = 0;
        if (parent instanceof AuraNodeBlockEntity source && source.isEnergized()) {
            // The node decides how much it actually drains, and that amount is returned down the
            // chain unchanged.
            drained = source.consumeEnergizedVis(aspect, amount);
        } else if (parent instanceof VisRelayBlockEntity relay) {
            drained = relay.consumeVis(aspect, amount, visited);
        }
        // Every relay on a successful path pulses in the aspect's color. When nothing drains and
        // the parent no longer qualifies, the next server tick searches again.
        if (drained > 0) {
            pulse(aspect);
        } else if (!isParentValid()) {
            nodeRefresh = true;
        }
        return drained;
    }

    public void pulse(Aspect aspect) {
        int index = aspectIndex(aspect);
        // Non-primal aspects map to -1 and never pulse, and a running pulse is neither restarted
        // nor recolored.
        if (index < 0 || pulseTicks > 0) {
            return;
        }
        int pulseColor = COLORS[index];
        // Example: 0x0090ff gives red 0, green 144/255 ≈ 0.565 and blue 1.0.
        pulseRed = ((pulseColor >> 16) & 255) / 255.0f;
        pulseGreen = ((pulseColor >> 8) & 255) / 255.0f;
        pulseBlue = (pulseColor & 255) / 255.0f;
        pulseTicks = 5;
        setChangedAndSync();
    }

    public void pulse() {
        // Starts a pulse without touching the color channels, so it shows whatever they currently
        // hold.
        if (pulseTicks == 0) {
            pulseTicks = 5;
            setChangedAndSync();
        }
    }

    /**
     * The order matches COLORS and the attunement range 0..5.
     */
    private static int aspectIndex(Aspect aspect) {
        if (aspect == Aspect.AIR) {
            return 0;
        }
        if (aspect == Aspect.FIRE) {
            return 1;
        }
        if (aspect == Aspect.WATER) {
            return 2;
        }
        if (aspect == Aspect.EARTH) {
            return 3;
        }
        if (aspect == Aspect.ORDER) {
            return 4;
        }
        if (aspect == Aspect.ENTROPY) {
            return 5;
        }
        return -1;
    }

    public static Optional<VisRelayBlockEntity> findNearestRelay(ServerLevel level, Vec3 center, double radius) {
        // Reads the positions registered in onLoad instead of scanning the world; a level with no
        // loaded relays yields an empty result.
        Set<BlockPos> positions = LOADED_RELAYS.getOrDefault(level, Collections.emptySet());
        double radiusSqr = radius * radius;
        // Filters by block-center distance, keeps only live relays that reach a source, and
        // returns the closest one.
        return positions.stream()
                .filter(pos -> pos.getCenter().distanceToSqr(center) <= radiusSqr)
                .map(level::getBlockEntity)
                .filter(VisRelayBlockEntity.class::isInstance)
                .map(VisRelayBlockEntity.class::cast)
                .filter(VisRelayBlockEntity::hasSource)
                .min(Comparator.comparingDouble(relay -> relay.getBlockPos().getCenter().distanceToSqr(center)));
    }

    public Direction orientation() {
        BlockState state = getBlockState();
        // Falls back to DOWN when the current state has no FACING property.
        return state.hasProperty((Property<?>) VisRelayBlock.FACING) ? state.getValue(VisRelayBlock.FACING) : Direction.DOWN;
    }

    @Nullable
    public BlockPos parentPos() {
        return parentPos;
    }

    public int attunement() {
        return color;
    }

    public void setAttunement(int color) {
        // Clamps to -1..5, so 9 becomes 5 and -3 becomes -1. A change drops the parent and flags a
        // search, because the old parent may no longer match.
        byte next = (byte) Math.max(-1, Math.min(5, color));
        if (this.color != next) {
            this.color = next;
            parentPos = null;
            nodeRefresh = true;
            setChangedAndSync();
        }
    }

    public void cycleAttunement() {
        // Steps through -1, 0, 1 … 5 and wraps from 5 back to -1.
        setAttunement(color >= 5 ? -1 : color + 1);
    }

    public int pulseTicks() {
        return pulseTicks;
    }

    public float pulseRed() {
        return pulseRed;
    }

    public float pulseGreen() {
        return pulseGreen;
    }

    public float pulseBlue() {
        return pulseBlue;
    }

    public void refreshNode() {
        nodeRefresh = true;
    }

    /**
     * Together with getUpdatePacket and getUpdateTag, the block update carries the full saved
     * state to clients.
     */
    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        nodeCounter = tag.getInt("NodeCounter");
        // Missing keys fall back to the field defaults: unattuned, with channels at 0.5.
        color = tag.contains("color") ? tag.getByte("color") : -1;
        pulseTicks = tag.getInt("Pulse");
        pulseRed = tag.contains("PulseRed") ? tag.getFloat("PulseRed") : 0.5f;
        pulseGreen = tag.contains("PulseGreen") ? tag.getFloat("PulseGreen") : 0.5f;
        pulseBlue = tag.contains("PulseBlue") ? tag.getFloat("PulseBlue") : 0.5f;
        // Absolute parent coordinates win when all three are present.
        if (tag.contains("ParentX") && tag.contains("ParentY") && tag.contains("ParentZ")) {
            parentPos = new BlockPos(tag.getInt("ParentX"), tag.getInt("ParentY"), tag.getInt("ParentZ"));
        } else if (tag.contains("px") || tag.contains("py") || tag.contains("pz")) {
            int px = tag.getByte("px");
            int py = tag.getByte("py");
            int pz = tag.getByte("pz");
            parentPos = px == 0 && py == 0 && pz == 0 ? null : worldPosition.offset(-px, -py, -pz);
        }
        // A relay loaded without a parent searches on its first tick; a stored parent is kept
        // until the periodic or validity check runs.
        nodeRefresh = parentPos == null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("NodeCounter", nodeCounter);
        tag.putByte("color", color);
        // loadAdditional never reads this value back, because facing comes from the block state.
        tag.putShort("orientation", (short) orientation().get3DDataValue());
        tag.putInt("Pulse", pulseTicks);
        tag.putFloat("PulseRed", pulseRed);
        tag.putFloat("PulseGreen", pulseGreen);
        tag.putFloat("PulseBlue", pulseBlue);
        if (parentPos != null) {
            tag.putInt("ParentX", parentPos.getX());
            tag.putInt("ParentY", parentPos.getY());
            tag.putInt("ParentZ", parentPos.getZ());
            // A parent found by findParent lies at most 8 blocks away on each axis, so these
            // offsets fit in a signed byte.
            tag.putByte("px", (byte) (worldPosition.getX() - parentPos.getX()));
            tag.putByte("py", (byte) (worldPosition.getY() - parentPos.getY()));
            tag.putByte("pz", (byte) (worldPosition.getZ() - parentPos.getZ()));
        } else {
            tag.putByte("px", (byte) 0);
            tag.putByte("py", (byte) 0);
            tag.putByte("pz", (byte) 0);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the whole saved tag, so clients get attunement, pulse state and parent together.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The lower score wins; node candidates carry the 16-point bonus from findParent.
     */
    private record Candidate(BlockPos pos, double score) {}
}
