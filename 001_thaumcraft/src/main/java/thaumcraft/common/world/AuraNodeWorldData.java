/*
 * Keeps a per-level saved map from block positions to snapshots of aura node state, so that a node
 * can be put back later with the same aspects, type, modifier, id and energy flags. rememberNode
 * and forgetNode add, refresh and drop entries. tick runs a restore pass every 20 calls, and each
 * pass checks up to 32 positions from a cached key list, with a cursor that carries over between
 * passes. Entries whose node is still present are refreshed. Entries whose block is gone and holds
 * no fluid are dropped. Where a fluid now fills the position, the node block is placed again and
 * given its remembered state. findDarkNodeInViewCone answers view-cone queries from the snapshots
 * alone, and save and load write each snapshot together with its packed position.
 */
package thaumcraft.common.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlocks;

public final class AuraNodeWorldData extends SavedData {
    private static final String DATA_NAME = "thaumcraft_aura_nodes";
    /**
     * Full opening angle of the view cone, in radians; the cone test uses half of it.
     */
    public static final double DARK_NODE_VIEW_APERTURE = 0.66D;
    public static final double DARK_NODE_VIEW_RANGE = 256.0D;
    /**
     * The cosine of 0.33 rad is about 0.946, so a node is inside the cone only when the angle
     * between the view axis and its offset is under about 19 degrees.
     */
    private static final double DARK_NODE_VIEW_COSINE = Math.cos(DARK_NODE_VIEW_APERTURE * 0.5D);
    private static final int RESTORE_INTERVAL_TICKS = 20;
    private static final int RESTORE_BATCH_SIZE = 32;
    /**
     * Keys are immutable positions. A changed snapshot is swapped in whole, never edited in place.
     */
    private final Map<BlockPos, NodeSnapshot> protectedNodes = new HashMap<>();
    /**
     * Round-robin order for restore passes. It is rebuilt from the map's keys only when
     * restorePositionsDirty is set, which happens whenever a key is added or removed.
     */
    private List<BlockPos> restorePositions = List.of();
    private boolean restorePositionsDirty = true;

    /**
     * restoreTicker counts calls to tick up to the interval. restoreCursor indexes
     * restorePositions across passes. Neither is saved.
     */
    private int restoreTicker;
    private int restoreCursor;

