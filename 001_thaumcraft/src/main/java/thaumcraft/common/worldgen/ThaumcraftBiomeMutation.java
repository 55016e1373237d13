/*
 * Rewrites and checks the biomes stored in loaded chunks over block rectangles, working in the
 * 4-block quart cells in which chunks keep biomes. setArea sorts the corners into a quart range
 * and visits each chunk that overlaps it. In each such chunk, mutateChunk refills the biome
 * storage so that cells inside the range become the target and all other cells keep their current
 * biome. On a ServerLevel the changed chunks are then resent to clients. The ServerLevel setColumn
 * and restoreColumnFromNoise widen a single block to the footprint that a block-level biome lookup
 * reads. Both setArea overloads end by reading the rectangle back through isArea, so their result
 * reports whether the change took hold.
 */
package thaumcraft.common.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class ThaumcraftBiomeMutation {
    private ThaumcraftBiomeMutation() {
    }

    /**
     * Widens the column to its lookup footprint first, so a biome read at (x, z) sees the new
     * biome whichever neighbouring cell the lookup picks. The result is setArea's check over that
     * whole footprint.
     */
    public static boolean setColumn(ServerLevel level, int x, int z, ResourceKey<Biome> biome) {
        BiomeLookupFootprint footprint = lookupFootprint(x, z);
        return setArea(level, footprint.minBlockX(), footprint.minBlockZ(), footprint.maxBlockX(), footprint.maxBlockZ(),
                biome);
    }

    /**
     * Unlike the ServerLevel overload, this one does no widening: only the quart cell holding (x,
     * z) is set, and nothing is resent.
     */
    public static boolean setColumn(WorldGenLevel level, int x, int z, ResourceKey<Biome> biome) {
        return setArea(level, x, z, x, z, biome);
    }

    /**
     * Gives the block bounds of the two quart cells per axis that a biome lookup at (x, z) can
     * choose from, because that lookup shifts back 2 blocks before picking among neighbouring
     * cells. For x = 10: (10 - 2) >> 2 = quart 2, so minX = 8 and maxX = 3 * 4 + 3 = 15. For x = 9
     * the quart is 1, giving 4..11.
     */
    public static BiomeLookupFootprint lookupFootprint(int x, int z) {
        int minQuartX = QuartPos.fromBlock(x - 2);
        int minQuartZ = QuartPos.fromBlock(z - 2);
        int minX = QuartPos.toBlock(minQuartX);
        int minZ = QuartPos.toBlock(minQuartZ);
        int maxX = QuartPos.toBlock(minQuartX + 1) + 3;
        int maxZ = QuartPos.toBlock(minQuartZ + 1) + 3;
        return new BiomeLookupFootprint(minX, minZ, maxX, maxZ);
    }

    /**
     * Resets the footprint to whatever the generator's biome source now yields with the level's
     * climate sampler. Every overlapped chunk is marked unsaved and resent even if nothing
     * differed, and the method always returns true.
     */
    public static boolean restoreColumnFromNoise(ServerLevel level, BlockPos pos) {
        BiomeLookupFootprint footprint = lookupFootprint(pos.getX(), pos.getZ());
        int minQuartX = QuartPos.fromBlock(footprint.minBlockX());
        int minQuartZ = QuartPos.fromBlock(footprint.minBlockZ());
        int maxQuartX = QuartPos.fromBlock(footprint.maxBlockX());
        int maxQuartZ = QuartPos.fromBlock(footprint.maxBlockZ());
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
        List<ChunkAccess> changed = new ArrayList<>();

        for (int chunkZ = footprint.minBlockZ() >> 4; chunkZ <= footprint.maxBlockZ() >> 4; ++chunkZ) {
            for (int chunkX = footprint.minBlockX() >> 4; chunkX <= footprint.maxBlockX() >> 4; ++chunkX) {
                ChunkAccess chunk = level.getChunk(chunkX, chunkZ);
                // fillBiomesFromNoise rewrites every cell in the chunk, so the resolver must hand
                // back the stored biome for cells outside the range. Otherwise those cells would
                // be regenerated too.
                chunk.fillBiomesFromNoise((quartX, quartY, quartZ, noiseSampler) -> {
                    if (quartX >= minQuartX && quartX <= maxQuartX && quartZ >= minQuartZ && quartZ <= maxQuartZ) {
                        return source.getNoiseBiome(quartX, quartY, quartZ, sampler);
                    }
                    return chunk.getNoiseBiome(quartX, quartY, quartZ);
                }, sampler);
                chunk.setUnsaved(true);
                changed.add(chunk);
            }
        }

        level.getChunkSource().chunkMap.resendBiomesForChunks(changed);
        return true;
    }

    /**
     * The corners may arrive in either order. An unknown biome key throws from getHolderOrThrow
     * before any chunk is touched. The result is true only when every cell in the rectangle, over
     * the full build height, ends up matching the key, and that includes areas that already
     * matched.
     */
    public static boolean setArea(ServerLevel level, int minBlockX, int minBlockZ, int maxBlockX, int maxBlockZ,
            ResourceKey<Biome> biome) {
        int minX = Math.min(minBlockX, maxBlockX);
        int minZ = Math.min(minBlockZ, maxBlockZ);
        int maxX = Math.max(minBlockX, maxBlockX);
        int maxZ = Math.max(minBlockZ, maxBlockZ);
        int minQuartX = QuartPos.fromBlock(minX);
        int minQuartZ = QuartPos.fromBlock(minZ);
        int maxQuartX = QuartPos.fromBlock(maxX);
        int maxQuartZ = QuartPos.fromBlock(maxZ);
        Holder<Biome> target = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(biome);
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        List<ChunkAccess> changed = new ArrayList<>();

        for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; ++chunkZ) {
            for (int chunkX = minX >> 4; chunkX <= maxX >> 4; ++chunkX) {
                ChunkAccess chunk = level.getChunk(chunkX, chunkZ);
                // mutateChunk returns false when the chunk's share of the range already holds the
                // target, so only chunks that really changed are resent.
                if (mutateChunk(chunk, minQuartX, minQuartZ, maxQuartX, maxQuartZ, target, sampler)) {
                    changed.add(chunk);
                }
            }
        }

        if (!changed.isEmpty()) {
            level.getChunkSource().chunkMap.resendBiomesForChunks(changed);
        }

        return isArea(level, minX, minZ, maxX, maxZ, biome);
    }

    /**
     * Generation-time variant: it does the same per-chunk mutation but collects and resends
     * nothing. The climate sampler comes from the underlying server level.
     */
    public static boolean setArea(WorldGenLevel level, int minBlockX, int minBlockZ, int maxBlockX, int maxBlockZ,
            ResourceKey<Biome> biome) {
        int minX = Math.min(minBlockX, maxBlockX);
        int minZ = Math.min(minBlockZ, maxBlockZ);
        int maxX = Math.max(minBlockX, maxBlockX);
        int maxZ = Math.max(minBlockZ, maxBlockZ);
        int minQuartX = QuartPos.fromBlock(minX);
        int minQuartZ = QuartPos.fromBlock(minZ);
        int maxQuartX = QuartPos.fromBlock(maxX);
        int maxQuartZ = QuartPos.fromBlock(maxZ);
        Holder<Biome> target = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(biome);
        Climate.Sampler sampler = level.getLevel().getChunkSource().randomState().sampler();

        for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; ++chunkZ) {
            for (int chunkX = minX >> 4; chunkX <= maxX >> 4; ++chunkX) {
                mutateChunk(level.getChunk(chunkX, chunkZ), minQuartX, minQuartZ, maxQuartX, maxQuartZ, target, sampler);
            }
        }

        return isArea(level, minX, minZ, maxX, maxZ, biome);
    }

    /**
     * Reads the stored quart cell directly, not the blended biome a block-level lookup returns, so
     * near cell edges the result can differ from what the game reports at pos.
     */
    public static boolean isAt(ServerLevel level, BlockPos pos, ResourceKey<Biome> biome) {
        ChunkAccess chunk = level.getChunk(pos);
        return chunk.getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()),
                QuartPos.fromBlock(pos.getZ())).is(biome);
    }

    public static boolean isArea(ServerLevel level, int minBlockX, int minBlockZ, int maxBlockX, int maxBlockZ,
            ResourceKey<Biome> biome) {
        // ServerLevel is itself a WorldGenLevel; the cast only selects the other overload.
        return isArea((WorldGenLevel) level, minBlockX, minBlockZ, maxBlockX, maxBlockZ, biome);
    }

    /**
     * Walks every quart column and every quart from the lowest to the highest build row, and
     * returns false at the first cell whose biome is not the key. The chunk is found by turning
     * the quart back into block coordinates and shifting right by 4.
     */
    public static boolean isArea(WorldGenLevel level, int minBlockX, int minBlockZ, int maxBlockX, int maxBlockZ,
            ResourceKey<Biome> biome) {
        int minQuartX = QuartPos.fromBlock(Math.min(minBlockX, maxBlockX));
        int minQuartZ = QuartPos.fromBlock(Math.min(minBlockZ, maxBlockZ));
        int maxQuartX = QuartPos.fromBlock(Math.max(minBlockX, maxBlockX));
        int maxQuartZ = QuartPos.fromBlock(Math.max(minBlockZ, maxBlockZ));
        int minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        int maxQuartY = QuartPos.fromBlock(level.getMaxBuildHeight() - 1);

        for (int quartZ = minQuartZ; quartZ <= maxQuartZ; ++quartZ) {
            for (int quartX = minQuartX; quartX <= maxQuartX; ++quartX) {
                ChunkAccess chunk = level.getChunk(QuartPos.toBlock(quartX) >> 4, QuartPos.toBlock(quartZ) >> 4);
                for (int quartY = minQuartY; quartY <= maxQuartY; ++quartY) {
                    if (!chunk.getNoiseBiome(quartX, quartY, quartZ).is(biome)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Clips the requested range to this chunk's 4 x 4 quart grid (base quart plus 0..3) for the
     * scan. If every cell there already equals the target holder, it returns false without
     * writing. Otherwise it refills the whole chunk and marks it unsaved so the change is written
     * to disk.
     */
    private static boolean mutateChunk(ChunkAccess chunk, int minQuartX, int minQuartZ, int maxQuartX, int maxQuartZ,
            Holder<Biome> target, Climate.Sampler sampler) {
        int chunkMinQuartX = QuartPos.fromBlock(chunk.getPos().getMinBlockX());
        int chunkMinQuartZ = QuartPos.fromBlock(chunk.getPos().getMinBlockZ());
        int localMinQuartX = Math.max(minQuartX, chunkMinQuartX);
        int localMinQuartZ = Math.max(minQuartZ, chunkMinQuartZ);
        int localMaxQuartX = Math.min(maxQuartX, chunkMinQuartX + 3);
        int localMaxQuartZ = Math.min(maxQuartZ, chunkMinQuartZ + 3);
        int minQuartY = QuartPos.fromBlock(chunk.getMinBuildHeight());
        int maxQuartY = QuartPos.fromBlock(chunk.getMaxBuildHeight() - 1);
        boolean needsMutation = false;

        search:
        for (int quartZ = localMinQuartZ; quartZ <= localMaxQuartZ; ++quartZ) {
            for (int quartX = localMinQuartX; quartX <= localMaxQuartX; ++quartX) {
                for (int quartY = minQuartY; quartY <= maxQuartY; ++quartY) {
                    if (!chunk.getNoiseBiome(quartX, quartY, quartZ).equals(target)) {
                        needsMutation = true;
                        break search;
                    }
                }
            }
        }

        if (!needsMutation) {
            return false;
        }

        // The range test can use the unclipped bounds because cells outside this chunk are never
        // asked for.
        chunk.fillBiomesFromNoise((quartX, quartY, quartZ, noiseSampler) -> {
            if (quartX >= minQuartX && quartX <= maxQuartX && quartZ >= minQuartZ && quartZ <= maxQuartZ) {
                return target;
            }
            return chunk.getNoiseBiome(quartX, quartY, quartZ);
        }, sampler);
        chunk.setUnsaved(true);
        return true;
    }

    /**
     * Inclusive block bounds on X and Z, with no Y limit.
     */
    public record BiomeLookupFootprint(int minBlockX, int minBlockZ, int maxBlockX, int maxBlockZ) {
    }
}
