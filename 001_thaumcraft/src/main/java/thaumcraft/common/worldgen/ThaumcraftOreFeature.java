/*
 * Places this mod's ores and crystal clusters through one chunk as a single generation feature.
 * place checks the dimension, then runs the cinnabar, amber, infused stone and crystal generators.
 * Each generator also checks its own config switch, the dimension, and the biome sampled at the
 * chunk centre, and the infused stone and crystal generators further require an overworld-like
 * dimension. Cinnabar and amber each swap single stone blocks at random positions, infused stone
 * places small vanilla ore veins, and crystals are clusters attached to stone faces in open air or
 * water. The static generators and height helpers are public, so they can be called on their own
 * with a level, random source and chunk.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.CrystalClusterBlock;
import thaumcraft.common.blocks.InfusedStoneBlock;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.registry.TCBlocks;

public final class ThaumcraftOreFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Floor for the cinnabar band: in levels whose build range starts lower, cinnabar still begins
     * at this Y.
     */
    public static final int LEGACY_MIN_Y = 0;
    public static final int LEGACY_WORLD_HEIGHT = 256;
    private static final int INFUSED_VEINS_PER_CHUNK = 8;
    private static final int INFUSED_VEIN_SIZE = 6;
    private static final int CRYSTALS_PER_CHUNK = 8;
    private static final int SEARCHES_PER_CRYSTAL = 32;
    /**
     * Indexed by chooseAspect's result, in the same order as PRIMAL_CRYSTALS (air, fire, water,
     * earth, order, entropy). Both arrays are read once, when this class initializes.
     */
    private static final Block[] INFUSED_STONES = {
            TCBlocks.AIR_INFUSED_STONE.get(),
            TCBlocks.FIRE_INFUSED_STONE.get(),
            TCBlocks.WATER_INFUSED_STONE.get(),
            TCBlocks.EARTH_INFUSED_STONE.get(),
            TCBlocks.ORDER_INFUSED_STONE.get(),
            TCBlocks.ENTROPY_INFUSED_STONE.get()
    };
    private static final Block[] PRIMAL_CRYSTALS = {
            TCBlocks.AIR_CRYSTAL_CLUSTER.get(),
            TCBlocks.FIRE_CRYSTAL_CLUSTER.get(),
            TCBlocks.WATER_CRYSTAL_CLUSTER.get(),
            TCBlocks.EARTH_CRYSTAL_CLUSTER.get(),
            TCBlocks.ORDER_CRYSTAL_CLUSTER.get(),
            TCBlocks.ENTROPY_CRYSTAL_CLUSTER.get()
    };

    public ThaumcraftOreFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * `|=` always evaluates its right side, so every generator runs even after an earlier one has
     * placed blocks. The result is true if any of them placed something.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ChunkPos chunk = new ChunkPos(context.origin());
        if (!allowsDimension(level)) {
            return false;
        }

        boolean generated = generateCinnabar(level, random, chunk);
        generated |= generateAmber(level, random, chunk);
        generated |= generateInfusedStone(level, context.chunkGenerator(), random, chunk);
        generated |= generateCrystals(level, random, chunk);
        return generated;
    }

    /**
     * Makes 18 single-block attempts at a random column, with Y in [cinnabarBandMin,
     * cinnabarBandMin + cinnabarBandSize). An attempt that lands on anything but stone- or
     * deepslate-replaceable rock simply misses.
     */
    public static boolean generateCinnabar(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        if (!TCWorldgenConfig.generateCinnabar() || !allowsDimension(level) || !allowsBiome(level, chunk)) {
            return false;
        }

        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        boolean generated = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bottomFifth = cinnabarBandSize(level);

        for (int attempt = 0; attempt < 18; attempt++) {
            int x = minX + random.nextInt(16);
            int y = cinnabarBandMin(level) + random.nextInt(bottomFifth);
            int z = minZ + random.nextInt(16);
            pos.set(x, y, z);
            if (canReplaceStone(level, pos)) {
                // Flag 2 sends the change to clients without triggering neighbour updates.
                level.setBlock(pos, TCBlocks.CINNABAR_ORE.get().defaultBlockState(), 2);
                generated = true;
            }
        }

        return generated;
    }

    /**
     * Makes 20 attempts, each at the column's generation-time surface height minus 0..24.
     * Positions outside the build height are skipped before the block is read.
     */
    public static boolean generateAmber(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        if (!TCWorldgenConfig.generateAmber() || !allowsDimension(level) || !allowsBiome(level, chunk)) {
            return false;
        }

        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        boolean generated = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int attempt = 0; attempt < 20; attempt++) {
            int x = minX + random.nextInt(16);
            int z = minZ + random.nextInt(16);
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            int y = surface - random.nextInt(25);
            pos.set(x, y, z);
            if (level.isOutsideBuildHeight(y)) {
                continue;
            }
            if (canReplaceStone(level, pos)) {
                level.setBlock(pos, TCBlocks.AMBER_BEARING_STONE.get().defaultBlockState(), 2);
                generated = true;
            }
        }

        return generated;
    }

    // Overload that takes the chunk generator from the level itself.
    public static boolean generateInfusedStone(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        return generateInfusedStone(level, level.getLevel().getChunkSource().getGenerator(), random, chunk);
    }

    /**
     * Infused stone is limited to overworld-like dimensions, on top of the config, dimension and
     * biome checks the other ores share.
     */
    public static boolean generateInfusedStone(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, ChunkPos chunk) {
        if (!TCWorldgenConfig.generateInfusedStone()
                || !WorldgenDimensionSupport.isOverworldLike(level)
                || !allowsDimension(level)
                || !allowsBiome(level, chunk)) {
            return false;
        }

        return generateInfusedOreVeins(level, chunkGenerator, random, chunk);
    }

    public static boolean generateCrystals(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        if (!TCWorldgenConfig.generateCrystals()
                || !WorldgenDimensionSupport.isOverworldLike(level)
                || !allowsDimension(level)
                || !allowsBiome(level, chunk)) {
            return false;
        }

        return generateCaveSurfaceCrystals(level, random, chunk);
    }

    /**
     * Makes eight vein attempts per chunk. Each picks a column, then a Y from infusedStoneMin up
     * to, but not including, the lower of surfaceY - 5 and the last build row. A column with no
     * such Y is skipped, which also keeps nextInt from getting a zero bound. The two ore targets
     * give the same aspect's stone in its plain or deepslate form, depending on the replaced
     * block's tag. Vanilla's ore feature then places a vein of size 6 around the point.
     */
    private static boolean generateInfusedOreVeins(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, ChunkPos chunk) {
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        boolean generated = false;

        for (int attempt = 0; attempt < INFUSED_VEINS_PER_CHUNK; attempt++) {
            int x = minX + random.nextInt(16);
            int z = minZ + random.nextInt(16);
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            int span = infusedStoneSpan(level, surface);
            if (span <= 0) {
                continue;
            }

            int y = infusedStoneMin(level) + random.nextInt(span);
            // The aspect comes from the biome at the vein's own depth, which can differ from the
            // chunk-centre biome that allowsBiome checked.
            int aspectIndex = chooseAspect(level.getBiome(new BlockPos(x, y, z)), random);
            OreConfiguration ore = new OreConfiguration(List.of(
                    OreConfiguration.target(
                            new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES),
                            WorldgenBlockStateProperties.set(
                                    INFUSED_STONES[aspectIndex].defaultBlockState(),
                                    InfusedStoneBlock.DEEPSLATE,
                                    false
                            )
                    ),
                    OreConfiguration.target(
                            new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES),
                            WorldgenBlockStateProperties.set(
                                    INFUSED_STONES[aspectIndex].defaultBlockState(),
                                    InfusedStoneBlock.DEEPSLATE,
                                    true
                            )
                    )
            ), INFUSED_VEIN_SIZE);
            generated |= Feature.ORE.place(ore, level, chunkGenerator, random, new BlockPos(x, y, z));
        }

        return generated;
    }

    /**
     * Places up to 8 clusters per chunk. Each cluster searches at most 32 random positions and
     * stops at its first success; a cluster whose searches all fail is dropped, not carried over.
     */
    private static boolean generateCaveSurfaceCrystals(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        boolean generated = false;

        for (int crystal = 0; crystal < CRYSTALS_PER_CHUNK; crystal++) {
            boolean placed = false;
            for (int search = 0; search < SEARCHES_PER_CRYSTAL && !placed; search++) {
                int x = minX + random.nextInt(16);
                int z = minZ + random.nextInt(16);
                int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                int span = crystalVerticalSpan(level, surface);
                if (span <= 0) {
                    continue;
                }
                int y = crystalMinY(level) + random.nextInt(span);
                placed = tryPlaceSurfaceCrystal(level, random, new BlockPos(x, y, z));
            }
            generated |= placed;
        }

        return generated;
    }

    /**
     * The target cell must be air, or a water source, which yields a waterlogged cluster; flowing
     * water is refused. Faces are tried from a random start, wrapping round, so no direction is
     * favoured. The support is on the side opposite the facing, so a cluster facing up stands on
     * the block below. The first face with stone or deepslate support whose state can survive is
     * placed, and setBlock's result is returned.
     */
    public static boolean tryPlaceSurfaceCrystal(WorldGenLevel level, RandomSource random, BlockPos pos) {
        if (!level.ensureCanWrite(pos)) {
            return false;
        }

        BlockState target = level.getBlockState(pos);
        boolean waterlogged = target.is(Blocks.WATER) && target.getFluidState().isSource();
        if (!target.isAir() && !waterlogged) {
            return false;
        }

        Direction[] directions = Direction.values();
        int start = random.nextInt(directions.length);
        for (int offset = 0; offset < directions.length; offset++) {
            Direction facing = directions[(start + offset) % directions.length];
            BlockPos supportPos = pos.relative(facing.getOpposite());
            BlockState support = level.getBlockState(supportPos);
            if (!support.is(BlockTags.STONE_ORE_REPLACEABLES) && !support.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
                continue;
            }

            // A fresh aspect is drawn for each supported face, so a face that fails canSurvive can
            // be followed by a different crystal type.
            int aspectIndex = chooseAspect(level.getBiome(pos), random);
            BlockState crystal = WorldgenBlockStateProperties.set(
                    WorldgenBlockStateProperties.set(
                            PRIMAL_CRYSTALS[aspectIndex].defaultBlockState(),
                            CrystalClusterBlock.FACING,
                            facing
                    ),
                    CrystalClusterBlock.WATERLOGGED,
                    waterlogged
            );
            if (crystal.canSurvive(level, pos)) {
                return level.setBlock(pos, crystal, 2);
            }
        }
        return false;
    }

    public static int crystalMinY(LevelHeightAccessor level) {
        return level.getMinBuildHeight() + 1;
    }

    /**
     * Counts the Y values from crystalMinY up to the lower of surfaceY - 1 and two below the build
     * top, or 0 if that range is empty. With build range -64..320 and surface 70: min -63, max 69,
     * span 133, so Y runs from -63 to 69.
     */
    public static int crystalVerticalSpan(LevelHeightAccessor level, int surfaceY) {
        int min = crystalMinY(level);
        int max = Math.min(level.getMaxBuildHeight() - 2, surfaceY - 1);
        return Math.max(0, max - min + 1);
    }

    private static boolean allowsDimension(WorldGenLevel level) {
        return TCWorldgenConfig.allowsDimension(level.getLevel().dimension(), TCWorldgenConfig.WorldgenCategory.ORES);
    }

    /**
     * One biome decides for the whole chunk, read at the generation surface in the centre column,
     * so a chunk on a biome border follows the side its centre lies on.
     */
    private static boolean allowsBiome(WorldGenLevel level, ChunkPos chunk) {
        int x = chunk.getMinBlockX() + 8;
        int z = chunk.getMinBlockZ() + 8;
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        return TCWorldgenConfig.allowsBiome(level.getBiome(new BlockPos(x, y, z)), TCWorldgenConfig.WorldgenCategory.ORES);
    }

    /**
     * Positions the level refuses to write are rejected before any block state is read.
     */
    private static boolean canReplaceStone(WorldGenLevel level, BlockPos pos) {
        return level.ensureCanWrite(pos)
                && (level.getBlockState(pos).is(BlockTags.STONE_ORE_REPLACEABLES)
                || level.getBlockState(pos).is(BlockTags.DEEPSLATE_ORE_REPLACEABLES));
    }

    public static int cinnabarBandMin(LevelHeightAccessor level) {
        return Math.max(level.getMinBuildHeight(), LEGACY_MIN_Y);
    }

    /**
     * Clamped to 1..51 so that nextInt always gets a positive bound. With build range -64..320 the
     * band min is 0 and 320 blocks are available, so the band covers Y 0..50. A level whose build
     * top is at or below the band min still yields 1.
     */
    public static int cinnabarBandSize(LevelHeightAccessor level) {
        int available = level.getMaxBuildHeight() - cinnabarBandMin(level);
        return Math.max(1, Math.min(51, available));
    }

    /**
     * Exclusive span from infusedStoneMin up to the lower of surfaceY - 5 and the last build row,
     * never negative. With build range -64..320 and surface 70: min -63, upper 65, span 128, so
     * veins centre on Y -63..64.
     */
    public static int infusedStoneSpan(LevelHeightAccessor level, int surfaceY) {
        int min = infusedStoneMin(level);
        int upperExclusive = Math.min(level.getMaxBuildHeight() - 1, surfaceY - 5);
        return Math.max(0, upperExclusive - min);
    }

    public static int infusedStoneMin(LevelHeightAccessor level) {
        return level.getMinBuildHeight() + 1;
    }

    /**
     * Returns an index into both block arrays. A uniform fallback index is drawn first and is used
     * two times in three. Otherwise ThaumcraftBiomeInfo picks an aspect for the biome: null gives
     * a fresh uniform index, the six primal aspects map to their array positions, and any other
     * aspect reuses the fallback.
     */
    private static int chooseAspect(Holder<Biome> biome, RandomSource random) {
        int fallback = random.nextInt(PRIMAL_CRYSTALS.length);
        if (random.nextInt(3) != 0) {
            return fallback;
        }

        Aspect aspect = ThaumcraftBiomeInfo.randomAspect(biome, random);
        if (aspect == null) {
            return random.nextInt(PRIMAL_CRYSTALS.length);
        }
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
        return fallback;
    }
}
