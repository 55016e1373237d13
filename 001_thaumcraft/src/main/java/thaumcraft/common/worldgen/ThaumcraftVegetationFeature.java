/*
 * Places trees and flower patches for one chunk during world generation. place skips flat worlds
 * and passes the chunk on together with placement bounds built around it, while the public
 * generateChunk overload runs with unbounded bounds. generateChunk checks the tree config for the
 * dimension, the flat generator and the biome at the chunk centre. It then tries a silverwood, a
 * greatwood and a cinderpearl patch, each at its own random surface column, and returns true if
 * any of the three placed blocks.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.registry.TCBlocks;

public final class ThaumcraftVegetationFeature extends Feature<NoneFeatureConfiguration> {
    public ThaumcraftVegetationFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Flat worlds get no vegetation here; bounds taken from the context limit greatwood
     * footprints, reads and writes to the area the features step may touch.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (context.chunkGenerator() instanceof FlatLevelSource) {
            return false;
        }
        return generateChunk(
                context.level(),
                context.random(),
                new ChunkPos(context.origin()),
                WorldgenPlacementBounds.from(context)
        );
    }

    /**
     * Used by callers outside the feature pipeline; no bounds apply, so greatwood placement is
     * never refused by position.
     */
    public static boolean generateChunk(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        return generateChunk(level, random, chunk, WorldgenPlacementBounds.unbounded());
    }

    private static boolean generateChunk(WorldGenLevel level, RandomSource random, ChunkPos chunk,
                                         WorldgenPlacementBounds bounds) {
        // The flat-generator test is repeated here because the public overload does not pass
        // through place.
        if (!TCWorldgenConfig.shouldGenerate(
                TCWorldgenConfig.generateTrees(),
                level.getLevel().dimension(),
                TCWorldgenConfig.WorldgenCategory.TREES
        ) || level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            return false;
        }
        // The biome filter samples one column, 8 blocks in from the chunk's minimum corner on each
        // axis, at its generation-time surface height; a disallowed biome there stops all three
        // attempts.
        int centerX = chunk.getMinBlockX() + 8;
        int centerZ = chunk.getMinBlockZ() + 8;
        int centerY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, centerX, centerZ);
        if (!TCWorldgenConfig.allowsBiome(
                level.getBiome(new BlockPos(centerX, centerY, centerZ)),
                TCWorldgenConfig.WorldgenCategory.TREES
        )) {
            return false;
        }
        boolean generated = false;
        // Any single value out of 60 gives a 1-in-60 chance per chunk, and the silverwood also
        // needs a supporting biome at its own random column.
        if (random.nextInt(60) == 3) {
            BlockPos silver = surface(level, random, chunk);
            Holder<Biome> biome = level.getBiome(silver);
            if (ThaumcraftBiomeInfo.supportsWildSilverwood(biome)) {
                generated |= SilverwoodTreeFeature.generate(level, random, silver);
            }
        }
        // After a 1-in-25 roll the biome's greatwood chance acts as a probability: with support
        // 0.25, nextFloat falls below it about a quarter of the time. The fourth argument to
        // generate is true on a 1-in-8 roll.
        if (random.nextInt(25) == 7) {
            BlockPos great = surface(level, random, chunk);
            float support = ThaumcraftBiomeInfo.greatwoodChance(level.getBiome(great));
            if (support > random.nextFloat()) {
                generated |= GreatwoodTreeFeature.generate(
                        level, random, great, random.nextInt(8) == 0, bounds);
            }
        }
        // The heightmap gives the first free block above the ground, so the block below is the one
        // tested for sand; a hot sandy column then has a 1-in-30 chance of a patch.
        BlockPos flowers = surface(level, random, chunk);
        Holder<Biome> flowerBiome = level.getBiome(flowers);
        if (isHotSandy(flowerBiome, level.getBlockState(flowers.below())) && random.nextInt(30) == 0) {
            generated |= generateFlowerPatch(
                    level, random, flowers, TCBlocks.CINDERPEARL.get());
        }
        return generated;
    }

    /**
     * Offsets run from -7 to 7 horizontally and -3 to 3 vertically, each the difference of two
     * rolls, so spots near origin are likeliest; returns true if at least one flower was set. Flag
     * 2 sends the change to clients without neighbour updates.
     */
    public static boolean generateFlowerPatch(WorldGenLevel level, RandomSource random,
            BlockPos origin, Block flower) {
        boolean generated = false;
        // 18 scattered attempts; each places only into air above grass or sand.
        for (int attempt = 0; attempt < 18; attempt++) {
            BlockPos pos = origin.offset(
                    random.nextInt(8) - random.nextInt(8),
                    random.nextInt(4) - random.nextInt(4),
                    random.nextInt(8) - random.nextInt(8)
            );
            BlockState below = level.getBlockState(pos.below());
            if (level.isEmptyBlock(pos)
                    && (below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.SAND) || below.is(Blocks.RED_SAND))) {
                level.setBlock(pos, flower.defaultBlockState(), 2);
                generated = true;
            }
        }
        return generated;
    }

    /**
     * Picks a column 0 to 15 blocks from the chunk's minimum corner on each axis and returns the
     * position just above its generation-time surface.
     */
    private static BlockPos surface(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        int x = chunk.getMinBlockX() + random.nextInt(16);
        int z = chunk.getMinBlockZ() + random.nextInt(16);
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * True only when the base temperature exceeds 1.0 and the given block is sand or red sand;
     * callers pass the block beneath a surface position.
     */
    public static boolean isHotSandy(Holder<Biome> biome, BlockState surface) {
        return biome.value().getBaseTemperature() > 1.0F
                && (surface.is(Blocks.SAND) || surface.is(Blocks.RED_SAND));
    }
}