    public static AuraNodeWorldData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new Factory<>(AuraNodeWorldData::new, AuraNodeWorldData::load, null), DATA_NAME);
    }

    /**
     * Entries without a numeric Pos are skipped, so a damaged entry loses only that one node.
     */
    private static AuraNodeWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        AuraNodeWorldData data = new AuraNodeWorldData();
        ListTag nodes = tag.getList("Nodes", net.minecraft.nbt.Tag.TAG_COMPOUND);

        for (int i = 0; i < nodes.size(); i++) {
            CompoundTag entry = nodes.getCompound(i);
            if (!entry.contains("Pos", net.minecraft.nbt.Tag.TAG_ANY_NUMERIC)) {
                continue;
            }

            NodeSnapshot snapshot = NodeSnapshot.load(entry);
            if (snapshot != null) {
                data.protectedNodes.put(BlockPos.of(entry.getLong("Pos")), snapshot);
            }
        }

        return data;
    }

    /**
     * An existing key only swaps its snapshot and leaves the cached order as it is. The data is
     * marked for saving only when the state differs, and sameState(null) is false, so a new key is
     * always saved.
     */
    public void rememberNode(BlockPos pos, AuraNodeBlockEntity node) {
        // The caller's position may be mutable, and a mutable position must not be used as a map
        // key.
        BlockPos key = pos.immutable();
        NodeSnapshot snapshot = NodeSnapshot.from(node);
        NodeSnapshot previous = protectedNodes.put(key, snapshot);
        if (previous == null) {
            restorePositionsDirty = true;
        }
        if (!snapshot.sameState(previous)) {
            setDirty();
        }
    }

    public void forgetNode(BlockPos pos) {
        if (protectedNodes.remove(pos) != null) {
            restorePositionsDirty = true;
            setDirty();
        }
    }

    /**
     * Returns the nearest remembered dark node inside the view cone starting
     * at the given eye position.
     */
    public Optional<BlockPos> findDarkNodeInViewCone(Vec3 eyePosition, Vec3 viewDirection) {
        // A zero-length direction cannot be normalized; normalizing it would give NaN components.
        if (viewDirection.lengthSqr() < 1.0E-12D) {
            return Optional.empty();
        }

        Vec3 axis = viewDirection.normalize();
        BlockPos nearest = null;
        double nearestDistanceSqr = Double.POSITIVE_INFINITY;

        // Uses the stored snapshots only; no block entity read is needed.
        for (Map.Entry<BlockPos, NodeSnapshot> entry : protectedNodes.entrySet()) {
            if (entry.getValue().type() != NodeType.DARK) {
                continue;
            }

            // Measures from the block's center, so the offset for a block at (0,0,0) is taken from
            // (0.5,0.5,0.5).
            Vec3 offset = Vec3.atCenterOf(entry.getKey()).subtract(eyePosition);
            double distanceSqr = offset.lengthSqr();
            // An eye sitting exactly on a node's center returns that node at once, before the cone
            // test.
            if (distanceSqr < 1.0E-12D) {
                return Optional.of(entry.getKey());
            }

            // The projection onto the axis rejects nodes behind the viewer. The 256 range limits
            // this forward distance, not the straight-line distance.
            double axialDistance = offset.dot(axis);
            if (axialDistance <= 0.0D || axialDistance >= DARK_NODE_VIEW_RANGE) {
                continue;
            }

            // The ratio is the cosine of the angle off-axis. An offset of (0,0,10) gives 10/10 = 1
            // and passes. An offset of (4,0,10) gives 10/10.77 ≈ 0.928, which is below 0.946 and
            // fails.
            if (axialDistance / Math.sqrt(distanceSqr) > DARK_NODE_VIEW_COSINE) {
                if (distanceSqr < nearestDistanceSqr) {
                    nearest = entry.getKey();
                    nearestDistanceSqr = distanceSqr;
                }
            }
        }

        return Optional.ofNullable(nearest);
    }

    public void tick(ServerLevel level) {
        // The pre-increment makes the first pass run on the 20th call, and every 20th call after
        // that.
        if (++restoreTicker < RESTORE_INTERVAL_TICKS) {
            return;
        }

        restoreTicker = 0;
        restoreProtectedNodes(level, RESTORE_BATCH_SIZE);
    }

    private void restoreProtectedNodes(ServerLevel level, int budget) {
        // Resetting the cursor makes the next non-empty map start its walk from index 0.
        if (this.protectedNodes.isEmpty()) {
            this.restoreCursor = 0;
            return;
        }

        if (this.restorePositionsDirty) {
            // The cursor is kept across rebuilds but wrapped to 0 when it now points past the end
            // of the list.
            this.restorePositions = new ArrayList<>(this.protectedNodes.keySet());
            this.restorePositionsDirty = false;
            if (this.restoreCursor >= this.restorePositions.size()) {
                this.restoreCursor = 0;
            }
        }

        List<BlockPos> positions = this.restorePositions;
        // Capping at the list size keeps a position from being visited twice in one pass. With 40
        // positions, one pass checks indices 0 to 31, and the next checks 32 to 39 and then wraps
        // to check 0 to 23.
        int count = Math.min(budget, positions.size());
        for (int checked = 0; checked < count; checked++) {
            if (this.restoreCursor >= positions.size()) {
                this.restoreCursor = 0;
            }

            BlockPos pos = positions.get(this.restoreCursor++);
            NodeSnapshot remembered = this.protectedNodes.get(pos);
            // The cached list can hold keys that were removed since it was built, including keys
            // removed earlier in this same pass.
            if (remembered == null) {
                continue;
            }

            // getChunkNow returns only chunks that are already loaded, so positions in unloaded
            // chunks are skipped without forcing a load.
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk == null) {
                continue;
            }

            BlockState state = chunk.getBlockState(pos);
            // The node still exists, so its live state replaces the snapshot whenever the two
            // differ.
            if (state.is(TCBlocks.AURA_NODE.get())) {
                if (chunk.getBlockEntity(pos) instanceof AuraNodeBlockEntity node) {
                    NodeSnapshot snapshot = NodeSnapshot.from(node);
                    if (!snapshot.sameState(remembered)) {
                        this.protectedNodes.put(pos, snapshot);
                        setDirty();
                    }
                }
                continue;
            }

            // The block is not a node and the position holds no fluid, so the entry is forgotten
            // instead of restored.
            if (state.getFluidState().isEmpty()) {
                this.protectedNodes.remove(pos);
                this.restorePositionsDirty = true;
                setDirty();
                continue;
            }

            // Any other case, where a fluid is present, puts a fresh node block back and writes
            // the remembered state into its new block entity.
            level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
            BlockEntity restored = level.getBlockEntity(pos);
            if (restored instanceof AuraNodeBlockEntity node) {
                remembered.apply(node);
            }
        }
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag nodes = new ListTag();
        for (Map.Entry<BlockPos, NodeSnapshot> entry : protectedNodes.entrySet()) {
            CompoundTag node = entry.getValue().save();
            node.putLong("Pos", entry.getKey().asLong());
            nodes.add(node);
        }
        tag.put("Nodes", nodes);
        return tag;
    }

    private record NodeSnapshot(AspectList aspects, AspectList base, AspectList energizedBase,
                                NodeType type, NodeModifier modifier, String id, boolean energized, long lastActive) {
        private static NodeSnapshot from(AuraNodeBlockEntity node) {
            return new NodeSnapshot(node.getAspects(), node.getAspectsBase(), node.getEnergizedBase(),
                    node.getNodeType(), node.getNodeModifier(), node.getNodeId(), node.isEnergized(), node.getLastActive());
        }

        private void apply(AuraNodeBlockEntity node) {
            node.loadWorldSnapshot(aspects.copy(), base.copy(), energizedBase.copy(), type, modifier, id, energized, lastActive);
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            aspects.save(tag, "Aspects");
            base.save(tag, "Base");
            energizedBase.save(tag, "EnergizedBase");
            // The type is stored as its ordinal, so reordering NodeType would change how existing
            // saves read back.
            tag.putByte("Type", (byte) type.ordinal());
            // A null modifier is stored as -1. load treats any out-of-range ordinal, -1 included,
            // as null.
            tag.putByte("Modifier", (byte) (modifier == null ? -1 : modifier.ordinal()));
            // A null id is written as an empty string, and load returns that empty string.
            tag.putString("Id", id == null ? "" : id);
            tag.putBoolean("Energized", energized);
            tag.putLong("LastActive", lastActive);
            return tag;
        }

        private static NodeSnapshot load(CompoundTag tag) {
            // An unknown type ordinal falls back to NORMAL.
            int typeOrdinal = tag.getByte("Type");
            NodeType type = typeOrdinal >= 0 && typeOrdinal < NodeType.values().length
                    ? NodeType.values()[typeOrdinal] : NodeType.NORMAL;
            int modifierOrdinal = tag.getByte("Modifier");
            NodeModifier modifier = modifierOrdinal >= 0 && modifierOrdinal < NodeModifier.values().length
                    ? NodeModifier.values()[modifierOrdinal] : null;
            return new NodeSnapshot(AspectList.load(tag, "Aspects"), AspectList.load(tag, "Base"),
                    AspectList.load(tag, "EnergizedBase"), type, modifier, tag.getString("Id"),
                    tag.getBoolean("Energized"), tag.getLong("LastActive"));
        }

        private boolean sameState(NodeSnapshot other) {
            // Aspect lists are compared by the contents of their maps. A null other is never
            // equal.
            return other != null
                    && sameAspects(aspects, other.aspects)
                    && sameAspects(base, other.base)
                    && sameAspects(energizedBase, other.energizedBase)
                    && type == other.type
                    && modifier == other.modifier
                    && Objects.equals(id, other.id)
                    && energized == other.energized
                    && lastActive == other.lastActive;
        }

        private static boolean sameAspects(AspectList left, AspectList right) {
            return left.asMap().equals(right.asMap());
        }
    }
}
