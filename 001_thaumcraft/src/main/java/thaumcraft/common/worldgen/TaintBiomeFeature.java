/*
 * Decorates chunks of the tainted-land biome. It runs only when the chunk's centre column at sea
 * level is in that biome. It places two or three trees (sometimes a big magic tree), grass,
 * mushroom, reed and pumpkin patches, up to two taint-block rocks and taint fibres. It then paints
 * some sampled columns with the tainted biome as it goes. Every placement step ORs its success
 * into one flag, so the method reports true if anything at all was placed.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.registry.TCBlocks;

public final class TaintBiomeFeature extends Feature<NoneFeatureConfiguration> {
    public TaintBiomeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ChunkPos chunkPos = new ChunkPos(context.origin());
        WorldgenPlacementBounds bounds = WorldgenPlacementBounds.from(context);
        BlockPos samplePos = new BlockPos(chunkPos.getMiddleBlockX(), level.getSeaLevel(), chunkPos.getMiddleBlockZ());
        // Only one column is sampled, the chunk centre at sea level, so a chunk that only partly
        // overlaps the biome is decorated entirely or not at all.
        if (!level.getBiome(samplePos).is(TCBiomes.TAINTED_LAND)) {
            return false;
        }

        boolean placed = false;
        // Two tree attempts, or three with a 1-in-10 chance.
        int sizeRolls = 2 + (random.nextInt(10) == 0 ? 1 : 0);
        for (int i = 0; i < sizeRolls; ++i) {
            // With the offset, each tree lands 8 to 23 blocks from the chunk's minimum corner, so
            // it can reach into the neighbouring chunk.
            BlockPos surface = taintSurface(level, random, chunkPos, true);
            // Trees are chosen by chance: 1 in 8 is a big magic tree. Of the rest, 1 in 10 is a
            // fancy oak and the others are plain oaks, pulled from the configured-feature
            // registry.
            if (random.nextInt(8) == 0) {
                placed |= LegacyBigMagicTreeFeature.generate(level, random, surface, bounds);
            } else {
                ResourceKey<ConfiguredFeature<?, ?>> treeKey = random.nextInt(10) == 0
                        ? TreeFeatures.FANCY_OAK
                        : TreeFeatures.OAK;
                ConfiguredFeature<?, ? extends Feature<?>> tree = level.registryAccess()
                        .registryOrThrow(Registries.CONFIGURED_FEATURE)
                        .getOrThrow(treeKey);
                placed |= tree.place(level, context.chunkGenerator(), random, surface);
            }
        }

        placed |= LegacyBiomeDecoration.generateGrassPatches(level, random, chunkPos, 2, false);
        placed |= LegacyBiomeDecoration.generateMushroomPatches(level, random, chunkPos, 0);
        placed |= LegacyBiomeDecoration.generateReedsAndPumpkins(level, random, chunkPos);

        // Between zero and two rocks are placed, each built from the variant-0 taint block.
        for (int i = 0, rocks = random.nextInt(3); i < rocks; ++i) {
            BlockPos pos = taintSurface(level, random, chunkPos, true);
            BlockState rock = WorldgenBlockStateProperties.set(
                    TCBlocks.TAINT_BLOCK.get().defaultBlockState(),
                    (Property) TaintBlock.VARIANT,
                    0
            );
            placed |= Feature.FOREST_ROCK.place(
                    new BlockStateConfiguration(rock),
                    level,
                    context.chunkGenerator(),
                    random,
                    pos
            );
        }

        for (int i = 0; i < 10; ++i) {
            int xPos = chunkPos.getMinBlockX() + random.nextInt(16);
            int zPos = chunkPos.getMinBlockZ() + random.nextInt(16);
            // Subtracting 1 moves from the first free block above the surface down onto the
            // topmost block itself.
            int yPos = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, xPos, zPos) - 1;
            BlockPos start = new BlockPos(xPos, yPos, zPos);
            BlockPos grassFibrePos = null;
            // Fibre goes above a grass block found directly. If the top block is replaceable (such
            // as tall grass) with grass under it, the fibre goes into that top block instead.
            if (level.getBlockState(start).is(Blocks.GRASS_BLOCK)) {
                grassFibrePos = start.above();
            } else if (level.getBlockState(start).canBeReplaced() && level.getBlockState(start.below()).is(Blocks.GRASS_BLOCK)) {
                grassFibrePos = start;
            }
            if (grassFibrePos != null && level.getBlockState(grassFibrePos).canBeReplaced()) {
                placed |= placeFibre(level, grassFibrePos);
            }
        }

        for (int i = 0; i < 8; ++i) {
            int xPos = chunkPos.getMinBlockX() + random.nextInt(16);
            int zPos = chunkPos.getMinBlockZ() + random.nextInt(16);
            // The biome column is repainted before the block test. A sampled column turns tainted
            // even when no fibre ends up placed there.
            int yPos = AuraNodeFeature.firstUncoveredY(level, xPos, zPos, 10);
            BlockPos pos = new BlockPos(xPos, yPos, zPos);
            if (!level.getBiome(pos).is(TCBiomes.TAINTED_LAND)) {
                placed |= ThaumcraftBiomeMutation.setColumn(level, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND);
            }
            // Fibre is placed only into air that touches at least one sturdy face.
            if (!level.isEmptyBlock(pos) || !hasSolidNeighbour(level, pos)) {
                continue;
            }
            placed |= placeFibre(level, pos);
        }
        return placed;
    }

    /**
     * Refuses spots where TaintFibreBlock.canGrowAt says no. Otherwise it places variant 0, with
     * its connection state worked out from the surrounding blocks. Flag 2 sends the change to
     * clients without triggering neighbour updates.
     */
    private static boolean placeFibre(WorldGenLevel level, BlockPos pos) {
        if (!TaintFibreBlock.canGrowAt(level, pos)) {
            return false;
        }
        BlockState fibre = WorldgenBlockStateProperties.set(
                TCBlocks.TAINT_FIBRES.get().defaultBlockState(),
                (Property) TaintFibreBlock.VARIANT,
                0
        );
        return level.setBlock(pos, TaintFibreBlock.connectedState(fibre, level, pos), 2);
    }

    private static boolean hasSolidNeighbour(WorldGenLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            // The face tested is the one on the neighbour that points back at pos, for example the
            // top face of the block below.
            if (level.getBlockState(neighbour).isFaceSturdy(level, neighbour, direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    private static BlockPos taintSurface(WorldGenLevel level, RandomSource random, ChunkPos pos, boolean offset) {
        int baseX = pos.getMinBlockX();
        int baseZ = pos.getMinBlockZ();
        // With offset true and a chunk starting at x = 32, x falls in 40..55. Without offset it
        // falls in 32..47.
        int offsetAmount = offset ? 8 : 0;
        int xPos = baseX + offsetAmount + random.nextInt(16);
        int zPos = baseZ + offsetAmount + random.nextInt(16);
        int yPos = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, xPos, zPos);
        return new BlockPos(xPos, yPos, zPos);
    }
}
