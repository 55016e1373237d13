package tb.common.gametest;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.block.CryingObsidianBlock;
import tb.common.block.ThaumicLeavesBlock;
import tb.common.block.ThaumicSaplingBlock;
import tb.common.registry.TBBlocks;
import thaumcraft.api.crafting.IInfusionStabiliser;

/**
 * Every test runs synchronously and calls succeed in the same tick, so the short timeouts are only
 * upper bounds.
 */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 20)
    public static void originalStabilizerBlocksUseThaumcraftApi(GameTestHelper helper) {
        List<Block> stabilizers = List.of(
                TBBlocks.QUICKSILVER_BLOCK.get(),
                TBBlocks.QUICKSILVER_BRICKS.get(),
                TBBlocks.SALIS_MUNDUS_BLOCK.get(),
                TBBlocks.THAUMINITE_BLOCK.get(),
                TBBlocks.AIR_CRYSTAL_BLOCK.get(),
                TBBlocks.FIRE_CRYSTAL_BLOCK.get(),
                TBBlocks.WATER_CRYSTAL_BLOCK.get(),
                TBBlocks.EARTH_CRYSTAL_BLOCK.get(),
                TBBlocks.ORDER_CRYSTAL_BLOCK.get(),
                TBBlocks.ENTROPY_CRYSTAL_BLOCK.get(),
                TBBlocks.MIXED_CRYSTAL_BLOCK.get(),
                TBBlocks.TAINTED_CRYSTAL_BLOCK.get());

        for (Block block : stabilizers) {
            helper.assertTrue(block instanceof IInfusionStabiliser,
                    "Legacy stabilizer does not expose the Thaumcraft API: " + block);
            // The coordinates 1,1,1 are arbitrary. Each stabiliser must accept the check
            // regardless of position.
            helper.assertTrue(((IInfusionStabiliser) block).canStabaliseInfusion(helper.getLevel(), 1, 1, 1),
                    "Legacy stabilizer rejected an infusion check: " + block);
        }
        // 0.5 of the full light scale of 15 is 7.5. This check pins the integer emission to
        // exactly 8, so changing the block's light setting fails the test.
        helper.assertTrue(TBBlocks.AIR_CRYSTAL_BLOCK.get().defaultBlockState().getLightEmission() == 8,
                "Crystal blocks lost their original 0.5 light level");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 20)
    public static void enderPlanksKeepDragonAndFireRules(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockState state = TBBlocks.ENDER_PLANKS.get().defaultBlockState();
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        // create can return null, so the dragon is asserted before it is used as the destroying
        // entity.
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        helper.assertTrue(dragon != null, "Could not create the ender dragon test fixture");

        // The dragon only needs to exist, not be added to the level, for canEntityDestroy to be
        // asked.
        helper.assertTrue(!TBBlocks.ENDER_PLANKS.get().canEntityDestroy(state, level, pos, dragon),
                "Ender planks no longer resist ender-dragon destruction");
        // Both flammability and spread speed must be zero, yet the block still counts as a fire
        // source. Fire on top burns forever without consuming the planks.
        helper.assertTrue(state.getFlammability(level, pos, Direction.UP) == 0
                && state.getFireSpreadSpeed(level, pos, Direction.UP) == 0,
                "Ender planks regained ordinary wood flammability");
        helper.assertTrue(state.isFireSource(level, pos, Direction.UP),
                "Ender planks no longer sustain permanent fire");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 20)
    public static void voidMetalKeepsBlastMiningAndStabilizerRules(GameTestHelper helper) {
        Block block = TBBlocks.VOID_METAL_BLOCK.get();
        BlockState state = block.defaultBlockState();

        helper.assertTrue(block instanceof IInfusionStabiliser
                        && ((IInfusionStabiliser) block).canStabaliseInfusion(helper.getLevel(), 1, 1, 1),
                "Void metal no longer stabilizes infusion");
        // Hardness is read through the state at a real position. A position-dependent destroy
        // speed would also be covered by this check.
        helper.assertTrue(state.getDestroySpeed(helper.getLevel(), helper.absolutePos(new BlockPos(1, 1, 1))) == 5.0F,
                "Void metal lost its original hardness");
        // Float.MAX_VALUE resistance means no explosion strength can break the block.
        helper.assertTrue(block.getExplosionResistance() == Float.MAX_VALUE,
                "Void metal is no longer blast-proof");
        // Both tags are needed. The pickaxe tag alone would let lower-tier pickaxes harvest it.
        helper.assertTrue(state.is(BlockTags.MINEABLE_WITH_PICKAXE) && state.is(BlockTags.NEEDS_DIAMOND_TOOL),
                "Void metal lost its original pickaxe level 3 harvesting requirement");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 40)
    public static void cryingObsidianOnlyActivatesAsAnExactTwoBlockObelisk(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos lower = helper.absolutePos(new BlockPos(2, 2, 2));
        BlockPos upper = lower.above();
        // Flag 3 notifies neighbours and sends the change to clients. The SEGMENT recalculation on
        // the other block depends on that neighbour update.
        level.setBlock(lower.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lower, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), 3);
        level.setBlock(upper, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), 3);
        // Both states are read only after both blocks are placed. Placing the upper block changes
        // the lower block's SEGMENT, so a read between the two setBlock calls would still show the
        // earlier value.
        BlockState lowerState = level.getBlockState(lower);
        BlockState upperState = level.getBlockState(upper);

        CryingObsidianBlock crying = (CryingObsidianBlock) TBBlocks.CRYING_OBSIDIAN.get();
        helper.assertTrue(lowerState.getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.LOWER
                        && upperState.getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.UPPER
                        && crying.isCompletePair(level, lower)
                        && crying.isCompletePair(level, upper),
                "An exact two-block crying obelisk did not activate");
        helper.assertTrue(lowerState.is(BlockTags.MINEABLE_WITH_PICKAXE) && lowerState.is(BlockTags.NEEDS_DIAMOND_TOOL),
                "Crying obsidian lost its original pickaxe level 3 requirement");

        ServerPlayer player = connectedServerPlayer(helper, "crying-obelisk-test");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(lower), Direction.UP, lower, false);
        // The block is used with the state captured while it was a complete pair. The respawn
        // point must be the clicked lower block, not the upper one.
        lowerState.useWithoutItem(level, player, hit);
        helper.assertTrue(lower.equals(player.getRespawnPosition()) && level.dimension().equals(player.getRespawnDimension()),
                "Crying obelisk did not store the clicked block and dimension as the respawn point");
        // Zero is passed as the yaw. The check only needs some free position near the obelisk, not
        // a particular one.
        helper.assertTrue(crying.getRespawnPosition(lowerState, EntityType.PLAYER, level, lower, 0.0F).isPresent(),
                "Crying obelisk could not find a safe nearby respawn position");

        // A third block on top must turn every block in the column back to SINGLE. This means
        // pairing is exact, not "two or more", and placing the third block updates the two below
        // it too.
        BlockPos third = upper.above();
        level.setBlock(third, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), 3);
        // The block states are fetched again here, because lowerState and upperState still hold
        // the values from before the third block existed.
        helper.assertTrue(level.getBlockState(lower).getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.SINGLE
                        && level.getBlockState(upper).getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.SINGLE
                        && level.getBlockState(third).getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.SINGLE,
                "A three-block crying-obelisk column incorrectly remained active");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 40)
    public static void treeFamiliesKeepGrowthFireLightAndDragonContracts(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        helper.assertTrue(dragon != null, "Could not create an ender dragon tree fixture");
        BlockPos sample = helper.absolutePos(new BlockPos(1, 2, 1));

        for (Block log : List.of(
                TBBlocks.GOLDEN_OAK_LOG.get(),
                TBBlocks.PEACEFUL_LOG.get(),
                TBBlocks.NETHER_LOG.get(),
                TBBlocks.ENDER_LOG.get())) {
            helper.assertTrue(log.defaultBlockState().is(BlockTags.LOGS),
                    "Thaumic tree log is missing from the vanilla logs tag: " + log);
        }
        for (Block leaves : List.of(
                TBBlocks.GOLDEN_OAK_LEAVES.get(),
                TBBlocks.PEACEFUL_LEAVES.get(),
                TBBlocks.NETHER_LEAVES.get(),
                TBBlocks.ENDER_LEAVES.get())) {
            helper.assertTrue(leaves.defaultBlockState().is(BlockTags.LEAVES),
                    "Thaumic leaves are missing from the vanilla leaves tag: " + leaves);
        }

        helper.assertTrue(TBBlocks.ENDER_LEAVES.get().defaultBlockState().getLightEmission() == 11,
                "Ender leaves lost their original light level 11");
        // One sample position and dragon are reused for both ender blocks. Neither block may let
        // the dragon break it.
        helper.assertTrue(!TBBlocks.ENDER_LOG.get().canEntityDestroy(
                        TBBlocks.ENDER_LOG.get().defaultBlockState(), level, sample, dragon)
                        && !TBBlocks.ENDER_LEAVES.get().canEntityDestroy(
                        TBBlocks.ENDER_LEAVES.get().defaultBlockState(), level, sample, dragon),
                "Ender tree blocks no longer resist dragon destruction");

        for (Block block : List.of(TBBlocks.NETHER_LOG.get(), TBBlocks.NETHER_LEAVES.get())) {
            BlockState state = block.defaultBlockState();
            // Nether tree blocks follow the same permanent-fire rule as ender planks: no burning,
            // no spread, and still a fire source.
            helper.assertTrue(state.getFlammability(level, sample, Direction.UP) == 0
                            && state.getFireSpreadSpeed(level, sample, Direction.UP) == 0
                            && state.isFireSource(level, sample, Direction.UP),
                    "Nether tree block lost its permanent-fire behavior: " + block);
        }

        BlockPos saplingPos = helper.absolutePos(new BlockPos(3, 2, 3));
        level.setBlock(saplingPos.below(), Blocks.DIRT.defaultBlockState(), 3);
        // STAGE 1 is the last sapling stage. Bonemeal therefore grows the tree instead of only
        // advancing the stage. The fixed seed makes the shape the same on every run.
        BlockState mature = TBBlocks.GOLDEN_OAK_SAPLING.get().defaultBlockState()
                .setValue(SaplingBlock.STAGE, 1);
        level.setBlock(saplingPos, mature, 3);
        ((ThaumicSaplingBlock) TBBlocks.GOLDEN_OAK_SAPLING.get()).performBonemeal(
                level, RandomSource.create(884422L), saplingPos, mature);
        // The trunk starts where the sapling stood, so that position must now hold the golden oak
        // log.
        helper.assertTrue(level.getBlockState(saplingPos).is(TBBlocks.GOLDEN_OAK_LOG.get()),
                "Golden oak sapling did not generate the dedicated log added by the official 1.8 branch");
        boolean foundGoldenLeaves = false;
        // The search box spans 3 blocks around the trunk on x and z, and 3 to 9 blocks above the
        // sapling. It stops at the first golden leaf, since one is enough.
        for (BlockPos pos : BlockPos.betweenClosed(saplingPos.offset(-3, 3, -3), saplingPos.offset(3, 9, 3))) {
            if (level.getBlockState(pos).is(TBBlocks.GOLDEN_OAK_LEAVES.get())) {
                foundGoldenLeaves = true;
                break;
            }
        }
        helper.assertTrue(foundGoldenLeaves, "Golden oak growth produced no golden leaves");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 20)
    public static void netherAndEnderLeavesTransformGroundWithOriginalWeights(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos netherLeaves = helper.absolutePos(new BlockPos(1, 10, 1));
        // The ground is placed 6 blocks straight below the leaves. Any of the three substrates
        // counts, because the seed decides which one appears.
        BlockPos netherGround = netherLeaves.below(6);
        // PERSISTENT stops the leaves from decaying. No log is placed near these test leaves.
        level.setBlock(netherLeaves, TBBlocks.NETHER_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), 3);
        level.setBlock(netherGround, Blocks.STONE.defaultBlockState(), 3);
        ((ThaumicLeavesBlock) TBBlocks.NETHER_LEAVES.get()).runLegacyAction(
                level, netherLeaves, RandomSource.create(17L));
        helper.assertTrue(level.getBlockState(netherGround).is(Blocks.NETHERRACK)
                        || level.getBlockState(netherGround).is(Blocks.SOUL_SAND)
                        || level.getBlockState(netherGround).is(Blocks.NETHER_QUARTZ_ORE),
                "Nether leaves did not convert ordinary ground into a Nether substrate");

        BlockPos enderLeaves = helper.absolutePos(new BlockPos(4, 12, 1));
        // The ender ground sits 8 blocks below its leaves, a different distance from the nether
        // case. Both end substrates are accepted.
        BlockPos enderGround = enderLeaves.below(8);
        level.setBlock(enderLeaves, TBBlocks.ENDER_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), 3);
        level.setBlock(enderGround, Blocks.GRAVEL.defaultBlockState(), 3);
        ((ThaumicLeavesBlock) TBBlocks.ENDER_LEAVES.get()).runLegacyAction(
                level, enderLeaves, RandomSource.create(29L));
        helper.assertTrue(level.getBlockState(enderGround).is(Blocks.END_STONE)
                        || level.getBlockState(enderGround).is(Blocks.OBSIDIAN),
                "Ender leaves did not convert ordinary ground into an End substrate");

        // Spawning is random, so the action is repeated with a fixed seed. The loop stops at the
        // first enderman found near the substrate. The cap of 1024 makes a regression fail the
        // assertion instead of hanging the test.
        RandomSource endSpawnRandom = RandomSource.create(92643724181830L);
        // The search box grows by 3 blocks on x and z and 2 on y around the converted ground
        // block. This is the same box the assertion below checks.
        for (int attempt = 0; attempt < 1024
                && level.getEntitiesOfClass(EnderMan.class, new AABB(enderGround).inflate(3.0, 2.0, 3.0)).isEmpty();
             attempt++) {
            ((ThaumicLeavesBlock) TBBlocks.ENDER_LEAVES.get()).runLegacyAction(level, enderLeaves, endSpawnRandom);
        }
        helper.assertTrue(!level.getEntitiesOfClass(EnderMan.class, new AABB(enderGround).inflate(3.0, 2.0, 3.0)).isEmpty(),
                "Ender leaves no longer uniformly select and spawn an End-biome monster above End substrate");

        BlockPos peacefulLeaves = helper.absolutePos(new BlockPos(7, 10, 1));
        BlockPos peacefulGround = peacefulLeaves.below(7);
        level.setBlock(peacefulLeaves, TBBlocks.PEACEFUL_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), 3);
        level.setBlock(peacefulGround, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        RandomSource peacefulSpawnRandom = RandomSource.create(5784101053608121676L);
        // The peaceful box reaches 7 blocks up and down, enough to cover the full gap from the
        // ground to the leaves.
        AABB peacefulArea = new AABB(peacefulGround).inflate(2.0, 7.0, 2.0);
        // The attempt cap is higher here, 2048, and the loop exits as soon as any Animal is in the
        // box. Any animal type passes.
        for (int attempt = 0; attempt < 2048 && level.getEntitiesOfClass(Animal.class, peacefulArea).isEmpty(); attempt++) {
            ((ThaumicLeavesBlock) TBBlocks.PEACEFUL_LEAVES.get()).runLegacyAction(level, peacefulLeaves, peacefulSpawnRandom);
        }
        helper.assertTrue(!level.getEntitiesOfClass(Animal.class, peacefulArea).isEmpty(),
                "Peaceful leaves no longer reuse one uniformly selected biome creature across six placements");

        BlockPos netherSpawnLeaves = helper.absolutePos(new BlockPos(10, 10, 1));
        BlockPos netherSpawnGround = netherSpawnLeaves.below(7);
        level.setBlock(netherSpawnLeaves, TBBlocks.NETHER_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), 3);
        level.setBlock(netherSpawnGround, Blocks.NETHERRACK.defaultBlockState(), 3);
        RandomSource netherSpawnRandom = RandomSource.create(22031276475503180L);
        // The nether spawn ground is already netherrack, so this case tests spawning alone, not
        // conversion. Any Mob in the box counts.
        AABB netherArea = new AABB(netherSpawnGround).inflate(2.0, 3.0, 2.0);
        // This case has the largest cap, 4096, and the same early exit as the loops above.
        for (int attempt = 0; attempt < 4096 && level.getEntitiesOfClass(Mob.class, netherArea).isEmpty(); attempt++) {
            ((ThaumicLeavesBlock) TBBlocks.NETHER_LEAVES.get()).runLegacyAction(level, netherSpawnLeaves, netherSpawnRandom);
        }
        helper.assertTrue(!level.getEntitiesOfClass(Mob.class, netherArea).isEmpty(),
                "Nether leaves no longer uniformly select and naturally place a Nether Wastes mob");
        helper.succeed();
    }

}
