/*
 * Scatters ground plants around a chunk: flowers, grass or ferns, lily pads, mushrooms, sugar cane
 * and pumpkins. Each patch picks a column 8 to 23 blocks past the chunk's minimum corner and a
 * start height based on the world-surface heightmap. It then makes a fixed number of random tries
 * near that point. A block is set only where the target is inside build height and empty, and
 * where the plant can survive there or meets the patch's own extra test. Every method returns true
 * if it placed at least one block. All positions come from the order of random draws, so
 * reordering draws changes the output for a seed.
 */
package thaumcraft.common.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class LegacyBiomeDecoration {
    private LegacyBiomeDecoration() {
    }

    /**
     * Each of count patches picks one flower from the list and makes 64 tries with it; the list
     * must not be empty, because nextInt needs a positive bound.
     */
    static boolean generateFlowerPatches(WorldGenLevel level, RandomSource random, ChunkPos chunk, int count, List<Block> flowers) {
        boolean generated = false;
        for (int patch = 0; patch < count; patch++) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            // Start height is drawn below surface + 32; max(1, ...) keeps the bound positive. For
            // example, surface 64 gives 0..95.
            int y = random.nextInt(Math.max(1, surface(level, x, z) + 32));
            BlockState flower = flowers.get(random.nextInt(flowers.size())).defaultBlockState();
            // The |= operator keeps a success from an earlier patch.
            generated |= scatterPlant(level, random, new BlockPos(x, y, z), flower, 64);
        }
        return generated;
    }

    static boolean generateGrassPatches(WorldGenLevel level, RandomSource random, ChunkPos chunk, int count) {
        // Ferns stay allowed in this overload.
        return generateGrassPatches(level, random, chunk, count, true);
    }

    static boolean generateGrassPatches(WorldGenLevel level, RandomSource random, ChunkPos chunk, int count,
            boolean allowFerns) {
        boolean generated = false;
        for (int patch = 0; patch < count; patch++) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            // Draws up to twice the surface height and then drops to the first block that is
            // neither air nor leaves.
            int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
            BlockPos origin = descendThroughLeavesAndAir(level, new BlockPos(x, y, z));
            // There is a 1 in 4 chance of ferns, chosen once per patch, so all 128 tries use the
            // same plant.
            BlockState grass = (allowFerns && random.nextInt(4) == 0 ? Blocks.FERN : Blocks.SHORT_GRASS)
                    .defaultBlockState();
            generated |= scatterPlant(level, random, origin, grass, 128);
        }
        return generated;
    }

    static boolean generateLilyPatches(WorldGenLevel level, RandomSource random, ChunkPos chunk, int count) {
        boolean generated = false;
        for (int patch = 0; patch < count; patch++) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
            // Sinks the start down through empty blocks so tries begin near the water surface,
            // stopping at y 0.
            while (y > 0 && level.isEmptyBlock(new BlockPos(x, y - 1, z))) {
                y--;
            }
            BlockPos origin = new BlockPos(x, y, z);
            // Ten tries per patch, each spreading up to 7 blocks horizontally and 3 vertically.
            for (int attempt = 0; attempt < 10; attempt++) {
                BlockPos target = origin.offset(
                        random.nextInt(8) - random.nextInt(8),
                        random.nextInt(4) - random.nextInt(4),
                        random.nextInt(8) - random.nextInt(8));
                BlockState lily = Blocks.LILY_PAD.defaultBlockState();
                if (!inside(level, target) || !level.isEmptyBlock(target) || !lily.canSurvive(level, target)) {
                    continue;
                }
                level.setBlock(target, lily, Block.UPDATE_CLIENTS);
                generated = true;
            }
        }
        return generated;
    }

    static boolean generateMushroomPatches(WorldGenLevel level, RandomSource random, ChunkPos chunk, int count) {
        boolean generated = false;
        for (int patch = 0; patch < count; patch++) {
            // Within each patch, brown mushrooms get a 1 in 4 chance starting at surface height,
            // and red mushrooms a 1 in 8 chance at a random height.
            if (random.nextInt(4) == 0) {
                int x = shiftedCoordinate(random, chunk.getMinBlockX());
                int z = shiftedCoordinate(random, chunk.getMinBlockZ());
                generated |= scatterPlant(level, random, new BlockPos(x, surface(level, x, z), z),
                        Blocks.BROWN_MUSHROOM.defaultBlockState(), 64);
            }
            if (random.nextInt(8) == 0) {
                int x = shiftedCoordinate(random, chunk.getMinBlockX());
                int z = shiftedCoordinate(random, chunk.getMinBlockZ());
                int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
                generated |= scatterPlant(level, random, new BlockPos(x, y, z),
                        Blocks.RED_MUSHROOM.defaultBlockState(), 64);
            }
        }

        // These two extra rolls run once per call after the loop, even when count is 0.
        if (random.nextInt(4) == 0) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
            generated |= scatterPlant(level, random, new BlockPos(x, y, z), Blocks.BROWN_MUSHROOM.defaultBlockState(), 64);
        }
        if (random.nextInt(8) == 0) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
            generated |= scatterPlant(level, random, new BlockPos(x, y, z), Blocks.RED_MUSHROOM.defaultBlockState(), 64);
        }
        return generated;
    }

    static boolean generateReedsAndPumpkins(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        boolean generated = false;
        // Always ten cane patches, whatever the biome's other counts are.
        for (int patch = 0; patch < 10; patch++) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
            generated |= generateReedPatch(level, random, new BlockPos(x, y, z));
        }

        // A pumpkin patch has a 1 in 32 chance per call.
        if (random.nextInt(32) == 0) {
            int x = shiftedCoordinate(random, chunk.getMinBlockX());
            int z = shiftedCoordinate(random, chunk.getMinBlockZ());
            int y = random.nextInt(Math.max(1, surface(level, x, z) * 2));
            generated |= generatePumpkinPatch(level, random, new BlockPos(x, y, z));
        }
        return generated;
    }

    /**
     * Makes 20 tries at the origin's height, each spread up to 3 blocks horizontally. Each
     * accepted base gets a stack of cane.
     */
    private static boolean generateReedPatch(WorldGenLevel level, RandomSource random, BlockPos origin) {
        boolean generated = false;
        for (int attempt = 0; attempt < 20; attempt++) {
            BlockPos base = origin.offset(
                    random.nextInt(4) - random.nextInt(4),
                    0,
                    random.nextInt(4) - random.nextInt(4));
            // The base must be empty and have water beside the block below it.
            if (!inside(level, base) || !level.isEmptyBlock(base) || !hasAdjacentWaterBelow(level, base)) {
                continue;
            }

            // The inner draw gives 1..3 and the outer draw 0..2, so stacks are 2 to 4 tall. For
            // example, an inner draw of 2 gives nextInt(3), which yields 2, 3 or 4.
            int height = 2 + random.nextInt(random.nextInt(3) + 1);
            for (int dy = 0; dy < height; dy++) {
                BlockPos target = base.above(dy);
                BlockState cane = Blocks.SUGAR_CANE.defaultBlockState();
                // Each cell is checked on its own with continue, so a failed cell does not stop
                // the cells above it from being tried.
                if (!inside(level, target) || !level.isEmptyBlock(target) || !cane.canSurvive(level, target)) {
                    continue;
                }
                level.setBlock(target, cane, Block.UPDATE_CLIENTS);
                generated = true;
            }
        }
        return generated;
    }

    static boolean generatePumpkinPatch(WorldGenLevel level, RandomSource random, BlockPos origin) {
        boolean generated = false;
        for (int attempt = 0; attempt < 64; attempt++) {
            BlockPos target = origin.offset(
                    random.nextInt(8) - random.nextInt(8),
                    random.nextInt(4) - random.nextInt(4),
                    random.nextInt(8) - random.nextInt(8));
            // The block below must be a grass block, as well as the usual empty and height checks.
            if (!inside(level, target) || !level.isEmptyBlock(target) || !level.getBlockState(target.below()).is(Blocks.GRASS_BLOCK)) {
                continue;
            }

            // The state draw happens only for positions that pass the first test, so the number of
            // draws depends on the terrain.
            BlockState pumpkin = WorldgenBlockStateValidator.legacyPumpkinState(random.nextInt(4));
            if (!pumpkin.canSurvive(level, target)) {
                continue;
            }
            level.setBlock(target, pumpkin, Block.UPDATE_CLIENTS);
            generated = true;
        }
        return generated;
    }

    /**
     * Each try offsets by nextInt(8) - nextInt(8) (from -7 to 7, clustered near 0) horizontally
     * and -3 to 3 vertically. A position filled by an earlier try fails the empty check.
     */
    private static boolean scatterPlant(WorldGenLevel level, RandomSource random, BlockPos origin, BlockState state, int attempts) {
        boolean generated = false;
        for (int attempt = 0; attempt < attempts; attempt++) {
            BlockPos target = origin.offset(
                    random.nextInt(8) - random.nextInt(8),
                    random.nextInt(4) - random.nextInt(4),
                    random.nextInt(8) - random.nextInt(8));
            if (!inside(level, target) || !level.isEmptyBlock(target) || !state.canSurvive(level, target)) {
                continue;
            }
            // UPDATE_CLIENTS alone sends the change to clients without the neighbour-update flag.
            level.setBlock(target, state, Block.UPDATE_CLIENTS);
            generated = true;
        }
        return generated;
    }

    /**
     * Returns the first block below or at start that is neither air nor leaves, or the position at
     * y 0 if none is found first.
     */
    private static BlockPos descendThroughLeavesAndAir(WorldGenLevel level, BlockPos start) {
        BlockPos pos = start;
        while (pos.getY() > 0) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.is(BlockTags.LEAVES)) {
                break;
            }
            pos = pos.below();
        }
        return pos;
    }

    private static boolean hasAdjacentWaterBelow(WorldGenLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        // Tests the four horizontal neighbours of the block below, not that block itself.
        return level.getBlockState(below.west()).is(Blocks.WATER)
                || level.getBlockState(below.east()).is(Blocks.WATER)
                || level.getBlockState(below.north()).is(Blocks.WATER)
                || level.getBlockState(below.south()).is(Blocks.WATER);
    }

    private static int shiftedCoordinate(RandomSource random, int chunkMinimum) {
        // Adds 0..15 and then 8. For example, a chunk minimum of 32 gives 40..55, which reaches
        // into the next chunk.
        return chunkMinimum + random.nextInt(16) + 8;
    }

    private static int surface(WorldGenLevel level, int x, int z) {
        return WorldgenHeightmaps.worldSurface(level, x, z);
    }

    private static boolean inside(WorldGenLevel level, BlockPos pos) {
        // Rejects positions above or below the level's build height.
        return !level.isOutsideBuildHeight(pos);
    }
}
