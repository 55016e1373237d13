/*
 * Runs taint mobs on the launcher server's overworld and checks what they do there. Most tests lay
 * their own ground at a separate x far out from the origin, spawn the mob and any target, advance
 * the shared server with tick(n), then assert on entities, blocks and biomes. ground() lays a
 * stone floor one block under the spawn height and, when asked, marks those columns as tainted
 * land. championMobs() flips a live server config value around a single spawn. Every test shares
 * one world and one server, so some tests remove the players or mobs they add.
 */
package thaumcraft.common.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

/** Taint mobs on the launcher's level: stalk spores, taintacles, swarmers, taint creepers and thaumic slimes. */
class TaintMobJobsTest {
    /**
     * Every test shares this one overworld, so blocks, entities and biome changes made by one test
     * stay there for the rest.
     */
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /** A stone floor one block under the centre's height, tainted land above it when asked. */
    private static void ground(ServerLevel level, BlockPos center, int radius, boolean tainted) {
        // Covers a square of side 2·radius+1 at y − 1 of the centre, with the mobs standing at the
        // centre's own height; radius 8 gives 17 × 17 = 289 stone blocks.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, -1, radius))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            if (tainted) {
                // Takes only x and z, so the biome change is made per column rather than per
                // block.
                ThaumcraftBiomeMutation.setColumn(level, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND);
            }
        }
    }

    /**
     * Writes straight into the live server config spec by its dotted path; the cast to a Boolean
     * value is unchecked, hence the suppression. The one caller sets it back to true in a finally
     * block.
     */
    @SuppressWarnings("unchecked")
    private static void championMobs(boolean on) {
        ((ModConfigSpec.ConfigValue<Boolean>) TCServerConfig.SPEC.getValues().get("gameplay.champion_mobs")).set(on);
    }

    @Test
    void aSporeStalkGrowsItsSporeWhichBurstsOnceTheStalkIsGone() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos start = new BlockPos(8000, 64, 0);
        // Centred 8 blocks further along z, so the 17 × 17 square covers x offsets −8 to 8 and z
        // offsets 0 to 16, the same span the search loop walks.
        ground(level, start.offset(0, 0, 8), 8, true);
        BlockPos stalk = null;
        // z is a flat index over the 289 positions of that square: x offset z % 17 − 8 and z
        // offset z / 17, so z = 18 gives (−7, 1). The loop stops at the first position where
        // spreading left the variant-4 fibre the test takes as the stalk; if none does, stalk
        // stays null and the lookup below fails.
        for (int z = 0; z < 17 * 17 && stalk == null; z++) {
            BlockPos pos = start.offset(z % 17 - 8, 0, z / 17);
            TaintFibreBlock.spreadFibres(level, pos, level.random);
            if (level.getBlockState(pos).getValue(TaintFibreBlock.VARIANT) == 4) {
                stalk = pos;
            }
        }
        // The stalk's spore is looked for in the one block above it; get(0) fails the test if none
        // was spawned there.
        TaintSporeEntity spore = level.getEntitiesOfClass(TaintSporeEntity.class, new AABB(stalk.above())).get(0);
        // Forty ticks with the stalk in place must leave the spore alive, so the later removal is
        // what ends it.
        TCLaunch.launcher().tick(40);
        assertFalse(spore.isRemoved());

        // Removes the stalk without dropping items; a single tick must then be enough for the
        // spore to burst and be removed.
        level.removeBlock(stalk, false);
        TCLaunch.launcher().tick(1);
        assertTrue(spore.isRemoved());
    }

    @Test
    void aTaintacleSummonsATaintletAtAGroundedTargetOnTaintAndStarvesOffTaintedLand() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos home = new BlockPos(8100, 64, 0);
        ground(level, home, 8, true);
        // The fibre block is the cow's own block, x + 6, so the target stands on taint.
        level.setBlock(home.east(6), TCBlocks.TAINT_FIBRES.get().defaultBlockState(), Block.UPDATE_ALL);
        LegacyThaumcraftMobEntity taintacle = TCEntityTypes.TAINTACLE.get().create(level);
        taintacle.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        taintacle.prepareForTransientSpawn();
        level.addFreshEntity(taintacle);
        float start = taintacle.getHealth();
        Cow cow = EntityType.COW.create(level);
        cow.moveTo(home.getX() + 6.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        // No AI keeps the cow where it was put, and it is marked as on the ground because only a
        // grounded target is meant to draw a taintlet.
        cow.setNoAi(true);
        cow.setOnGround(true);
        level.addFreshEntity(cow);
        taintacle.setTarget(cow);

        TCLaunch.launcher().tick(1);
        // After one tick the taintlet is looked for within two blocks of the cow; get(0) fails the
        // test if nothing was summoned there.
        SmallTaintacleEntity taintlet = level.getEntitiesOfClass(SmallTaintacleEntity.class, new AABB(cow.blockPosition()).inflate(2.0)).get(0);
        // A taintlet wastes away when its lifetime is up; on tainted land the taintacle does not starve.
        TCLaunch.launcher().tick(200);
        assertFalse(taintlet.isAlive());
        // Health may rise but must not drop below the value read right after spawning, since the
        // home ground was laid as tainted land.
        assertTrue(taintacle.getHealth() >= start);

        LegacyThaumcraftMobEntity stranded = TCEntityTypes.TAINTACLE.get().create(level);
        // This test lays no ground at x 8200, so this taintacle does not stand on tainted land.
        stranded.moveTo(8200.5, 64, 0.5, 0.0F, 0.0F);
        stranded.prepareForTransientSpawn();
        // Joined with champions off in the server config: an undying champion heals the 1 it starves each second, a warded one absorbs it.
        championMobs(false);
        // The finally turns champions back on even if adding the entity throws, so later spawns on
        // this shared server see them enabled again.
        try {
            level.addFreshEntity(stranded);
        } finally {
            championMobs(true);
        }
        float fed = stranded.getHealth();
        // Forty ticks is two seconds at 20 ticks per second, enough for at least one starvation
        // hit.
        TCLaunch.launcher().tick(40);
        assertTrue(stranded.getHealth() < fed);
    }

    @Test
    void aSwarmerReleasesATaintSwarmOnceFilled() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(8300, 64, 0);
        ground(level, pos, 2, true);
        LegacyThaumcraftMobEntity swarmer = TCEntityTypes.TAINT_SPORE_SWARMER.get().create(level);
        swarmer.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        swarmer.prepareForTransientSpawn();
        level.addFreshEntity(swarmer);

        // 500 ticks for the swarmer to fill; it must still exist after releasing its swarm, and
        // exactly one swarm must be found within four blocks.
        TCLaunch.launcher().tick(500);
        assertFalse(swarmer.isRemoved());
        assertEquals(1, level.getEntitiesOfClass(TaintSwarmEntity.class, new AABB(pos).inflate(4.0)).size());
    }

    @Test
    void aTaintCreepersBlastTaintsTheLandAndACowThatThenDiesIntoATaintCow() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(8400, 64, 0);
        // Plain, untainted ground, so any tainted land found afterwards came from the blast.
        ground(level, pos, 6, false);
        TaintCreeperEntity creeper = (TaintCreeperEntity) TCEntityTypes.TAINT_CREEPER.get().create(level);
        creeper.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        creeper.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        // Seeded so the blast's ten random columns include tainted ones.
        creeper.getRandom().setSeed(8400L);
        // The seed is set before the creeper joins the world, so all its random draws from then on
        // follow that seed.
        level.addFreshEntity(creeper);
        Cow cow = EntityType.COW.create(level);
        cow.moveTo(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        cow.setNoAi(true);
        level.addFreshEntity(cow);
        creeper.setTarget(cow);

        // Forty ticks for the creeper, two blocks from the cow, to reach it and go off.
        TCLaunch.launcher().tick(40);
        assertTrue(creeper.isRemoved());
        assertTrue(cow.hasEffect(TCMobEffects.FLUX_TAINT));
        // Searches the layer on top of the stone floor, 11 × 11 blocks around the blast, for a
        // block that is both taint fibres and tainted land.
        assertTrue(BlockPos.betweenClosedStream(pos.offset(-5, 0, -5), pos.offset(5, 0, 5))
                .anyMatch(at -> level.getBlockState(at).is(TCBlocks.TAINT_FIBRES.get()) && level.getBiome(at).is(TCBiomes.TAINTED_LAND)));

        // 1000 damage is far beyond a cow's health, so it dies at once; the taint cow must appear
        // within a block of where it fell.
        cow.hurt(level.damageSources().generic(), 1000.0F);
        assertTrue(cow.isRemoved());
        assertEquals(1, level.getEntitiesOfClass(TaintCowEntity.class, new AABB(cow.blockPosition()).inflate(1.0)).size());
    }

    @Test
    void aTaintCreepersBlastHurtsAPlayerBesideItAndNotOneFarOff() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(8700, 64, 0);
        ground(level, pos, 6, false);
        // Players of their own, so that the flux taint the blast leaves on them reaches no later test.
        ServerPlayer beside = TCLaunch.launcher().joinPlayer("creeper's neighbour");
        ServerPlayer farOff = TCLaunch.launcher().joinPlayer("creeper's onlooker");
        // beside stands 1.5 blocks from the creeper's centre at x + 0.5, and farOff 5 blocks away
        // on the other side.
        beside.teleportTo(pos.getX() + 2.0, pos.getY(), pos.getZ() + 0.5);
        farOff.teleportTo(pos.getX() - 4.5, pos.getY(), pos.getZ() + 0.5);
        TaintCreeperEntity creeper = (TaintCreeperEntity) TCEntityTypes.TAINT_CREEPER.get().create(level);
        creeper.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        creeper.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(creeper);

        // Ticks one at a time, at most 200, and stops as soon as the creeper is removed, so no
        // further ticks run after the blast.
        for (int tick = 0; tick < 200 && !creeper.isRemoved(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(creeper.isRemoved());
        assertTrue(beside.getHealth() < beside.getMaxHealth());
        // farOff must be at exactly its maximum health.
        assertEquals(farOff.getMaxHealth(), farOff.getHealth());
        TCLaunch.launcher().leavePlayer(beside);
        TCLaunch.launcher().leavePlayer(farOff);
    }

    @Test
    void aLargeThaumicSlimeSplitsIntoSmallOnesWhenKilled() throws ReflectiveOperationException {
        ServerLevel level = level();
        ThaumicSlimeEntity slime = (ThaumicSlimeEntity) TCEntityTypes.THAUMIC_SLIME.get().create(level);
        slime.moveTo(8500.5, 64, 0.5, 0.0F, 0.0F);
        slime.prepareForTransientSpawn();
        slime.setSlimeSize(9);
        level.addFreshEntity(slime);

        slime.hurt(level.damageSources().generic(), 1000.0F);
        var children = level.getEntitiesOfClass(ThaumicSlimeEntity.class, new AABB(slime.blockPosition()).inflate(3.0), ThaumicSlimeEntity::isAlive);
        // The isAlive filter above leaves out the dead parent, which is also a ThaumicSlimeEntity.
        // A size-9 slime must leave three children, each of size 1 and none able to split again.
        assertEquals(3, children.size());
        assertTrue(children.stream().allMatch(child -> child.getSlimeSize() == 1 && !child.canProduceOffspring()));
    }

    @Test
    void aThaumicSlimeHurtsAPlayerItTouches() throws ReflectiveOperationException {
        // This test joins its own player and takes the level from that player instead of calling
        // level().
        ServerPlayer player = TCLaunch.launcher().joinPlayer("slimed");
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(8700, 64, 0);
        ground(level, pos, 3, false);
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        ThaumicSlimeEntity slime = (ThaumicSlimeEntity) TCEntityTypes.THAUMIC_SLIME.get().create(level);
        slime.moveTo(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        slime.prepareForTransientSpawn();
        slime.setSlimeSize(4);
        level.addFreshEntity(slime);

        // A fresh player has 20 health, so one tick of contact with the size-4 slime a block east
        // must leave 20 − 4 = 16.
        TCLaunch.launcher().tick(1);
        // A slime hits for its size.
        assertEquals(16.0F, player.getHealth());
        // Discarded so the slime does not go on hitting players at this spot in later tests.
        slime.discard();
    }

    @Test
    void aTaintSheepGrazingTurnsGrassIntoTaintFibresOnTaintedLand() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(8600, 64, 0);
        // Grass, not stone, and no biome change: the sheep has to make both the fibres and the
        // tainted land itself.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-12, -1, -12), pos.offset(12, -1, 12))) {
            level.setBlock(at, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        TaintSheepEntity sheep = (TaintSheepEntity) TCEntityTypes.TAINT_SHEEP.get().create(level);
        sheep.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        sheep.prepareForTransientSpawn();
        // Starts sheared, so isSheared turning false marks that the sheep has grazed.
        sheep.setSheared(true);
        // Seeded: grazing starts on a one-in-250 roll.
        sheep.getRandom().setSeed(8600L);
        level.addFreshEntity(sheep);

        // Advances 50 ticks at a time, at most 80 steps or 4000 ticks, and stops once the wool is
        // back.
        for (int tick = 0; tick < 4000 && sheep.isSheared(); tick += 50) {
            TCLaunch.launcher().tick(50);
        }
        assertFalse(sheep.isSheared());
        // Checks the layer resting on the grass, at the sheep's own height, across the whole 25 ×
        // 25 square.
        assertTrue(BlockPos.betweenClosedStream(pos.offset(-12, 0, -12), pos.offset(12, 0, 12))
                .anyMatch(at -> level.getBlockState(at).is(TCBlocks.TAINT_FIBRES.get()) && level.getBiome(at).is(TCBiomes.TAINTED_LAND)));
    }
}
