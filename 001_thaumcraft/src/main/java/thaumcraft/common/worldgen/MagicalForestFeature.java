/*
 * Decorates one chunk of the magical forest biome, or of the eerie biome, during world generation.
 * place samples the biome at the chunk centre at sea level and sends eerie chunks to a lighter
 * pass of vanilla oaks and sparse plants. Other chunks get mossy rocks, a sparse grid of huge
 * mushrooms, two or three magic trees, vanilla-style patches, mana pods, manashrooms and sometimes
 * a pech group. Trees that were actually generated are recorded so the last mana pod fallback can
 * search around them. Many positions are shifted 8 blocks along x and z, and the placement bounds
 * decide whether a tree footprint fits.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

import thaumcraft.common.blockentities.ManaPodBlockEntity;
import thaumcraft.common.blocks.ManaPodBlock;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.entities.PechEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;

public final class MagicalForestFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Flower pool passed to the flower patch pass for normal magical forest chunks.
     */
    private static final List<Block> FLOWERS = List.of(Blocks.POPPY, Blocks.BLUE_ORCHID, Blocks.ALLIUM,
            Blocks.AZURE_BLUET, Blocks.RED_TULIP, Blocks.ORANGE_TULIP, Blocks.WHITE_TULIP, Blocks.PINK_TULIP,
            Blocks.OXEYE_DAISY);
    private static final List<Block> EERIE_FLOWERS = List.of(Blocks.DANDELION, Blocks.DANDELION, Blocks.POPPY);
    /**
     * Brown cap blocks keep their top face and drop the bottom face; the stem shows neither; the
     * final argument is the foliage radius, 3 here against 2 for the red variant.
     */
    private static final HugeMushroomFeatureConfiguration BROWN_MUSHROOM = new HugeMushroomFeatureConfiguration(
            BlockStateProvider.simple(mushroomState(Blocks.BROWN_MUSHROOM_BLOCK, true, false)),
            BlockStateProvider.simple(mushroomState(Blocks.MUSHROOM_STEM, false, false)), 3);
    private static final HugeMushroomFeatureConfiguration RED_MUSHROOM = new HugeMushroomFeatureConfiguration(
            BlockStateProvider.simple(WorldgenBlockStateProperties.set(Blocks.RED_MUSHROOM_BLOCK.defaultBlockState(),
                    HugeMushroomBlock.DOWN, false)),
            BlockStateProvider.simple(mushroomState(Blocks.MUSHROOM_STEM, false, false)), 2);

    public MagicalForestFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        var random = context.random();
        ChunkPos chunk = new ChunkPos(context.origin());
        var bounds = WorldgenPlacementBounds.from(context);
        boolean generated = false;
        // The biome is probed once per chunk, at the chunk's middle column and sea level, so a
        // chunk that only partly overlaps the eerie biome is decorated as a whole by whichever
        // biome covers that point.
        BlockPos biomeProbe = new BlockPos(chunk.getMiddleBlockX(), level.getSeaLevel(), chunk.getMiddleBlockZ());
        if (level.getBiome(biomeProbe).is(TCBiomes.EERIE)) {
            return generateEerie(level, context, random, chunk);
        }

        // Zero to two mossy cobblestone rocks, each at its own shifted surface position.
        int rocks = random.nextInt(3);
        for (int i = 0; i < rocks; i++) {
            BlockPos pos = surface(level, random, chunk, true);
            generated |= Feature.FOREST_ROCK.place(
                    new BlockStateConfiguration(Blocks.MOSSY_COBBLESTONE.defaultBlockState()),
                    level,
                    context.chunkGenerator(),
                    random,
                    pos);
        }

        for (int mx = 0; mx < 4; mx++) {
            for (int mz = 0; mz < 4; mz++) {
                // The 4x4 grid spaces candidates 4 blocks apart with 0 to 2 blocks of jitter, so
                // for a chunk starting at x 0 the columns fall between 9 and 23, and each cell has
                // a 1 in 40 chance of a mushroom.
                int x = chunk.getMinBlockX() + mx * 4 + 9 + random.nextInt(3);
                int z = chunk.getMinBlockZ() + mz * 4 + 9 + random.nextInt(3);
                if (random.nextInt(40) == 0) {
                    BlockPos pos = new BlockPos(x, WorldgenHeightmaps.worldSurface(level, x, z), z);
                    HugeMushroomFeatureConfiguration config = random.nextBoolean() ? BROWN_MUSHROOM : RED_MUSHROOM;
                    generated |= (config == BROWN_MUSHROOM ? Feature.HUGE_BROWN_MUSHROOM : Feature.HUGE_RED_MUSHROOM)
                            .place(config, level, context.chunkGenerator(), random, pos);
                }
            }
        }

        // Two trees, or three with a 1 in 10 chance.
        int count = 2 + (random.nextInt(10) == 0 ? 1 : 0);
        List<BlockPos> manaPodTrees = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BlockPos pos = surface(level, random, chunk, true);
            // Each tree is silverwood with chance 1 in 14; otherwise a greatwood with chance 1 in
            // 10, needing a 16-block footprint radius; otherwise the big magic tree, needing
            // radius 11. Only the last two are recorded for the mana pod fallback.
            if (random.nextInt(14) == 0) {
                generated |= SilverwoodTreeFeature.generateMagicalForest(level, random, pos);
            } else if (random.nextInt(10) == 0) {
                pos = findCompleteTreePosition(level, random, chunk, bounds, pos, 16);
                if (pos != null) {
                    boolean treeGenerated = GreatwoodTreeFeature.generate(level, random, pos, false, bounds);
                    generated |= treeGenerated;
                    if (treeGenerated) {
                        // An immutable copy is stored because the list is read again after many
                        // more world edits.
                        manaPodTrees.add(pos.immutable());
                    }
                }
            } else {
                pos = findCompleteTreePosition(level, random, chunk, bounds, pos, 11);
                if (pos != null) {
                    boolean treeGenerated = LegacyBigMagicTreeFeature.generate(level, random, pos, bounds);
                    generated |= treeGenerated;
                    if (treeGenerated) {
                        manaPodTrees.add(pos.immutable());
                    }
                }
            }
        }

        generated |= LegacyBiomeDecoration.generateFlowerPatches(level, random, chunk, 10, FLOWERS);
        generated |= LegacyBiomeDecoration.generateGrassPatches(level, random, chunk, 12);
        generated |= LegacyBiomeDecoration.generateLilyPatches(level, random, chunk, 6);
        generated |= LegacyBiomeDecoration.generateMushroomPatches(level, random, chunk, 6);
        generated |= LegacyBiomeDecoration.generateReedsAndPumpkins(level, random, chunk);

        // Ten random attempts come first, and at least two pods are aimed for. The column scan of
        // the shifted area is the second stage, and the search near this chunk's recorded trees is
        // the third, each asked only for the pods still missing.
        int manaPods = 0;
        for (int i = 0; i < 10; i++) {
            if (generateManaPod(level, random, chunk)) {
                generated = true;
                manaPods++;
            }
        }
        if (manaPods < 2) {
            int placed = generateFallbackManaPods(level, random, chunk, 2 - manaPods);
            manaPods += placed;
            generated |= placed > 0;
        }
        if (manaPods < 2) {
            generated |= generateManaPodsNearTrees(level, random, bounds, manaPodTrees, 2 - manaPods) > 0;
        }
        for (int i = 0; i < 8; i++) {
            generated |= generateManashroom(level, random, chunk);
        }
        generated |= generatePechColony(level, random, chunk);
        return generated;
    }

    /** Spawns a small group of pechs on solid ground in forest anchor chunks. */
    private static boolean generatePechColony(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        // Pechs spawn only when the config allows it and only in anchor chunks, and every spawn
        // spot must itself be in the magical forest biome.
        if (!TCWorldgenConfig.spawnPechs() || !isForestAnchor(level, chunk)) {
            return false;
        }
        // Two or three pechs are wanted, with at most 32 position attempts; columns are 2 to 13
        // blocks into the chunk, so spawns stay off the chunk edges.
        int target = 2 + random.nextInt(2);
        int placed = 0;
        SpawnGroupData group = null;
        for (int attempt = 0; attempt < 32 && placed < target; attempt++) {
            int x = chunk.getMinBlockX() + 2 + random.nextInt(12);
            int z = chunk.getMinBlockZ() + 2 + random.nextInt(12);
            int y = WorldgenHeightmaps.worldSurface(level, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos floor = pos.below();
            // A spot needs a sturdy top face below and two empty blocks for the body, checked at
            // the surface height from the heightmap.
            if (!level.getBiome(pos).is(TCBiomes.MAGICAL_FOREST) || !level.getBlockState(floor)
                    .isFaceSturdy(level, floor, Direction.UP) || !level.isEmptyBlock(pos) || !level.isEmptyBlock(pos.above())) {
                continue;
            }
            PechEntity pech = (PechEntity) TCEntityTypes.PECH.get().create(level.getLevel());
            if (pech != null) {
                pech.moveTo(x + 0.5D, y, z + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                // The spawn group data returned by one pech is passed into the next finalizeSpawn,
                // so the whole colony shares it.
                group = pech.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.CHUNK_GENERATION, group);
                if (level.addFreshEntity(pech)) {
                    placed++;
                }
            }
        }
        return placed > 0;
    }

    /** Choose one stable forest representative rather than rolling independently in every chunk. */
    private static boolean isForestAnchor(WorldGenLevel level, ChunkPos chunk) {
        // Only chunks whose x and z chunk coordinates are both multiples of 4 qualify, one chunk
        // in each 4x4 block of chunks; floorMod keeps negative coordinates aligned, so chunk -4
        // qualifies and chunk -3 gives 1 and does not.
        return Math.floorMod(chunk.x, 4) == 0 && Math.floorMod(chunk.z, 4) == 0;
    }

    private static boolean generateEerie(WorldGenLevel level, FeaturePlaceContext<NoneFeatureConfiguration> context,
            net.minecraft.util.RandomSource random, ChunkPos chunk) {
        boolean generated = false;
        // Two or three vanilla oak trees, each fancy with chance 1 in 10, resolved from the
        // configured feature registry; getOrThrow fails if the key is not registered.
        int trees = 2 + (random.nextInt(10) == 0 ? 1 : 0);
        for (int i = 0; i < trees; i++) {
            BlockPos pos = surface(level, random, chunk, true);
            ResourceKey<ConfiguredFeature<?, ?>> key = random.nextInt(10) == 0 ? TreeFeatures.FANCY_OAK
                    : TreeFeatures.OAK;
            ConfiguredFeature<?, ? extends Feature<?>> feature = level.registryAccess()
                    .registryOrThrow(Registries.CONFIGURED_FEATURE)
                    .getOrThrow(key);
            generated |= feature.place(level, context.chunkGenerator(), random, pos);
        }
        // The eerie pass uses far lower patch counts than the normal forest: one flower patch, two
        // grass patches with the extra flag set to false, and none for the mushroom count.
        generated |= LegacyBiomeDecoration.generateFlowerPatches(level, random, chunk, 1, EERIE_FLOWERS);
        generated |= LegacyBiomeDecoration.generateGrassPatches(level, random, chunk, 2, false);
        generated |= LegacyBiomeDecoration.generateMushroomPatches(level, random, chunk, 0);
        generated |= LegacyBiomeDecoration.generateReedsAndPumpkins(level, random, chunk);
        return generated;
    }

    private static boolean generateManaPod(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        // The base column lies 8 to 23 blocks from the chunk's minimum corner, so it can fall
        // inside the neighbouring chunk.
        int baseX = chunk.getMinBlockX() + 8 + random.nextInt(16);
        int baseZ = chunk.getMinBlockZ() + 8 + random.nextInt(16);
        int x = baseX;
        int z = baseZ;
        // Pods are only searched between y 64, or one above the build floor if that is higher, and
        // below y 128 or the world surface, whichever is lower.
        int minY = Math.max(64, level.getMinBuildHeight() + 1);
        // The upper bound is evaluated again on each step with the current x and z, so after a
        // jitter the climb continues against the surface height of the new column.
        for (int y = minY; y < Math.min(128, WorldgenHeightmaps.worldSurface(level, x, z)); y++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.isEmptyBlock(pos) || !level.isEmptyBlock(pos.below())) {
                // A blocked spot moves the column by -3 to +3 on each axis around the base column,
                // and the climb continues upward from the same y in that new column.
                x = baseX + random.nextInt(4) - random.nextInt(4);
                z = baseZ + random.nextInt(4) - random.nextInt(4);
                continue;
            }
            if (tryPlaceManaPod(level, random, pos, false)) {
                return true;
            }
        }
        // The second stage tries 16 random columns, each scanned from just below its top down to
        // the minimum height, and stops at the first successful placement.
        for (int attempt = 0; attempt < 16; attempt++) {
            int scanX = chunk.getMinBlockX() + 8 + random.nextInt(16);
            int scanZ = chunk.getMinBlockZ() + 8 + random.nextInt(16);
            int top = Math.min(128, WorldgenHeightmaps.worldSurface(level, scanX, scanZ));
            for (int y = top - 1; y >= minY; y--) {
                if (tryPlaceManaPod(level, random, new BlockPos(scanX, y, scanZ), false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places a mana pod below a log with air underneath. When {@code replaceCanopyLeaf} is set, a leaf
     * block may be replaced instead of requiring an empty target.
     */
    private static boolean tryPlaceManaPod(WorldGenLevel level, RandomSource random, BlockPos pos,
            boolean replaceCanopyLeaf) {
        BlockState target = level.getBlockState(pos);
        // A target is valid when it is air, or a leaf block when canopy leaves may be replaced; in
        // both cases the block below must be empty and the block above must be a log.
        boolean validTarget = level.isEmptyBlock(pos)
                || replaceCanopyLeaf && target.is(BlockTags.LEAVES);
        if (!validTarget || !level.isEmptyBlock(pos.below())
                || !level.getBlockState(pos.above()).is(BlockTags.LOGS)) {
            return false;
        }
        BlockState state = WorldgenBlockStateProperties.set(TCBlocks.MANA_POD.get().defaultBlockState(),
                ManaPodBlock.AGE, 2 + random.nextInt(5));
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        // The flag only sends the change to clients and does not trigger neighbour updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        // Once the block is placed, its block entity, if it is a mana pod one, gets a growth check
        // using the same random source.
        if (level.getBlockEntity(pos) instanceof ManaPodBlockEntity pod) {
            pod.checkGrowth(random);
        }
        return true;
    }

    /**
     * Scans every column of the offset chunk for hanging spots and places up to {@code maximum} pods,
     * trying open spots before canopy leaves.
     */
    private static int generateFallbackManaPods(WorldGenLevel level, RandomSource random, ChunkPos chunk,
            int maximum) {
        var candidates = new ArrayList<BlockPos>();
        var canopyCandidates = new ArrayList<BlockPos>();
        int minY = Math.max(64, level.getMinBuildHeight() + 1);
        // The scanned area is the 16x16 block of columns shifted by 8 on each axis, matching the
        // area that random pod attempts use.
        int minX = chunk.getMinBlockX() + 8;
        int minZ = chunk.getMinBlockZ() + 8;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                int top = Math.min(128, WorldgenHeightmaps.worldSurface(level, x, z));
                for (int y = top - 1; y >= minY; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Columns are walked from top to bottom, and only spots with air below, a log
                    // above and a magical biome are collected; air spots and leaf spots go to
                    // separate lists.
                    if (!level.isEmptyBlock(pos.below()) || !level.getBlockState(pos.above()).is(BlockTags.LOGS)
                            || !level.getBiome(pos).is(ManaPodBlock.MAGICAL_BIOMES)) {
                        continue;
                    }
                    if (level.isEmptyBlock(pos)) {
                        candidates.add(pos);
                    } else if (level.getBlockState(pos).is(BlockTags.LEAVES)) {
                        canopyCandidates.add(pos);
                    }
                }
            }
        }
        int placed = 0;
        while (placed < maximum && !candidates.isEmpty()) {
            // Candidates are drawn at random without replacement, and open spots are used up
            // before any canopy leaf is replaced.
            BlockPos pos = candidates.remove(random.nextInt(candidates.size()));
            if (tryPlaceManaPod(level, random, pos, false)) {
                placed++;
            }
        }
        while (placed < maximum && !canopyCandidates.isEmpty()) {
            BlockPos pos = canopyCandidates.remove(random.nextInt(canopyCandidates.size()));
            if (tryPlaceManaPod(level, random, pos, true)) {
                placed++;
            }
        }
        return placed;
    }

    /**
     * Last fallback: searches around the trees generated in this chunk for hanging spots that lie
     * within the placement bounds.
     */
    private static int generateManaPodsNearTrees(WorldGenLevel level, RandomSource random,
            WorldgenPlacementBounds bounds, List<BlockPos> trees, int maximum) {
        var openCandidates = new ArrayList<BlockPos>();
        var canopyCandidates = new ArrayList<BlockPos>();
        for (BlockPos tree : trees) {
            // Around each recorded tree, layers from 3 to 18 blocks above its base, never above y
            // 127, are scanned in a 19x19 square centred on the trunk.
            for (int y = tree.getY() + 3; y <= Math.min(127, tree.getY() + 18); y++) {
                for (int dx = -9; dx <= 9; dx++) {
                    for (int dz = -9; dz <= 9; dz++) {
                        BlockPos pos = new BlockPos(tree.getX() + dx, y, tree.getZ() + dz);
                        // Positions the placement bounds cannot both read and write are skipped,
                        // so the search never touches blocks outside the region this feature may
                        // modify.
                        if (!bounds.canRead(pos) || !bounds.canWrite(pos)
                                || !level.getBiome(pos).is(ManaPodBlock.MAGICAL_BIOMES)
                                || !level.isEmptyBlock(pos.below())
                                || !level.getBlockState(pos.above()).is(BlockTags.LOGS)) {
                            continue;
                        }
                        if (level.isEmptyBlock(pos)) {
                            openCandidates.add(pos);
                        } else if (level.getBlockState(pos).is(BlockTags.LEAVES)) {
                            canopyCandidates.add(pos);
                        }
                    }
                }
            }
        }
        int placed = 0;
        while (placed < maximum && !openCandidates.isEmpty()) {
            BlockPos pos = openCandidates.remove(random.nextInt(openCandidates.size()));
            if (tryPlaceManaPod(level, random, pos, false)) {
                placed++;
            }
        }
        while (placed < maximum && !canopyCandidates.isEmpty()) {
            BlockPos pos = canopyCandidates.remove(random.nextInt(canopyCandidates.size()));
            if (tryPlaceManaPod(level, random, pos, true)) {
                placed++;
            }
        }
        return placed;
    }

    /**
     * Sets the UP and DOWN face properties of a huge mushroom block state and leaves all other
     * faces at their defaults.
     */
    private static BlockState mushroomState(Block block, boolean up, boolean down) {
        BlockState state = WorldgenBlockStateProperties.set(block.defaultBlockState(), HugeMushroomBlock.UP, up);
        return WorldgenBlockStateProperties.set(state, HugeMushroomBlock.DOWN, down);
    }

    private static boolean generateManashroom(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        // Manashrooms use unshifted columns within this chunk only.
        int x = chunk.getMinBlockX() + random.nextInt(16);
        int z = chunk.getMinBlockZ() + random.nextInt(16);
        int y = WorldgenHeightmaps.worldSurface(level, x, z) - 1;
        // The scan goes down from just under the surface to the first grass block, stopping at y
        // 50; when none is found, the check below fails because the block at y 50 is not grass.
        while (y > 50 && !level.getBlockState(new BlockPos(x, y, z)).is(Blocks.GRASS_BLOCK)) {
            y--;
        }
        BlockPos plant = new BlockPos(x, y + 1, z);
        if (!level.getBlockState(plant.below()).is(Blocks.GRASS_BLOCK)
                || !level.getBlockState(plant).canBeReplaced()
                || !adjacentToLog(level, plant)) {
            return false;
        }
        level.setBlock(plant, TCBlocks.MANASHROOM.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean adjacentToLog(WorldGenLevel level, BlockPos center) {
        // The center itself is excluded, so only its 26 neighbours, diagonals included, count.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1))) {
            if (!pos.equals(center) && level.getBlockState(pos).is(BlockTags.LOGS)) {
                return true;
            }
        }
        return false;
    }

    private static BlockPos surface(WorldGenLevel level, net.minecraft.util.RandomSource random, ChunkPos chunk,
            boolean shifted) {
        // With shifted set, columns span 8 to 23 blocks from the chunk's minimum corner, so for a
        // chunk starting at x 16 they fall between 24 and 39.
        int offset = shifted ? 8 : 0;
        int x = chunk.getMinBlockX() + offset + random.nextInt(16);
        int z = chunk.getMinBlockZ() + offset + random.nextInt(16);
        // The y is the world surface heightmap value, the first position above the top non-air
        // block in that column.
        return new BlockPos(x, WorldgenHeightmaps.worldSurface(level, x, z), z);
    }

    /**
     * Tries the initial position and then up to seven resampled surface positions until the tree
     * footprint fits the placement bounds; returns null if none does.
     */
    private static BlockPos findCompleteTreePosition(WorldGenLevel level, RandomSource random, ChunkPos chunk,
            WorldgenPlacementBounds bounds, BlockPos initial, int horizontalRadius) {
        BlockPos candidate = initial;
        // Eight checks in all: the initial position, then seven freshly sampled shifted surface
        // positions.
        for (int attempt = 0; attempt < 8; attempt++) {
            if (bounds.acceptsHorizontalFootprint(candidate.getX(), candidate.getZ(), horizontalRadius)) {
                return candidate;
            }
            candidate = surface(level, random, chunk, true);
        }
        return null;
    }
}
