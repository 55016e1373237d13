/*
 * Derives a per-chunk seed from the world seed and chunk coordinates and wraps it in a
 * LegacyRandomSource.
 */
package thaumcraft.common.worldgen;

import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;

public final class LegacyWorldgenRandom {
    private LegacyWorldgenRandom() {
    }

    public static RandomSource forChunk(long worldSeed, ChunkPos position) {
        return new LegacyRandomSource(chunkSeed(worldSeed, position.x, position.z));
    }

    public static long chunkSeed(long worldSeed, int chunkX, int chunkZ) {
        Random seedRandom = new Random(worldSeed);
        long xSeed = seedRandom.nextLong() >> 3;
        long zSeed = seedRandom.nextLong() >> 3;
        // Multiplication and addition bind before ^, so this computes (xSeed*chunkX +
        // zSeed*chunkZ) ^ worldSeed with wrapping overflow; chunk 0,0 therefore gets the world
        // seed itself.
        return xSeed * chunkX + zSeed * chunkZ ^ worldSeed;
    }
}
