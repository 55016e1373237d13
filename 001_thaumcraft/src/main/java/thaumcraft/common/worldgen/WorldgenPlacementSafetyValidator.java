/*
 * Runs a greatwood or big tree generation with fresh bounds around a given feature chunk. It
 * reports whether anything was placed, together with how many footprints, reads and writes the
 * bounds refused. The tree origin is not checked against the feature chunk.
 */
package thaumcraft.common.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;

public final class WorldgenPlacementSafetyValidator {
    private WorldgenPlacementSafetyValidator() {
    }

    public static BoundaryProbe generateGreatwoodBoundaryProbe(
            WorldGenLevel level, RandomSource random, ChunkPos featureChunk, BlockPos treeOrigin) {
        WorldgenPlacementBounds bounds = WorldgenPlacementBounds.forFeatureChunk(featureChunk);
        boolean generated = GreatwoodTreeFeature.generate(level, random, treeOrigin, false, bounds);
        return new BoundaryProbe(generated, bounds.rejectedFootprints(),
                bounds.rejectedReads(), bounds.rejectedWrites());
    }

    public static BoundaryProbe generateLegacyBigTreeBoundaryProbe(
            WorldGenLevel level, RandomSource random, ChunkPos featureChunk, BlockPos treeOrigin) {
        WorldgenPlacementBounds bounds = WorldgenPlacementBounds.forFeatureChunk(featureChunk);
        boolean generated = LegacyBigMagicTreeFeature.generate(level, random, treeOrigin, bounds);
        return new BoundaryProbe(generated, bounds.rejectedFootprints(),
                bounds.rejectedReads(), bounds.rejectedWrites());
    }

    /**
     * Each count is zero when every check against the bounds passed.
     */
    public record BoundaryProbe(
            boolean generated, int rejectedFootprints, int rejectedReads, int rejectedWrites) {
    }
}
