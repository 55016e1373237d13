/*
 * Runs the mod's worldgen jobs against the launched overworld. Mound, eldritch ring and node totem
 * are generated by static calls on prepared ground and checked block by block. Tainted soil is
 * random-ticked until the neighbouring biome columns turn to tainted land. A chunk is reloaded
 * after raising the aura node version in the config, to check that retro-generation runs once.
 * Each placed feature is tried with up to 300 seeds on its own prepared patch, and aura nodes are
 * tried in the outer lands. Config changes go through the private config helper and are put back
 * in a finally block.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;

/** Worldgen jobs driven on the launcher's overworld: the mound, ring and totem, taint spread, retro-generation, the placed features. */
class WorldgenJobsTest {
    @Test
    void aMoundBuildsItsChamberFromTheLayoutWithSpawnersLootAndANodeOnlyOnGround() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos base = new BlockPos(-7000, 60, -7000);
        // With no ground laid yet, the mound refuses and leaves the base corner empty.
        assertFalse(ThaumcraftSurfaceStructureFeature.generateMound(level, RandomSource.create(3L), base));
        assertTrue(level.getBlockState(base.offset(2, 0, 2)).isAir());
        // A 19 by 19 grass layer eight blocks above the base gives the mound ground to generate
        // under.
        for (BlockPos ground : BlockPos.betweenClosed(base.offset(0, 8, 0), base.offset(18, 8, 18)))
            level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);

        // Same seed 3 as the refused call, so only the ground differs.
        assertTrue(ThaumcraftSurfaceStructureFeature.generateMound(level, RandomSource.create(3L), base));
        assertTrue(level.getBlockState(base.offset(2, 0, 2)).is(Blocks.STONE_BRICKS));
        assertTrue(level.getBlockState(base.offset(9, 9, 9)).is(Blocks.GRASS_BLOCK));
        // Air at (9, 3, 9) is the hollow chamber below the grass top.
        assertTrue(level.getBlockState(base.offset(9, 3, 9)).isAir());
        // The ladder at (9, 5, 3) faces south, into the chamber.
        assertEquals(Direction.SOUTH, level.getBlockState(base.offset(9, 5, 3)).getValue(LadderBlock.FACING));
        // The node at (9, 8, 9) must hold at least one aspect.
        assertTrue(level.getBlockEntity(base.offset(9, 8, 9)) instanceof AuraNodeBlockEntity node && !node.getAspects().isEmpty());
        assertEquals(ResourceLocation.withDefaultNamespace("skeleton"),
                ((SpawnerBlockEntity) level.getBlockEntity(base.offset(4, 5, 4))).getSpawner().getEntityId());
        // The chest's loot table id is read from the tag its block entity saves.
        assertEquals("thaumcraft:chests/mound_dungeon", ((ChestBlockEntity) level.getBlockEntity(base.offset(10, 1, 9)))
                .saveWithoutMetadata(level.registryAccess()).getString("LootTable"));
        // Either a loot urn or a loot crate may stand at (9, 1, 7).
        assertTrue(level.getBlockState(base.offset(9, 1, 7)).is(TCBlocks.LOOT_URN.get())
                || level.getBlockState(base.offset(9, 1, 7)).is(TCBlocks.LOOT_CRATE.get()));
    }

    @Test
    void anEldritchRingRaisesItsAltarNodeObeliskAndCappedPostsAndATotemEndsInAChargedNode() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos center = new BlockPos(-9000, 64, -9000);
        // A 9 by 9 grass pad one layer below the ring's centre.
        for (BlockPos ground : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, -1, 4)))
            level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertTrue(ThaumcraftSurfaceStructureFeature.generateEldritchRing(level, RandomSource.create(4L), center));
        // Going up from the centre: altar one block above, node two above, obelisk three above.
        assertTrue(level.getBlockState(center.above()).is(TCBlocks.ELDRITCH_ALTAR.get()));
        assertTrue(level.getBlockEntity(center.above(2)) instanceof AuraNodeBlockEntity);
        assertTrue(level.getBlockState(center.above(3)).is(TCBlocks.ELDRITCH_OBELISK.get()));
        // A capped post at (3, 1, 1) from the centre.
        assertTrue(level.getBlockState(center.offset(3, 1, 1)).is(TCBlocks.ELDRITCH_CAP.get()));

        BlockPos surface = center.offset(20, 0, 0);
        // The totem gets a single grass block under it, 20 blocks east of the ring.
        level.setBlock(surface.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertTrue(ThaumcraftSurfaceStructureFeature.generateNodeTotem(level, RandomSource.create(4L), surface));
        assertTrue(level.getBlockState(surface.below()).is(TCBlocks.OBSIDIAN_TILE.get()));
        assertTrue(level.getBlockState(surface).is(TCBlocks.OBSIDIAN_TOTEM.get()));
        // Exactly one node within the six blocks from the surface to five above.
        assertEquals(1, BlockPos.betweenClosedStream(surface, surface.above(5))
                .filter(pos -> level.getBlockEntity(pos) instanceof AuraNodeBlockEntity).count());
    }

    @Test
    void taintedSoilSpreadsTheTaintedLandIntoTheNeighbouringColumns() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(-7200, 64, -7200);
        // Only the soil's own column is set to tainted land; the cast lets the overworld be passed
        // as a WorldGenLevel.
        ThaumcraftBiomeMutation.setColumn((WorldGenLevel) level, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND);
        level.setBlock(pos, TCBlocks.TAINTED_SOIL.get().defaultBlockState(), Block.UPDATE_ALL);
        // The 2 by 2 area from (x-1, z-1) to (x, z) is not yet all tainted, since three of its
        // columns are untouched.
        assertFalse(ThaumcraftBiomeMutation.isArea(level, pos.getX() - 1, pos.getZ() - 1, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND));

        // Random ticks run until the whole area is tainted, for at most 100 rounds.
        TCLaunch.randomTicksUntil(level, () -> ThaumcraftBiomeMutation.isArea(level, pos.getX() - 1, pos.getZ() - 1, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND), 100);
        assertTrue(ThaumcraftBiomeMutation.isArea(level, pos.getX() - 1, pos.getZ() - 1, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND));
    }

    @Test
    void anOldChunkLoadedAfterAFeatureVersionBumpGetsThatFeatureOnceOnTheNextTicks() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        // Chunk (-460, -460) is far from the other tests' sites and is loaded fresh at the current
        // version.
        LevelChunk chunk = level.getChunk(-460, -460);
        ChunkPos at = chunk.getPos();
        int version = TCWorldgenConfig.auraNodeVersion();
        // A chunk generated now already carries the current aura node version.
        assertEquals(version, WorldgenChunkVersions.version(chunk, "aura_nodes"));
        config("world_regeneration.aura_nodes", true);
        // Enabling regeneration and raising the configured version by one makes this chunk out of
        // date; rarity 1 is the value the test expects to yield exactly one node.
        config("world_regeneration.aura_nodes_version", version + 1);
        config("general.node_rarity", 1);
        try {
            // The false flag marks the load as an existing chunk, not a newly generated one.
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk, false));
            TCLaunch.launcher().tick(1);
            // One tick later the chunk carries the new version.
            assertEquals(version + 1, WorldgenChunkVersions.version(chunk, "aura_nodes"));
            // Scans the chunk's 16 by 16 columns from y 0 to 20; immutable is needed because
            // betweenClosedStream reuses one mutable position.
            var nodes = BlockPos.betweenClosedStream(at.getWorldPosition(), at.getWorldPosition().offset(15, 20, 15))
                    .filter(pos -> level.getBlockState(pos).is(TCBlocks.AURA_NODE.get())).map(BlockPos::immutable).toList();
            assertEquals(1, nodes.size());
            // The node's biome aspect is the plains' air.
            assertEquals(Aspect.AIR, ThaumcraftBiomeInfo.randomAspect(level.getBiome(nodes.get(0)), RandomSource.create()));
            // Now current, the chunk is not generated again when it loads once more.
            assertEquals(0, WorldgenRetroGeneration.processChunk(level, chunk));
        } finally {
            // The flag, the old version and rarity 36 are put back even when an assertion fails.
            config("world_regeneration.aura_nodes", false);
            config("world_regeneration.aura_nodes_version", version);
            config("general.node_rarity", 36);
        }
    }

    @Test
    void eachPlacedFeatureOfTheModPlacesBlocksOnGroundOfItsBiome() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        Registry<PlacedFeature> placed = level.registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        // aura_nodes goes to the nether and the end, which the stand-in server lacks: it is tried in another
        // dimension that is not overworld-like, the outer lands.
        List<String> ids = List.of("overworld_ores", "greatwood_tree", "silverwood_tree", "overworld_vegetation",
                "overworld_structures", "taint_biome_vegetation", "magical_forest_vegetation");
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            // Each feature gets its own chunk, 4 chunks apart on x (-700, -704, ...); the 48-block
            // patch around each spans 3 chunks, so patches never overlap.
            ChunkPos chunk = new ChunkPos(-700 - 4 * i, -700);
            BlockPos min = chunk.getWorldPosition();
            for (BlockPos pos : BlockPos.betweenClosed(min.offset(-16, 0, -16), min.offset(31, 63, 31))) {
                // A position lies in the centre chunk when x and z fall within the 16 blocks from
                // min.
                boolean inChunk = pos.getX() >= min.getX() && pos.getX() < min.getX() + 16 && pos.getZ() >= min.getZ() && pos.getZ() < min.getZ() + 16;
                // Across the whole patch, y 61 and 62 become dirt and y 63 grass; below 61, only
                // the centre chunk is filled with stone.
                if (pos.getY() >= 61 || inChunk)
                    level.setBlock(pos, (pos.getY() == 63 ? Blocks.GRASS_BLOCK : pos.getY() >= 61 ? Blocks.DIRT : Blocks.STONE)
                            .defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Taint features get tainted land; the magical forest and overworld vegetation
            // features get the magical forest; the rest keep the biome already there.
            ResourceKey<Biome> biome = id.startsWith("taint") ? TCBiomes.TAINTED_LAND
                    : id.startsWith("magical") || id.equals("overworld_vegetation") ? TCBiomes.MAGICAL_FOREST : null;
            if (biome != null)
                ThaumcraftBiomeMutation.setArea(level, min.getX() - 16, min.getZ() - 16, min.getX() + 31, min.getZ() + 31, biome);
            PlacedFeature feature = placed.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", id));
            boolean generated = false;
            // Seeds 0 to 299 are tried until place reports success; the origin is the chunk centre
            // at y 64, just above the grass.
            for (long seed = 0; seed < 300 && !generated; seed++)
                generated = feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(seed), min.offset(8, 64, 8));
            assertTrue(generated, id);
        }
        ServerLevel outer = level.getServer().getLevel(EldritchPortalBlockEntity.OUTER_LANDS);
        boolean node = false;
        // Its rolls come from the world seed and the chunk, so chunks are tried one after another.
        for (int chunk = 0; chunk < 300 && !node; chunk++)
            node = placed.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "aura_nodes"))
                    .place(outer, outer.getChunkSource().getGenerator(), RandomSource.create(), new BlockPos(-20000 - 16 * chunk, 64, -20000));
        assertTrue(node);
    }

    /**
     * Looks up the config value at a dotted path such as "general.node_rarity" and sets it; the
     * cast is unchecked, so the value type must match the entry.
     */
    @SuppressWarnings("unchecked")
    private static <T> void config(String path, T value) {
        ((ModConfigSpec.ConfigValue<T>) TCWorldgenConfig.SPEC.getValues().get(path)).set(value);
    }
}
