/*
 * Limits a feature's block reads and writes to the chunks the features step may write, counting
 * each refused footprint, read and write. A bounded instance covers the centre chunk widened on
 * every side by the generation pyramid's write radius in chunks. The shared unbounded instance
 * accepts everything, so its counters never move. Only X and Z are limited; Y is never checked.
 */
package thaumcraft.common.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

final class WorldgenPlacementBounds {
    private static final int FEATURE_WRITE_CHUNK_RADIUS =
            ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.FEATURES).blockStateWriteRadius();
    private static final WorldgenPlacementBounds UNBOUNDED = new WorldgenPlacementBounds();

    private final boolean bounded;
    private final int minX;
    private final int maxX;
    private final int minZ;
    private final int maxZ;
    /**
     * The counters are per instance, so each run whose rejections are read needs its own instance
     * from forFeatureChunk.
     */
    private int rejectedFootprints;
    private int rejectedReads;
    private int rejectedWrites;

    private WorldgenPlacementBounds() {
        this.bounded = false;
        this.minX = Integer.MIN_VALUE;
        this.maxX = Integer.MAX_VALUE;
        this.minZ = Integer.MIN_VALUE;
        this.maxZ = Integer.MAX_VALUE;
    }

    private WorldgenPlacementBounds(ChunkPos center) {
        this.bounded = true;
        // Example: with a write radius of 1, chunk (0,0) spans blocks 0 to 15 and the bounds
        // become -16 to 31 on both axes.
        int expansion = FEATURE_WRITE_CHUNK_RADIUS * 16;
        this.minX = center.getMinBlockX() - expansion;
        this.maxX = center.getMaxBlockX() + expansion;
        this.minZ = center.getMinBlockZ() - expansion;
        this.maxZ = center.getMaxBlockZ() + expansion;
    }

    static WorldgenPlacementBounds from(FeaturePlaceContext<?> context) {
        return forFeatureChunk(new ChunkPos(context.origin()));
    }

    static WorldgenPlacementBounds forFeatureChunk(ChunkPos center) {
        return new WorldgenPlacementBounds(center);
    }

    static WorldgenPlacementBounds unbounded() {
        return UNBOUNDED;
    }

    /**
     * The whole square from centre minus radius to centre plus radius must fit; with a maximum of
     * 31, centre x 28 with radius 4 reaches 32 and is rejected.
     */
    boolean acceptsHorizontalFootprint(int centerX, int centerZ, int radius) {
        if (containsHorizontal(centerX, centerZ, radius)) {
            return true;
        }
        rejectedFootprints++;
        return false;
    }

    boolean canRead(BlockPos pos) {
        if (contains(pos)) {
            return true;
        }
        rejectedReads++;
        return false;
    }

    boolean canWrite(BlockPos pos) {
        if (contains(pos)) {
            return true;
        }
        rejectedWrites++;
        return false;
    }

    /**
     * && binds tighter than ||, so an unbounded instance returns true before any coordinate is
     * compared.
     */
    boolean contains(BlockPos pos) {
        return !bounded
                || pos.getX() >= minX && pos.getX() <= maxX
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    private boolean containsHorizontal(int centerX, int centerZ, int radius) {
        return !bounded
                || centerX - radius >= minX && centerX + radius <= maxX
                && centerZ - radius >= minZ && centerZ + radius <= maxZ;
    }

    int rejectedFootprints() {
        return rejectedFootprints;
    }

    int rejectedReads() {
        return rejectedReads;
    }

    int rejectedWrites() {
        return rejectedWrites;
    }
}
