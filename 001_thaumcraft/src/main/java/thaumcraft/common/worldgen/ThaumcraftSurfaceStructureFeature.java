/*
 * Places one chunk's worth of Thaumcraft surface worldgen: vegetation, ores, crystals and aura
 * nodes, then at most one of a mound, an eldritch ring or a hilltop shrine, with a node totem as a
 * fallback. Every generator draws from one RandomSource seeded from the world seed and the chunk,
 * in a fixed order, so reordering calls or adding or removing a single draw shifts every later
 * result in that chunk. Structure builders first check a few sample columns for a usable site,
 * then write blocks with UPDATE_CLIENTS and set up aura nodes through AuraNodeGeneration. The
 * eldritch ring also reserves a maze in the Outer Lands saved data when that level exists.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.Tags;

import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.blocks.BannerBlock;
import thaumcraft.common.blocks.EldritchObeliskBlock;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;

public final class ThaumcraftSurfaceStructureFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * One-in-N odds, tried in this order by selectStructure, so a later kind only gets its roll
     * when every earlier roll has missed.
     */
    public static final int MOUND_RARITY = 150;
    public static final int ELDRITCH_RING_RARITY = 66;
    public static final int HILLTOP_SHRINE_RARITY = 40;

    public static final int HILLTOP_LOOT_ROUNDS = 2;
    public static final ResourceKey<LootTable> MOUND_DUNGEON_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("thaumcraft", "chests/mound_dungeon"));
    /**
     * Loot table key that the hilltop shrine stores on its chest through setDeferredDungeonLoot.
     */
    public static final ResourceKey<LootTable> HILLTOP_STONES_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("thaumcraft", "chests/hilltop_stones"));
    /**
     * These hold the same values as the literals in legacyRingDimensions: 11 plus an even step of
     * 0 to 10.
     */
    public static final int RING_MIN_SIZE = 11;
    public static final int RING_SIZE_STEPS = 6;

    public ThaumcraftSurfaceStructureFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        if (!WorldgenDimensionSupport.isOverworldLike(level)) {
            return false;
        }
        ChunkPos chunk = new ChunkPos(context.origin());
        // The same chunk and seed always yield the same stream, so a chunk regenerates the same
        // way only while the draw order below stays unchanged.
        RandomSource random = LegacyWorldgenRandom.forChunk(level.getLevel().getSeed(), chunk);
        boolean generated = false;
        // Vegetation is skipped on flat worlds, but the ore and node passes still run there and
        // consume the same stream.
        if (!(context.chunkGenerator() instanceof FlatLevelSource)) {
            generated |= ThaumcraftVegetationFeature.generateChunk(level, random, chunk);
        }
        generated |= ThaumcraftOreFeature.generateCinnabar(level, random, chunk);
        generated |= ThaumcraftOreFeature.generateAmber(level, random, chunk);
        generated |= ThaumcraftOreFeature.generateInfusedStone(level, context.chunkGenerator(), random, chunk);
        generated |= ThaumcraftOreFeature.generateCrystals(level, random, chunk);
        // The node result is kept apart because a chunk that already received an aura node does
        // not also get a node totem.
        boolean auraGenerated = AuraNodeFeature.generateChunkNodes(level, random, chunk);
        generated |= auraGenerated;
        // Structures need a non-flat generator and the structure setting to be enabled for this
        // dimension.
        if (WorldgenDimensionSupport.isOverworldLike(level)
                && !(context.chunkGenerator() instanceof FlatLevelSource)
                && allowsGeneration(level)) {
            generated |= generateChunkStructures(level, random, chunk, !auraGenerated);
        }
        return generated;
    }

    /**
     * Public entry that re-checks the config and the flat-generator case itself, reading the
     * generator from the server level because no placement context is passed in. Returns true only
     * when a structure or totem was actually built.
     */
    public static boolean generateChunkStructures(
            WorldGenLevel level,
            RandomSource random,
            ChunkPos chunk,
            boolean allowTotem) {
        if (!allowsGeneration(level) || level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            return false;
        }

        // One random column inside the chunk is shared by every structure kind. WORLD_SURFACE_WG
        // gives the Y just above the highest non-air block, so surface is normally the first air
        // block over the terrain.
        int x = chunk.getMinBlockX() + random.nextInt(16);
        int z = chunk.getMinBlockZ() + random.nextInt(16);
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        BlockPos surface = new BlockPos(x, y, z);
        // Each kind is anchored differently: a mound origin 9 blocks down so the builder can sink
        // it into the ground, a ring centred on the top solid block, and a shrine whose platform
        // sits in the air layer at the surface.
        boolean structureGenerated = switch (selectStructure(random)) {
            case NONE -> false;
            case MOUND -> generateMound(level, random, surface.offset(0, -9, 0));
            case ELDRITCH_RING -> generateNaturalEldritchRing(level, random, chunk, surface.below());
            case HILLTOP_SHRINE -> generateHilltopShrine(level, random, surface);
        };

        // The totem is only a fallback and is rolled only after no structure was built; for
        // example, a node rarity of 5 gives it a 1 in 50 chance.
        if (allowTotem && !structureGenerated) {
            if (random.nextInt(TCWorldgenConfig.nodeRarity() * 10) == 0) {
                structureGenerated |= generateNodeTotem(level, random, surface);
            }
        }
        return structureGenerated;
    }

    /**
     * Rolls are nested, so real odds are lower than the constants suggest: mound 1/150, ring
     * (149/150)(1/66), about 1.5%, and shrine (149/150)(65/66)(1/40), about 2.4%. The number of
     * draws taken ranges from one to three, depending on which roll hits.
     */
    public static StructureKind selectStructure(RandomSource random) {
        if (random.nextInt(MOUND_RARITY) == 0) {
            return StructureKind.MOUND;
        }
        if (random.nextInt(ELDRITCH_RING_RARITY) == 0) {
            return StructureKind.ELDRITCH_RING;
        }
        if (random.nextInt(HILLTOP_SHRINE_RARITY) == 0) {
            return StructureKind.HILLTOP_SHRINE;
        }
        return StructureKind.NONE;
    }

    private static boolean allowsGeneration(WorldGenLevel level) {
        return TCWorldgenConfig.shouldGenerate(
                TCWorldgenConfig.generateStructures(),
                level.getLevel().dimension(),
                TCWorldgenConfig.WorldgenCategory.STRUCTURES,
                WorldgenDimensionSupport.isOverworldLike(level));
    }

    /**
     * Places nothing extra unless LegacyMoundStructure reports that it built the mound.
     */
    public static boolean generateMound(WorldGenLevel level, RandomSource random, BlockPos origin) {
        if (!LegacyMoundStructure.generate(level, random, origin)) {
            return false;
        }
        // With the caller's origin 9 blocks below the surface, the offset (9, 8, 9) puts the node
        // one block below the sampled surface height and 9 blocks in on x and z.
        BlockPos nodePos = origin.offset(9, 8, 9);
        level.setBlock(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node) {
            AuraNodeGeneration.initialize(node, level, nodePos, level.getBiome(nodePos), random, false, true, false);
        }
        return true;
    }

    /**
     * Public variant with no maze registration, so no maze check or reservation happens. The maze
     * seed is still drawn at the end, which keeps the stream aligned with natural rings.
     */
    public static boolean generateEldritchRing(WorldGenLevel level, RandomSource random, BlockPos center) {
        RingDimensions dimensions = legacyRingDimensions(random);
        return generateEldritchRing(level, random, center, dimensions, null);
    }

    private static boolean generateNaturalEldritchRing(
            WorldGenLevel level,
            RandomSource random,
            ChunkPos chunk,
            BlockPos center) {
        // Dimensions are drawn before the maze check, so the stream advances by two draws even
        // when the ring is rejected.
        RingDimensions dimensions = legacyRingDimensions(random);
        // The registered portal position is the node block two above the centre, matching where
        // the ring builder places its node.
        MazeRegistration registration = mazeRegistration(level, center.above(2));
        // A null registration means the Outer Lands level is absent; the maze check is then
        // skipped and the ring is still built, just with no reservation.
        if (registration != null && registration.data().hasActiveMazeInRange(
                chunk.x,
                chunk.z,
                dimensions.width(),
                dimensions.height())) {
            return false;
        }
        return generateEldritchRing(level, random, center, dimensions, registration);
    }

    private static boolean generateEldritchRing(
            WorldGenLevel level,
            RandomSource random,
            BlockPos center,
            RingDimensions dimensions,
            MazeRegistration registration) {
        // The site check draws no random numbers, so a rejected site leaves the stream exactly
        // where the dimension draws left it.
        if (!validRingSite(level, center)) {
            return false;
        }

        // Builds a 7x7 block of tiles with the four corners cut, five layers deep (dy -4 to 0),
        // and four air layers above it.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (Math.abs(dx) == 3 && Math.abs(dz) == 3) {
                    continue;
                }
                for (int dy = -4; dy <= 4; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState old = level.getBlockState(pos);
                    // Layers at or below the centre are always replaced. Above it, the condition
                    // only decides whether a block draw is taken, so the number of random draws
                    // depends on the existing terrain.
                    if (dy <= 0 || old.canBeReplaced() || !old.blocksMotion() || old.is(BlockTags.LEAVES)) {
                        level.setBlock(
                                pos,
                                random.nextInt(4) == 0
                                        ? Blocks.OBSIDIAN.defaultBlockState()
                                        : TCBlocks.OBSIDIAN_TILE.get().defaultBlockState(),
                                Block.UPDATE_CLIENTS);
                    }
                    // Everything above the platform is cleared, solid or not.
                    if (dy > 0) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        BlockPos altarPos = center.above();
        level.setBlock(altarPos, TCBlocks.ELDRITCH_ALTAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        // The roll is drawn even if no altar block entity is found. Values 1 to 4 (40%) give spawn
        // type 0 plus cultist banners, 6 or 7 (20%) give spawn type 1, and 0, 5, 8 or 9 leave the
        // altar without a spawner.
        int altarRoll = random.nextInt(10);
        if (level.getBlockEntity(altarPos) instanceof EldritchAltarBlockEntity altar) {
            if (altarRoll >= 1 && altarRoll <= 4) {
                altar.setSpawner(true);
                altar.setSpawnType((byte) 0);
                placeCultistBanners(level, center);
            } else if (altarRoll == 6 || altarRoll == 7) {
                altar.setSpawner(true);
                altar.setSpawnType((byte) 1);
            }
        }

        // The node sits directly on the altar, and its position is the one registered as the
        // maze's source portal.
        BlockPos nodePos = center.above(2);
        level.setBlock(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node) {
            AuraNodeGeneration.initialize(node, level, nodePos, level.getBiome(nodePos), random, false, true, false);
        }

        EldritchObeliskBlock.placeColumn(level, center.above(3), Direction.NORTH, 2);

        // The condition selects the eight edge cells (±3, ±1) and (±1, ±3). The corners (±3, ±3)
        // also have odd offsets but fail the |dx| != |dz| test. Each selected cell gets a tile on
        // the platform level and a cap above it.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if ((Math.abs(dx) == 3 && Math.abs(dz % 2) == 1
                        || Math.abs(dz) == 3 && Math.abs(dx % 2) == 1)
                        && Math.abs(dx) != Math.abs(dz)) {
                    level.setBlock(center.offset(dx, 0, dz), TCBlocks.OBSIDIAN_TILE.get().defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                    level.setBlock(center.offset(dx, 1, dz), TCBlocks.ELDRITCH_CAP.get().defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                }
            }
        }
        // Drawn last so the maze seed comes after every block draw in the ring. Ring width and
        // height go with it into the reservation, sizing the maze.
        long mazeSeed = consumeLegacyMazeSeed(random, dimensions);
        if (registration != null) {
            registration.data().tryReserveSurfaceAltar(
                    registration.outerSeed(),
                    registration.sourceDimension(),
                    registration.sourcePortal(),
                    dimensions.width(),
                    dimensions.height(),
                    mazeSeed);
        }
        return true;
    }

    public static RingDimensions legacyRingDimensions(RandomSource random) {
        // Each side is 11 plus twice a roll from 0 to 5, so always odd, from 11 to 21; for
        // example, a roll of 3 gives 17. Width is drawn before height.
        return new RingDimensions(11 + random.nextInt(6) * 2, 11 + random.nextInt(6) * 2);
    }

    // Drawn even without a maze registration so the random stream advances the same way.
    private static long consumeLegacyMazeSeed(RandomSource random, RingDimensions ignored) {
        return random.nextLong();
    }

    /**
     * Looks up the Outer Lands level through the server, which is reachable even during chunk
     * generation. Returns null when that level does not exist.
     */
    private static MazeRegistration mazeRegistration(WorldGenLevel level, BlockPos sourcePortal) {
        ServerLevel source = level.getLevel();
        ServerLevel outer = source.getServer().getLevel(EldritchPortalBlockEntity.OUTER_LANDS);
        if (outer == null) {
            return null;
        }
        return new MazeRegistration(
                OuterLandsMazeSavedData.get(outer),
                outer.getSeed(),
                source.dimension(),
                sourcePortal.immutable());
    }

    /**
     * Only hilltops at Y 85 or higher qualify. The site check runs before any draw, so a rejected
     * shrine consumes nothing beyond the selection rolls.
     */
    public static boolean generateHilltopShrine(WorldGenLevel level, RandomSource random, BlockPos surface) {
        if (surface.getY() < 85 || !validShrineSite(level, surface)) {
            return false;
        }

        int baseY = surface.getY();
        // Found once, before anything is placed, so the support fill under the platform matches
        // the terrain's original top block.
        BlockState fill = legacyTopBlock(level, surface);
        boolean generateVines = !level.getBiome(surface).is(Tags.Biomes.IS_SNOWY);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (Math.abs(dx) == 3 && Math.abs(dz) == 3) {
                    continue;
                }
                BlockPos floor = surface.offset(dx, 0, dz);
                level.setBlock(
                        floor,
                        random.nextBoolean()
                                ? TCBlocks.OBSIDIAN_TILE.get().defaultBlockState()
                                : Blocks.OBSIDIAN.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
                // The fill below and the pillar above share one y loop, so their random draws
                // interleave per column. Changing either part reorders the stream.
                boolean stopPillar = false;
                // Fills up to four blocks of air or soft cover under each platform cell, so the
                // platform does not hang over a slope.
                for (int y = 1; y < 5; y++) {
                    BlockPos below = floor.below(y);
                    if (replaceWithLegacyTop(level.getBlockState(below))) {
                        level.setBlock(below, fill, Block.UPDATE_CLIENTS);
                    }
                    // Each of the eight edge pillars is at least two blocks tall, then stops on a
                    // coin flip from its second block up: 2 high with chance 1/2, 3 with 1/4 and 4
                    // with 1/4. Vines only grow from the block where the flip stopped the pillar.
                    if (!stopPillar && isPillar(dx, dz)) {
                        BlockPos pillar = floor.above(y);
                        level.setBlock(pillar, TCBlocks.OBSIDIAN_TOTEM.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                        if (y >= 2 && random.nextBoolean()) {
                            stopPillar = true;
                            if (generateVines) {
                                tryGrowVine(level, random, pillar.west(), Direction.EAST);
                                tryGrowVine(level, random, pillar.east(), Direction.WEST);
                                tryGrowVine(level, random, pillar.north(), Direction.SOUTH);
                                tryGrowVine(level, random, pillar.south(), Direction.NORTH);
                            }
                        }
                    }
                }
            }
        }

        // The centre column is stacked as a spawner in place of the platform block, a tile, the
        // loot chest, two open blocks, and an aura node five above the platform.
        BlockPos center = new BlockPos(surface.getX(), baseY, surface.getZ());
        level.setBlock(center, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(center) instanceof SpawnerBlockEntity spawner) {
            spawner.getSpawner().setEntityId(TCEntityTypes.WISP.get(), null, random, center);
            spawner.setChanged();
        }
        level.setBlock(center.above(), TCBlocks.OBSIDIAN_TILE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(center.above(2), Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(center.above(2)) instanceof ChestBlockEntity chest) {
            setDeferredDungeonLoot(chest, random, HILLTOP_STONES_LOOT);
        }

        BlockPos nodePos = center.above(5);
        level.setBlock(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node) {
            AuraNodeGeneration.initialize(node, level, nodePos, level.getBiome(nodePos), random, false, true, false);
        }
        return true;
    }

    /**
     * Stores only the table key and a seed taken from the worldgen stream. The chest rolls its
     * contents from these later, when it is first accessed, and the seed keeps that roll tied to
     * the world seed.
     */
    public static void setDeferredDungeonLoot(
            ChestBlockEntity chest,
            RandomSource random,
            ResourceKey<LootTable> lootTable) {
        chest.setLootTable(lootTable, random.nextLong());
        chest.setChanged();
    }

    /**
     * Returns true only if a charged node block was placed. A blocked column can leave the ground
     * tile and some totem blocks in place but still return false.
     */
    public static boolean generateNodeTotem(WorldGenLevel level, RandomSource random, BlockPos surface) {
        BlockPos ground = surface.below();
        // Under a tree canopy, walks down to a grass block but stops 40 blocks above the build
        // floor. Landing on a non-grass block there fails the ground test below.
        if (level.getBlockState(ground).is(BlockTags.LEAVES)) {
            while (ground.getY() > level.getMinBuildHeight() + 40
                    && !level.getBlockState(ground).is(Blocks.GRASS_BLOCK)) {
                ground = ground.below();
            }
        }
        // Steps through one layer of snow or short grass to the block it covers.
        if (level.getBlockState(ground).is(Blocks.SNOW) || level.getBlockState(ground).is(Blocks.SHORT_GRASS)) {
            ground = ground.below();
        }
        if (!validTotemGround(level.getBlockState(ground))) {
            return false;
        }

        // The loop reaches 2 as soon as the block right above the ground is replaceable, so only
        // that one block of clearance is actually required.
        int clearance = 1;
        while (clearance < 3 && replaceable(level, ground.above(clearance))) {
            clearance++;
        }
        if (clearance < 2) {
            return false;
        }

        level.setBlock(ground, TCBlocks.OBSIDIAN_TILE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        int height = 1;
        boolean madeNode = false;
        // Totem blocks rise until a block is not replaceable or four are placed. From the second
        // block up, each has a 1 in 4 chance to become the node and end the column. With no hit,
        // the node goes on top at ground+5 without a replaceable check; for example, a hit at
        // height 2 leaves a tile, one totem and the node at ground+2.
        while (height < 5 && replaceable(level, ground.above(height))) {
            BlockPos part = ground.above(height);
            level.setBlock(part, TCBlocks.OBSIDIAN_TOTEM.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            if (height > 1 && random.nextInt(4) == 0) {
                makeChargedTotemNode(level, random, part);
                // Setting height to 5 ends the loop after the increment. madeNode then keeps the
                // fallback node from also being placed.
                height = 5;
                madeNode = true;
            }
            height++;
            if (height >= 5 && !madeNode) {
                makeChargedTotemNode(level, random, ground.above(5));
                madeNode = true;
            }
        }
        return madeNode;
    }

    /**
     * The charged totem block carries an AuraNodeBlockEntity, so the same node setup used for
     * standalone nodes applies to it.
     */
    private static void makeChargedTotemNode(WorldGenLevel level, RandomSource random, BlockPos pos) {
        level.setBlock(pos, TCBlocks.CHARGED_OBSIDIAN_TOTEM.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node) {
            AuraNodeGeneration.initialize(node, level, pos, level.getBiome(pos), random, false, true, false);
        }
    }

    /**
     * The four banners stand one block above the platform at the edge midpoints, between the
     * capped edge cells, and each gets its own rotation value.
     */
    private static void placeCultistBanners(WorldGenLevel level, BlockPos center) {
        placeBanner(level, center.offset(0, 1, 3), 8);
        placeBanner(level, center.offset(0, 1, -3), 0);
        placeBanner(level, center.offset(3, 1, 0), 12);
        placeBanner(level, center.offset(-3, 1, 0), 4);
    }

    /**
     * The wall flag is cleared so each banner is placed in its standing form.
     */
    private static void placeBanner(WorldGenLevel level, BlockPos pos, int rotation) {
        BlockState state = WorldgenBlockStateProperties.set(TCBlocks.BANNER.get().defaultBlockState(),
                BannerBlock.ROTATION, rotation);
        level.setBlock(pos, WorldgenBlockStateProperties.set(state, BannerBlock.WALL, false), Block.UPDATE_CLIENTS);
    }

    /**
     * Five columns are tested: the centre, two cut corners, (3, 0) and (0, 3). They cover only one
     * side of the square, so terrain on the opposite half is never checked.
     */
    private static boolean validRingSite(WorldGenLevel level, BlockPos center) {
        int[][] samples = {{-3, -3}, {0, 0}, {3, 0}, {3, 3}, {0, 3}};
        for (int[] sample : samples) {
            if (!validRingLocation(level, center.offset(sample[0], 0, sample[1]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ring sites accept sand, packed ice and gravel, which shrine sites reject.
     */
    private static boolean validRingLocation(WorldGenLevel level, BlockPos candidate) {
        return validLegacyLocation(level, candidate, true);
    }

    private static boolean replaceable(WorldGenLevel level, BlockPos pos) {
        return level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced();
    }

    private static boolean validTotemGround(BlockState state) {
        return validGround(state)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.NETHERRACK);
    }

    /**
     * The same sampling shape as the ring check, scaled to offsets of 2, with the stricter shrine
     * ground rules.
     */
    private static boolean validShrineSite(WorldGenLevel level, BlockPos center) {
        int[][] samples = {{-2, -2}, {0, 0}, {2, 0}, {2, 2}, {0, 2}};
        for (int[] sample : samples) {
            if (!validLegacyLocation(level, center.offset(sample[0], 0, sample[1]), false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Climbs at most two blocks from the candidate looking for air, and rejects steeper terrain.
     * If the candidate itself is empty, distanceToAir stays 0 and the ground becomes the block
     * below it. If it is solid with air above, the ground is the candidate itself.
     */
    private static boolean validLegacyLocation(WorldGenLevel level, BlockPos candidate, boolean ring) {
        int distanceToAir = 0;
        while (!level.isEmptyBlock(candidate.above(distanceToAir))) {
            distanceToAir++;
            if (distanceToAir > 2) {
                return false;
            }
        }
        BlockPos ground = candidate.above(distanceToAir - 1);
        if (!level.isEmptyBlock(ground.above())) {
            return false;
        }
        BlockState state = level.getBlockState(ground);
        if (legacyValidGround(state, ring)) {
            return true;
        }
        // One block of snow, short grass or tall grass on top of accepted ground still counts; the
        // check then looks at the block underneath.
        return (state.is(Blocks.SNOW) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS))
                && legacyValidGround(level.getBlockState(ground.below()), ring);
    }

    private static boolean legacyValidGround(BlockState state, boolean ring) {
        if (state.is(Blocks.STONE) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)) {
            return true;
        }
        return ring && (state.is(Blocks.SAND)
                || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.GRAVEL));
    }

    /**
     * Broader than the legacy rules: any overworld base stone plus several soils. Totem ground
     * uses it, with sand, red sand and netherrack added.
     */
    private static boolean validGround(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL);
    }

    private static boolean isPillar(int dx, int dz) {
        return Math.abs(dx) == 3 && Math.abs(dz) % 2 == 1
                || Math.abs(dz) == 3 && Math.abs(dx) % 2 == 1;
    }

    /**
     * Skips downward past air and replaceable cover, stopping at the build floor. A soil or sand
     * block found there is reused as the fill; anything else, such as stone, falls back to grass.
     */
    private static BlockState legacyTopBlock(WorldGenLevel level, BlockPos surface) {
        BlockPos cursor = surface.below();
        while (cursor.getY() > level.getMinBuildHeight()
                && (level.isEmptyBlock(cursor) || level.getBlockState(cursor).canBeReplaced())) {
            cursor = cursor.below();
        }
        BlockState state = level.getBlockState(cursor);
        if (state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)) {
            return state;
        }
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * Only air and soft surface cover are filled under the shrine, so solid terrain below the
     * platform is left untouched.
     */
    private static boolean replaceWithLegacyTop(BlockState state) {
        return state.isAir()
                || state.is(Blocks.SNOW)
                || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS)
                || state.is(BlockTags.SMALL_FLOWERS);
    }

    private static void tryGrowVine(WorldGenLevel level, RandomSource random, BlockPos vinePos, Direction attachedFace) {
        // Each side gets a vine with chance 1 in 3, and only into an empty block. The first vine
        // is placed, then it extends down by up to four more while the block below is empty, so a
        // strand is at most five blocks long.
        if (random.nextInt(3) != 0 || !level.isEmptyBlock(vinePos)) {
            return;
        }
        // The face named is the side of the vine block that touches the pillar; for example, a
        // vine west of the pillar attaches on its east face.
        BlockState vine = WorldgenBlockStateProperties.set(Blocks.VINE.defaultBlockState(),
                VineBlock.getPropertyForFace(attachedFace), true);
        level.setBlock(vinePos, vine, Block.UPDATE_CLIENTS);
        for (int remaining = 4; remaining > 0 && level.isEmptyBlock(vinePos.below()); remaining--) {
            vinePos = vinePos.below();
            level.setBlock(vinePos, vine, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The ring's maze size, drawn by legacyRingDimensions and passed into the reservation.
     */
    public record RingDimensions(int width, int height) {
    }

    /**
     * Everything tryReserveSurfaceAltar needs apart from the ring size and maze seed, gathered
     * before the ring is built.
     */
    private record MazeRegistration(
            OuterLandsMazeSavedData data,
            long outerSeed,
            ResourceKey<Level> sourceDimension,
            BlockPos sourcePortal) {
    }

    /**
     * The result of selectStructure. NONE leaves the column to the totem fallback.
     */
    public enum StructureKind {
        NONE,
        MOUND,
        ELDRITCH_RING,
        HILLTOP_SHRINE
    }
}
