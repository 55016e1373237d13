package tb.common.gametest;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.block.AshroomCropBlock;
import tb.common.block.AureliaBlock;
import tb.common.block.BriarBlock;
import tb.common.block.KnoseCropBlock;
import tb.common.block.SweedCropBlock;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.registry.TCBlocks;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_crops", timeoutTicks = 40)
    public static void seedItemsRetainTheirExplicitSoilRestrictions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos farmland = helper.absolutePos(new BlockPos(2, 2, 2));
        BlockPos grass = helper.absolutePos(new BlockPos(4, 2, 2));
        level.setBlockAndUpdate(farmland, Blocks.FARMLAND.defaultBlockState());
        level.setBlockAndUpdate(grass, Blocks.GRASS_BLOCK.defaultBlockState());

        // The seed is held as well as used, because use-on logic may read and shrink the stack in
        // the player's hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.PLAX_SEEDS.get()));
        TBItems.PLAX_SEEDS.get().useOn(new UseOnContext(
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(farmland), Direction.UP, farmland, false)));
        helper.assertTrue(level.getBlockState(farmland.above()).is(TBBlocks.PLAX.get()),
                "Farmland seed did not plant its linked crop");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.GLIEONIA_SEED.get()));
        // Glieonia is planted on grass, not farmland, so a seed that only accepts farmland fails
        // here.
        TBItems.GLIEONIA_SEED.get().useOn(new UseOnContext(
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(grass), Direction.UP, grass, false)));
        helper.assertTrue(level.getBlockState(grass.above()).is(TBBlocks.GLIEONIA.get()),
                "Glieonia seed lost its original grass-only planting behavior");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 40)
    public static void knoseMapsEveryCrystalToItsExactFragment(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 3, 2));
        KnoseCropBlock crop = (KnoseCropBlock) TBBlocks.KNOSE.get();
        // The two lists are paired by index: the crystal at position i must yield the fragment at
        // position i.
        List<Block> crystals = List.of(
                TBBlocks.AIR_CRYSTAL_BLOCK.get(), TBBlocks.FIRE_CRYSTAL_BLOCK.get(),
                TBBlocks.WATER_CRYSTAL_BLOCK.get(), TBBlocks.EARTH_CRYSTAL_BLOCK.get(),
                TBBlocks.ORDER_CRYSTAL_BLOCK.get(), TBBlocks.ENTROPY_CRYSTAL_BLOCK.get(),
                TBBlocks.MIXED_CRYSTAL_BLOCK.get(), TBBlocks.TAINTED_CRYSTAL_BLOCK.get());
        List<Item> fragments = List.of(
                TBItems.AIR_KNOSE_FRAGMENT.get(), TBItems.FIRE_KNOSE_FRAGMENT.get(),
                TBItems.WATER_KNOSE_FRAGMENT.get(), TBItems.EARTH_KNOSE_FRAGMENT.get(),
                TBItems.ORDER_KNOSE_FRAGMENT.get(), TBItems.ENTROPY_KNOSE_FRAGMENT.get(),
                TBItems.MIXED_KNOSE_FRAGMENT.get(), TBItems.TAINTED_KNOSE_FRAGMENT.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        for (int index = 0; index < crystals.size(); index++) {
            level.setBlockAndUpdate(pos.below(), crystals.get(index).defaultBlockState());
            helper.assertTrue(crop.defaultBlockState().canSurvive(level, pos),
                    "Knose rejected crystal variant " + index);
            // Age 3 is used as the harvestable state. The expected drops are exactly one seed plus
            // the fragment matching the crystal at the same index.
            List<ItemStack> drops = Block.getDrops(crop.stateForAge(3),
                    level, pos, null, player, ItemStack.EMPTY);
            helper.assertTrue(countDrops(drops, TBItems.KNOSE_SEED.get()) == 1
                            && countDrops(drops, fragments.get(index)) == 1 && drops.size() == 2,
                    "Knose fragment mapping differs from crystal variant " + index);
        }
        // Dirt is the negative case. The Knose must survive only on one of the listed crystal
        // blocks.
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        helper.assertTrue(!crop.defaultBlockState().canSurvive(level, pos),
                "Knose incorrectly survives away from a Thaumic Bases crystal block");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 80)
    public static void sweedKeepsSelfSpreadAndHarvestDistribution(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        SweedCropBlock crop = (SweedCropBlock) TBBlocks.SWEED.get();
        // The crop's own soil is dirt and its neighbours' soil is grass, so spreading is allowed
        // onto either kind of ground.
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            level.setBlockAndUpdate(pos.relative(direction).below(),
                    Blocks.GRASS_BLOCK.defaultBlockState());
        }
        boolean spread = false;
        for (int attempt = 0; attempt < 32 && !spread; attempt++) {
            // The mature crop is put back before every tick, because a tick can change or replace
            // it. Each attempt then starts from the same state.
            level.setBlockAndUpdate(pos, crop.stateForAge(3));
            // A fixed seed per attempt (11, 12, ...) keeps the run repeatable. The 32-attempt
            // limit keeps the search inside the 80-tick timeout.
            crop.stateForAge(3).randomTick(level, pos,
                    RandomSource.create(attempt + 11L));
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(direction)).is(crop)) spread = true;
            }
        }
        helper.assertTrue(spread, "Mature Sweed no longer spreads onto adjacent dirt/grass terrain");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        int sugar = 0;
        int cane = 0;
        // 5000 samples keep the bands below wide enough to absorb normal randomness. Sugar comes
        // from three 50% rolls, so the expected total is 5000 × 3 × 0.5 = 7500, checked against
        // 7000..8000. Sugar cane is one 50% roll, so the expected total is 2500, checked against
        // 2250..2750.
        for (int sample = 0; sample < 5000; sample++) {
            List<ItemStack> drops = Block.getDrops(crop.stateForAge(3),
                    level, pos, null, player, ItemStack.EMPTY);
            helper.assertTrue(countDrops(drops, TBItems.SWEED_SEEDS.get()) == 1,
                    "Mature Sweed no longer guarantees one seed without Fortune");
            sugar += countDrops(drops, Items.SUGAR);
            cane += countDrops(drops, Items.SUGAR_CANE);
        }
        helper.assertTrue(sugar >= 7000 && sugar <= 8000,
                "Sweed sugar rolls drifted from three independent 50% chances: " + sugar);
        helper.assertTrue(cane >= 2250 && cane <= 2750,
                "Sweed sugar-cane roll drifted from 50%: " + cane);

        ItemStack fortune = new ItemStack(Items.IRON_PICKAXE);
        fortune.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FORTUNE), 3);
        List<ItemStack> fortuneDrops = Block.getDrops(crop.stateForAge(3),
                level, pos, null, player, fortune);
        // Fortune III here is an extra seed roll per level on top of the guaranteed seed, so 1 + 3
        // = 4 exactly.
        helper.assertTrue(countDrops(fortuneDrops, TBItems.SWEED_SEEDS.get()) == 4,
                "Fortune III Sweed no longer gives exactly four seed rolls");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 40)
    public static void matureAshroomBurstsIntoExactPrimalOrbRange(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        AshroomCropBlock crop = (AshroomCropBlock) TBBlocks.ASHROOM.get();
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        helper.assertTrue(crop.defaultBlockState().canSurvive(level, pos),
                "Primal Shroom lost the source plant's solid-support behavior");
        AABB area = new AABB(pos).inflate(3.0D);
        // Orbs already inside the box are counted first, so only the ones spawned by this harvest
        // count against the 8..39 range.
        int before = level.getEntitiesOfClass(AspectOrbEntity.class, area).size();
        List<ItemStack> drops = Block.getDrops(crop.stateForAge(3),
                level, pos, null, helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        List<AspectOrbEntity> orbs = level.getEntitiesOfClass(AspectOrbEntity.class, area);
        int spawned = orbs.size() - before;
        helper.assertTrue(drops.size() == 1 && drops.getFirst().is(TBBlocks.ASHROOM_ITEM.get()),
                "Primal Shroom no longer replants from its own block item");
        helper.assertTrue(spawned >= 8 && spawned <= 39,
                "Primal Shroom burst left the source 8..39 orb range: " + spawned);
        // Every orb in the box must hold a single point of a primal aspect, including any orbs
        // that were there before the harvest.
        helper.assertTrue(orbs.stream().allMatch(orb -> orb.getAspect().isPrimal()
                        && orb.getAspectValue() == 1),
                "Primal Shroom emitted a compound aspect or a non-unit orb");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 40)
    public static void flaxiumEmitsThaumcraftFluxGasAndRequiresDirt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        Block flaxium = TBBlocks.FLAXIUM.get();
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(pos, flaxium.defaultBlockState());
        flaxium.defaultBlockState().randomTick(level, pos, RandomSource.create(1L));
        helper.assertTrue(level.getBlockState(pos.above()).is(TCBlocks.FLUX_GAS.get()),
                "Fluxium did not emit the Thaumcraft flux-gas block above itself");

        // Putting stone above the flaxium checks that emitting gas only fills an empty space and
        // never replaces another block.
        level.setBlockAndUpdate(pos.above(), Blocks.STONE.defaultBlockState());
        flaxium.defaultBlockState().randomTick(level, pos, RandomSource.create(2L));
        helper.assertTrue(level.getBlockState(pos.above()).is(Blocks.STONE),
                "Fluxium overwrote a non-air block while emitting gas");

        // Removing the support must remove the flaxium right away through the update from
        // setBlockAndUpdate. No tick is run before the check.
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        helper.assertTrue(level.getBlockState(pos).isAir(),
                "Fluxium did not remove itself after losing dirt/grass support");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_aurelia", timeoutTicks = 60)
    public static void aureliaOpensOnlyInFullMoonlightAndShedsResourcePetals(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(8, 4, 8));
        // The 15×15 dirt floor covers the whole x/z range scanned for petals below. A shed petal
        // then has ground wherever it lands in range.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                level.setBlockAndUpdate(pos.offset(x, -1, z), Blocks.DIRT.defaultBlockState());
            }
        }
        AureliaBlock aurelia = (AureliaBlock) TBBlocks.AURELIA.get();
        // 18000 is midnight of day 0, and day 0 has the first moon phase. The moon phase and the
        // night check are both derived from day time.
        level.setDayTime(18000L);
        // Sky brightness is cached by the level, so it has to be refreshed after changing the time
        // before the light checks see night.
        level.updateSkyBrightness();
        level.setBlockAndUpdate(pos, aurelia.defaultBlockState());
        aurelia.defaultBlockState().randomTick(level, pos, RandomSource.create(37L));
        helper.assertTrue(level.getBlockState(pos).getValue(AureliaBlock.OPEN),
                "Aurelia did not open under an unobstructed full moon: sky=" + level.canSeeSky(pos.above())
                        + ", day=" + level.isDay() + ", phase=" + level.dimensionType().moonPhase(level.getDayTime())
                        + ", time=" + level.getDayTime());

        int petals = 0;
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                // Petals are looked for from the flower's own layer up to three blocks above it.
                for (int y = 0; y <= 3; y++) {
                    if (level.getBlockState(pos.offset(x, y, z))
                            .is(TBBlocks.AURELIA_PETAL_BLOCK.get())) petals++;
                }
            }
        }
        helper.assertTrue(petals == 1, "One open Aurelia tick did not shed exactly one nearby petal: " + petals);

        // 6000 is noon. The open flower must close on its next tick.
        level.setDayTime(6000L);
        level.updateSkyBrightness();
        level.getBlockState(pos).randomTick(level, pos, RandomSource.create(38L));
        helper.assertTrue(!level.getBlockState(pos).getValue(AureliaBlock.OPEN),
                "Aurelia remained open during daytime");

        level.setDayTime(18000L);
        level.updateSkyBrightness();
        // The 3×3 stone roof sits two blocks up, over the flower and its neighbours. The next
        // assertion proves it really cuts off sky access before the tick is judged.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlockAndUpdate(pos.offset(x, 2, z), Blocks.STONE.defaultBlockState());
            }
        }
        // This check stops a roof that fails to shade from making the "did not open" assertion
        // pass vacuously.
        helper.assertTrue(!AureliaBlock.hasFullMoonlight(level, pos),
                "Aurelia roof fixture did not actually block moonlight");
        level.getBlockState(pos).randomTick(level, pos, RandomSource.create(39L));
        helper.assertTrue(!level.getBlockState(pos).getValue(AureliaBlock.OPEN),
                "Aurelia opened without direct sky access");

        List<ItemStack> petalDrops = Block.getDrops(
                TBBlocks.AURELIA_PETAL_BLOCK.get().defaultBlockState(), level, pos.offset(1, 0, 0),
                null, helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        helper.assertTrue(petalDrops.size() == 1
                        && petalDrops.getFirst().is(TBItems.AURELIA_PETAL.get()),
                "Shed Aurelia block no longer drops the Aurelia resource item");
        helper.assertTrue(TBBlocks.AURELIA.get().defaultBlockState().getLightEmission() == 7
                        && TBBlocks.AURELIA_PETAL_BLOCK.get().defaultBlockState().getLightEmission() == 4,
                "Aurelia or its petal lost the source light level");
        // Restores daytime so later tests in the same level do not start at night.
        level.setDayTime(6000L);
        level.updateSkyBrightness();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_briar", timeoutTicks = 80)
    public static void briarKeepsTwoBlockGrowthSlowBoneMealAndSplitDrops(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        BriarBlock briar = (BriarBlock) TBBlocks.BRIAR.get();

        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(pos, briar.defaultBlockState());
        // The placement hook creates the upper half. Setting the lower block alone does not create
        // it.
        briar.setPlacedBy(level, pos, briar.defaultBlockState(), null,
                new ItemStack(TBBlocks.BRIAR_ITEM.get()));
        helper.assertTrue(level.getBlockState(pos).getValue(BriarBlock.HALF) == DoubleBlockHalf.LOWER
                        && level.getBlockState(pos.above()).getValue(BriarBlock.HALF) == DoubleBlockHalf.UPPER,
                "Briar placement did not create its linked lower and upper halves");

        int successes = 0;
        // A fresh seed per attempt (7, 38, 69, ...) gives 1000 distinct yet repeatable rolls. At a
        // 1/4 chance the expected count is 250, and the test accepts 200..300.
        for (int attempt = 0; attempt < 1000; attempt++) {
            // The pair is reset to age 0 every attempt. A success then always shows as age 1, and
            // earlier growth never piles up across attempts.
            BlockState lower = briar.defaultBlockState();
            BlockState upper = lower.setValue(BriarBlock.HALF, DoubleBlockHalf.UPPER);
            // Both halves are written with only the client-update flag. Neighbour updates are
            // skipped, so the half written first is not checked against a partner that is not in
            // place yet.
            level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
            level.setBlock(pos.above(), upper, Block.UPDATE_CLIENTS);
            briar.performBonemeal(level, RandomSource.create(attempt * 31L + 7L), pos, lower);
            if (level.getBlockState(pos).getValue(BriarBlock.AGE) == 1) successes++;
            // Both halves carry AGE and must always match after bone meal, whether or not the
            // growth roll succeeded.
            helper.assertTrue(level.getBlockState(pos).getValue(BriarBlock.AGE)
                            == level.getBlockState(pos.above()).getValue(BriarBlock.AGE),
                    "Briar bone meal desynchronized its two halves");
        }
        helper.assertTrue(successes >= 200 && successes <= 300,
                "Briar bone-meal growth drifted from its 1/4 chance: " + successes + "/1000");

        // Age 7 is the mature state. The lower half gives back the plant item, and the upper half
        // gives only 1..4 seed bags.
        BlockState matureLower = briar.defaultBlockState().setValue(BriarBlock.AGE, 7);
        BlockState matureUpper = matureLower.setValue(BriarBlock.HALF, DoubleBlockHalf.UPPER);
        List<ItemStack> lowerDrops = Block.getDrops(matureLower, level, pos, null,
                helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        List<ItemStack> upperDrops = Block.getDrops(matureUpper, level, pos.above(), null,
                helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        int seedBags = countDrops(upperDrops, TBItems.BRIAR_SEED_BAG.get());
        helper.assertTrue(lowerDrops.size() == 1 && lowerDrops.getFirst().is(TBBlocks.BRIAR_ITEM.get()),
                "Briar lower half no longer drops the complete plant item");
        helper.assertTrue(seedBags >= 1 && seedBags <= 4 && upperDrops.size() == 1,
                "Mature Briar upper half left the 1..4 seed-bag range");

        level.setBlock(pos, matureLower, Block.UPDATE_CLIENTS);
        level.setBlock(pos.above(), matureUpper, Block.UPDATE_CLIENTS);
        AABB area = new AABB(pos).inflate(2.0D);
        // Breaking only the upper half with drops on must also clear the lower half. Both halves'
        // drops must land within 2 blocks.
        level.destroyBlock(pos.above(), true);
        helper.assertTrue(level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir(),
                "Breaking one Briar half left an orphaned counterpart");
        List<ItemEntity> droppedItems = level.getEntitiesOfClass(ItemEntity.class, area);
        helper.assertTrue(droppedItems.stream().anyMatch(entity -> entity.getItem().is(TBBlocks.BRIAR_ITEM.get()))
                        && droppedItems.stream().anyMatch(entity -> entity.getItem().is(TBItems.BRIAR_SEED_BAG.get())),
                "Breaking mature Briar did not combine lower-plant and upper-seed-bag drops");
        helper.succeed();
    }

}
