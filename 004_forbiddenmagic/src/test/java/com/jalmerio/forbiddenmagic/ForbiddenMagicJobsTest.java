/*
 * Drives the mod's behaviour end to end on one dedicated server that every test shares. player()
 * starts it on first use and joins a single player that most tests reuse, so state such as warp,
 * food, held items and position carries from one test to the next. Tests build their scenery at
 * coordinates of their own, mostly far from spawn, and several reset what the player holds or
 * wears when done. Time moves on through launcher.tick, and the helpers hit, eat,
 * randomTicksUntil, drops, breaksInto and enchanted hold the steps that several tests repeat.
 */
package com.jalmerio.forbiddenmagic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import com.jalmerio.forbiddenmagic.common.ForbiddenEvents;
import com.jalmerio.forbiddenmagic.common.blockentity.WrathCageBlockEntity;
import com.jalmerio.forbiddenmagic.common.registry.FMBlocks;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

/** Forbidden Magic's jobs that have no game test, run on a server the launcher starts with the mods loaded. */
class ForbiddenMagicJobsTest {
    /**
     * Owns the running server. player() creates it once and it is kept for the whole class;
     * nothing here stops it.
     */
    private static Launcher launcher;
    /**
     * The shared player; null until the first player() call.
     */
    private static ServerPlayer player;

    /**
     * A synchronized lazy start: the first caller loads the mods, starts the server with its log
     * output discarded and joins the player, and later callers get that same player.
     */
    private static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (player == null) {
            launcher = new Launcher(Dist.DEDICATED_SERVER, new PrintStream(OutputStream.nullOutputStream()));
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            player.serverLevel().setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        return player;
    }

    private static BlockHitResult hit(BlockPos pos) {
        // A click on the top face, aimed at the block's centre, as a player's use of that block
        // would send; false marks it as not coming from inside the block.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void anEmptyHandCyclesTheWrathCageMode() throws ReflectiveOperationException {
        ServerPlayer user = player();
        ServerLevel level = user.serverLevel();
        // Each test builds at its own spot so that its blocks do not meet those of another test in
        // the shared world.
        BlockPos pos = new BlockPos(7000, 64, 0);
        level.setBlock(pos, FMBlocks.WRATH_CAGE.get().defaultBlockState(), Block.UPDATE_ALL);
        // The cage reacts to an empty main hand, and the same empty stack is passed to useItemOn.
        user.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        user.gameMode.useItemOn(user, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos));
        user.gameMode.useItemOn(user, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos));
        // Two uses on a freshly placed cage are expected to leave mode 2.
        assertEquals(2, ((WrathCageBlockEntity) level.getBlockEntity(pos)).mode());
    }

    @Test
    void theBlinkFocusMovesTheCasterToTheSpotInSight() throws ReflectiveOperationException {
        ServerPlayer caster = player();
        ServerLevel level = caster.serverLevel();
        BlockPos wall = new BlockPos(7020, 66, 10);
        // A row of stone at y 64 from x 7014 to 7020, including the block under the caster's
        // starting spot.
        for (int x = 7014; x <= 7020; x++) {
            level.setBlock(new BlockPos(x, 64, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The wall is two blocks tall, at y 65 and 66, ten blocks south of the caster.
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(wall.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        caster.moveTo(7020.5, 65, 0.5, 0.0F, 0.0F);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // Air and entropy go in at 2500 each before the blink focus is fitted, so the cast has vis
        // to draw on.
        casting.storeVis(wand, Aspect.AIR, 2500);
        casting.storeVis(wand, Aspect.ENTROPY, 2500);
        casting.setFocus(wand, new ItemStack(FMItems.BLINK_FOCUS.get()));
        caster.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Yaw 0 looks south, along the stone row toward the wall ten blocks away.
        assertTrue(caster.gameMode.useItem(caster, level, wand, InteractionHand.MAIN_HAND).consumesAction());
        // The caster ends in the block just north of the wall's upper half, (7020, 66, 9), one
        // block up from the starting y of 65.
        assertEquals(wall.north(), caster.blockPosition());
    }

    @Test
    void eatingTaintedFruitGivesStickyWarpAndFluxTaint() throws ReflectiveOperationException {
        ServerPlayer eater = player();
        // Sticky warp is total minus permanent. It is measured before eating because the shared
        // player may already carry warp from other tests.
        int sticky = TCWarpEvents.getTotalWarp(eater) - TCWarpEvents.getPermanentWarp(eater);
        eat(eater, new ItemStack(FMItems.TAINTED_FRUIT.get(), 2));
        // Eating from a stack of two leaves one, which shows the fruit was actually eaten.
        assertEquals(1, eater.getMainHandItem().getCount());
        assertTrue(eater.hasEffect(TCMobEffects.FLUX_TAINT));
        assertTrue(TCWarpEvents.getTotalWarp(eater) - TCWarpEvents.getPermanentWarp(eater) > sticky);
    }

    /** The player holds the food, uses it and keeps eating until it is eaten. */
    private static void eat(ServerPlayer eater, ItemStack food) throws ReflectiveOperationException {
        eater.setItemInHand(InteractionHand.MAIN_HAND, food);
        eater.gameMode.useItem(eater, eater.serverLevel(), food, InteractionHand.MAIN_HAND);
        // useItem only starts eating. These 40 ticks cover the 32 ticks that ordinary food takes
        // to eat, so the meal finishes here.
        launcher.tick(40);
    }

    /** Lets time pass, a second at a time for at most the given seconds, with random ticks sped up by the game rule, until the condition holds. */
    private static void randomTicksUntil(ServerLevel level, java.util.function.BooleanSupplier done, int seconds) {
        // 1024 random ticks per chunk section each tick instead of the usual 3, so growth that
        // waits on random ticks happens within seconds.
        level.getGameRules().set(GameRules.RULE_RANDOMTICKING, 1024);
        try {
            // The condition is checked before each 20-tick step, so the loop returns as soon as it
            // holds; 100 seconds allows up to 2000 ticks.
            for (int second = 0; second < seconds && !done.getAsBoolean(); second++) {
                launcher.tick(20);
            }
        } finally {
            // Restored in finally, to the vanilla default of 3, so a failing test leaves no fast
            // ticking behind.
            level.getGameRules().set(GameRules.RULE_RANDOMTICKING, 3);
        }
    }

    @Test
    void theArcaneCakeRegrowsEatenSlices() throws ReflectiveOperationException {
        ServerPlayer eater = player();
        ServerLevel level = eater.serverLevel();
        BlockPos pos = new BlockPos(7040, 64, 0);
        level.setBlock(pos, FMBlocks.ARCANE_CAKE.get().defaultBlockState(), Block.UPDATE_ALL);
        // Food is set to 10 so that every slice has room to count: three slices at 2 each give the
        // 16 checked below.
        eater.getFoodData().setFoodLevel(10);
        eater.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int slice = 0; slice < 3; slice++) {
            // Each empty-hand use eats one slice and raises BITES by one.
            eater.gameMode.useItemOn(eater, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos));
        }
        assertEquals(3, level.getBlockState(pos).getValue(CakeBlock.BITES));
        assertEquals(16, eater.getFoodData().getFoodLevel());
        // Time passes, its random ticks sped up by the game rule.
        randomTicksUntil(level, () -> level.getBlockState(pos).getValue(CakeBlock.BITES) == 0, 100);
        assertEquals(0, level.getBlockState(pos).getValue(CakeBlock.BITES));
        // Once the cake is whole again, its block state is expected to stop ticking randomly.
        assertTrue(!level.getBlockState(pos).isRandomlyTicking());
    }

    @Test
    void aPlantedUmbralRoseBushSpreadsSmallRosesOnRandomTicks() throws ReflectiveOperationException {
        ServerPlayer planter = player();
        ServerLevel level = planter.serverLevel();
        BlockPos ground = new BlockPos(7060, 64, 0);
        // A 9 by 9 dirt floor at y 64 around the planting spot, covering every place the spread
        // check looks.
        for (BlockPos at : BlockPos.betweenClosed(ground.offset(-4, 0, -4), ground.offset(4, 0, 4))) {
            level.setBlock(at, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        }
        planter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FMItems.UMBRAL_ROSE.get()));
        // Using the rose on the dirt places the two-block bush, so its upper half is at
        // ground.above(2).
        planter.gameMode.useItemOn(planter, level, planter.getMainHandItem(), InteractionHand.MAIN_HAND, hit(ground));
        assertTrue(level.getBlockState(ground.above(2)).is(FMBlocks.UMBRAL_ROSE.get()));

        // True once any ink flower stands on the layer just above the dirt, y 65, within four
        // blocks of the bush.
        java.util.function.BooleanSupplier spread = () -> BlockPos.betweenClosedStream(ground.offset(-4, 1, -4), ground.offset(4, 1, 4))
                .anyMatch(at -> level.getBlockState(at).is(FMBlocks.INK_FLOWER.get()));
        // The bush spreads only on its random ticks, which the game rule speeds up.
        randomTicksUntil(level, spread, 100);
        assertTrue(spread.getAsBoolean());
    }

    @Test
    void boneMealOnTheUmbralRoseSpreadsInkFlowers() throws ReflectiveOperationException {
        ServerPlayer gardener = player();
        ServerLevel level = gardener.serverLevel();
        BlockPos bush = new BlockPos(7045, 65, 20);
        // The dirt floor is one block below the bush, at y 64, and spans 9 by 9 around it.
        BlockPos.betweenClosed(bush.offset(-4, -1, -4), bush.offset(4, -1, 4))
                .forEach(pos -> level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL));
        level.setBlock(bush, FMBlocks.UMBRAL_ROSE.get().defaultBlockState(), Block.UPDATE_ALL);
        // The bush is placed by hand as two halves, with the upper one set to UPPER, rather than
        // planted.
        level.setBlock(bush.above(), FMBlocks.UMBRAL_ROSE.get().defaultBlockState().setValue(
                net.minecraft.world.level.block.DoublePlantBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
                Block.UPDATE_ALL);
        ItemStack boneMeal = new ItemStack(net.minecraft.world.item.Items.BONE_MEAL, 3);
        gardener.setItemInHand(InteractionHand.MAIN_HAND, boneMeal);
        gardener.gameMode.useItemOn(gardener, level, boneMeal, InteractionHand.MAIN_HAND, hit(bush));
        // One of the three bone meal is spent.
        assertEquals(2, boneMeal.getCount());
        assertTrue(BlockPos.betweenClosedStream(bush.offset(-4, 0, -4), bush.offset(4, 0, 4))
                .anyMatch(pos -> level.getBlockState(pos).is(FMBlocks.INK_FLOWER.get())));
        // An empty hand keeps the bone meal away from later tests that use the same player.
        gardener.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void theTaintedSaplingGrowsATaintedTree() throws ReflectiveOperationException {
        ServerLevel level = player().serverLevel();
        BlockPos sapling = new BlockPos(7050, 65, 0);
        level.setBlock(sapling.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(sapling, FMBlocks.TAINTED_SAPLING.get().defaultBlockState(), Block.UPDATE_ALL);
        // The first growth step ripens the sapling, the second grows the tree.
        for (int step = 0; step < 2; step++) {
            // performBonemeal is called directly, without the item, and the current state is read
            // fresh on each step.
            FMBlocks.TAINTED_SAPLING.get().performBonemeal(level, level.random, sapling, level.getBlockState(sapling));
        }
        // After growing, the sapling's own spot holds a tainted log.
        assertTrue(level.getBlockState(sapling).is(FMBlocks.TAINTED_LOG.get()));
    }

    @Test
    void scribingToolsOnTwoTablesMakeAResearchTableHoldingThem() throws ReflectiveOperationException {
        ServerPlayer user = player();
        ServerLevel level = user.serverLevel();
        BlockPos pos = new BlockPos(7060, 64, 0);
        level.setBlock(pos, TCBlocks.TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        // Two plain tables side by side along x. Using the tools on one of them turns both into
        // research table blocks.
        level.setBlock(pos.east(), TCBlocks.TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack tools = new ItemStack(FMItems.CRYSTAL_SCRIBING_TOOLS.get());
        user.setItemInHand(InteractionHand.MAIN_HAND, tools);
        user.gameMode.useItemOn(user, level, tools, InteractionHand.MAIN_HAND, hit(pos));
        assertTrue(level.getBlockState(pos).is(TCBlocks.RESEARCH_TABLE.get())
                && level.getBlockState(pos.east()).is(TCBlocks.RESEARCH_TABLE.get()));
        // The first slot of the new table's block entity holds the tools.
        assertTrue(((ResearchTableBlockEntity) level.getBlockEntity(pos)).getItem(0).is(FMItems.CRYSTAL_SCRIBING_TOOLS.get()));
        // The single tool item is taken from the player's stack, leaving it empty.
        assertTrue(tools.isEmpty());
    }

    @Test
    void theNutritionRingAddsFoodAfterEveryMeal() throws ReflectiveOperationException {
        ServerPlayer eater = player();
        // The ring goes straight into the first ring curio slot, without the player equipping it.
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(eater).orElseThrow()
                .getStacksHandler("ring").orElseThrow().getStacks().setStackInSlot(0, new ItemStack(FMItems.RING_NUTRITION.get()));
        eater.getFoodData().setFoodLevel(10);
        eat(eater, new ItemStack(net.minecraft.world.item.Items.BREAD));
        // Bread gives 5 food, so 10 plus 5 would be 15; 16 means the ring added one point after
        // the meal.
        assertEquals(16, eater.getFoodData().getFoodLevel());
        // The slot is cleared again so that the shared player keeps no ring.
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(eater).orElseThrow()
                .getStacksHandler("ring").orElseThrow().getStacks().setStackInSlot(0, ItemStack.EMPTY);
    }

    @Test
    void missedResearchWarpIsGrantedOnce() throws ReflectiveOperationException {
        player();
        // A second player, so the warp counted here does not mix with the shared player's.
        ServerPlayer learner = launcher.joinPlayer("learner");
        TCResearchManager.complete(learner, "MORPHTOOLS", false);
        // As in a save from before the migration existed.
        PlayerProgressData.persistentData(learner).remove("ForbiddenMagicWarpResearchPort17Migrated");
        // Measured after the research is completed, so only the warp the migration adds is
        // counted.
        int before = TCWarpEvents.getTotalWarp(learner);
        ForbiddenEvents.migrateResearchWarp(learner);
        // The second run must add nothing: the gain stays at 4, the amount RESEARCH_WARP gives
        // MORPHTOOLS.
        ForbiddenEvents.migrateResearchWarp(learner);
        assertEquals(before + 4, TCWarpEvents.getTotalWarp(learner));
    }

    @Test
    void theRidingCropSpursTheMount() throws ReflectiveOperationException {
        ServerPlayer rider = player();
        // The horse is created but not added to the level before the rider mounts it.
        var horse = net.minecraft.world.entity.EntityType.HORSE.create(rider.serverLevel());
        rider.startRiding(horse);
        ItemStack crop = new ItemStack(FMItems.RIDING_CROP.get());
        // The crop is held in the off hand.
        rider.setItemInHand(InteractionHand.OFF_HAND, crop);
        assertTrue(rider.gameMode.useItem(rider, rider.serverLevel(), crop, InteractionHand.OFF_HAND).consumesAction());
        // The rider gets off before the checks; the speed effect and one point of crop damage must
        // already be in place.
        rider.stopRiding();
        assertTrue(horse.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        assertEquals(1, crop.getDamageValue());
    }

    @Test
    void theCreativeTabListsImprintedCrystalsAndTheCreativeWand() throws ReflectiveOperationException {
        ServerPlayer viewer = player();
        var tab = com.jalmerio.forbiddenmagic.common.registry.FMCreativeTabs.MAIN.get();
        // Filling the tab runs its item generator on demand, using the server's registries.
        tab.buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(false, viewer.registryAccess()));
        // At least one listed mob crystal must carry a mob; blank crystals alone would fail this
        // check.
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(FMItems.MOB_CRYSTAL.get())
                && com.jalmerio.forbiddenmagic.common.item.MobCrystalItem.mob(stack) != null));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.getItem() instanceof TCFunctionalItems.WandCastingItem));
    }

    @Test
    void theAccidentallyUnlockedWandResearchIsTakenBackOnce() throws ReflectiveOperationException {
        ServerPlayer learner = player();
        // All twelve wand keys are completed on the shared player, and then the marker key is
        // removed so the migration runs as it would for a player who never had it.
        for (String key : java.util.List.of("ROD_blood", "ROD_blood_staff", "ROD_witchwood", "ROD_witchwood_staff",
                "ROD_livingwood", "ROD_dreamwood", "ROD_dreamwood_staff", "CAP_alchemical", "CAP_vinteum",
                "CAP_manasteel", "CAP_elementium", "CAP_terrasteel")) {
            TCResearchManager.complete(learner, key, false);
        }
        PlayerProgressData.persistentData(learner).remove("ForbiddenMagicWandResearchPort18Migrated");
        ForbiddenEvents.migrateAccidentallyUnlockedWandResearch(learner);
        // Two of the twelve keys are checked as taken away.
        assertTrue(!TCResearchManager.has(learner, "ROD_blood") && !TCResearchManager.has(learner, "CAP_vinteum"));
        TCResearchManager.complete(learner, "ROD_blood", false);
        // This run comes after ROD_blood is learned again. The marker written by the first run
        // stops it, so the research stays.
        ForbiddenEvents.migrateAccidentallyUnlockedWandResearch(learner);
        assertTrue(TCResearchManager.has(learner, "ROD_blood"));
    }

    @Test
    void inTheNetherFortuneFindsGreedShardsAndSomePiglinsCarryEnvy() throws ReflectiveOperationException {
        ServerPlayer miner = player();
        // A second level for the nether dimension is built on the running server for these checks.
        ServerLevel nether = new ServerLevel(miner.getServer(), net.minecraft.world.level.Level.NETHER);
        ItemStack pick = new ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE);
        pick.enchant(nether.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getOrThrow(net.minecraft.world.item.enchantment.Enchantments.FORTUNE), 3);
        BlockPos pos = new BlockPos(0, 64, 0);
        miner.teleportTo(nether, 0.5, 65, 2.5, java.util.Set.of(), 0.0F, 0.0F);
        miner.setItemInHand(InteractionHand.MAIN_HAND, pick);
        boolean shard = false;
        // Up to 400 breaks of fresh quartz ore, stopping at the first greed shard. The drops are
        // discarded each time, so each round sees only its own.
        for (int attempt = 0; attempt < 400 && !shard; attempt++) {
            nether.setBlock(pos, Blocks.NETHER_QUARTZ_ORE.defaultBlockState(), Block.UPDATE_ALL);
            miner.gameMode.destroyBlock(pos);
            for (var drop : drops(nether, pos)) {
                shard |= drop.getItem().is(FMItems.GREED_SHARD.get());
                drop.discard();
            }
        }
        // The hand is emptied and the player is sent back to the overworld before the assertion,
        // so even a failure leaves the shared player where other tests expect.
        miner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        miner.teleportTo(miner.getServer().overworld(), 0.5, 65, 0.5, java.util.Set.of(), 0.0F, 0.0F);
        assertTrue(shard);

        boolean envy = false;
        // Up to 3000 zombified piglins are added, each checked for an envy shard in its main hand
        // as soon as it joins and then removed.
        for (int attempt = 0; attempt < 3000 && !envy; attempt++) {
            var piglin = net.minecraft.world.entity.EntityType.ZOMBIFIED_PIGLIN.create(nether);
            nether.addFreshEntity(piglin);
            envy = piglin.getMainHandItem().is(FMItems.ENVY_SHARD.get());
            piglin.discard();
        }
        assertTrue(envy);
    }

    @Test
    void theTainthistleTurnsFluxIntoManaAndTheWhisperweedSpendsItOnResearch() throws ReflectiveOperationException {
        ServerPlayer player = player();
        ServerLevel level = player.serverLevel();
        BlockPos flower = new BlockPos(7080, 64, 0);
        level.setBlock(flower.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(flower, com.jalmerio.forbiddenmagic.compat.botania.FMBotaniaCompat.TAINTHISTLE.get().defaultBlockState(),
                Block.UPDATE_ALL);
        // The flower looks for flux every 80 ticks and gas drifts off, so the gas comes just before a look.
        while (level.getGameTime() % 80 != 79) {
            launcher.tick(1);
        }
        // The gas goes at (2, 1, 2) from the flower, at density 4.
        BlockPos gas = flower.offset(2, 1, 2);
        level.setBlock(gas, thaumcraft.common.blocks.FluxBlock.stateForDensity(TCBlocks.FLUX_GAS.get(), 4), Block.UPDATE_ALL);
        // Ten ticks are enough to pass the next multiple of 80, when the flower takes in the gas
        // and turns it into mana.
        launcher.tick(10);
        var tainthistle = (com.jalmerio.forbiddenmagic.compat.botania.TainthistleBlockEntity) level.getBlockEntity(flower);
        assertTrue(level.getBlockState(gas).isAir());
        assertTrue(tainthistle.getMana() > 0);

        // The whisperweed sits four blocks east; its own RANGE is 6.
        BlockPos weed = flower.east(4);
        level.setBlock(weed, com.jalmerio.forbiddenmagic.compat.botania.FMBotaniaCompat.WHISPERWEED.get().defaultBlockState(),
                Block.UPDATE_ALL);
        var whisperweed = (com.jalmerio.forbiddenmagic.compat.botania.WhisperweedBlockEntity) level.getBlockEntity(weed);
        // Filled to its maximum of 1000, well above the 100 that one pulse costs.
        whisperweed.addMana(whisperweed.getMaxMana());
        // The player stands one block south of the weed, inside its box, on freshly placed stone.
        player.teleportTo(weed.getX() + 0.5, weed.getY(), weed.getZ() + 1.5);
        level.setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The sum over all primal aspects, since the weed picks one of them at random.
        int pool = Aspect.primals().stream().mapToInt(aspect -> TCResearchManager.getAspectPool(player, aspect)).sum();
        // Any 200 consecutive ticks include exactly one game time divisible by 200, so the weed
        // gets its one chance to pulse.
        launcher.tick(200);
        assertTrue(Aspect.primals().stream().mapToInt(aspect -> TCResearchManager.getAspectPool(player, aspect)).sum() > pool);
        // One pulse would leave 900 of the 1000.
        assertTrue(whisperweed.getMana() < whisperweed.getMaxMana());
    }

    @Test
    void theCollarIsPutOnAnotherPlayerWithItsOwnersName() throws ReflectiveOperationException {
        ServerPlayer owner = player();
        // The shared player is the owner; the wearer is a second player joined for this test.
        ServerPlayer wearer = launcher.joinPlayer("wearer");
        ItemStack collar = new ItemStack(FMItems.SUBJUGATION_COLLAR.get());
        owner.setItemInHand(InteractionHand.MAIN_HAND, collar);
        // Using the collar on the other player is what puts it on.
        owner.interactOn(wearer, InteractionHand.MAIN_HAND);
        ItemStack worn = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(wearer).orElseThrow()
                .getStacksHandler("necklace").orElseThrow().getStacks().getStackInSlot(0);
        // The collar must have moved from the owner's hand into the wearer's first necklace slot.
        assertTrue(worn.is(FMItems.SUBJUGATION_COLLAR.get()) && collar.isEmpty());
        // The owner's name is searched for anywhere in the text of the collar's custom data.
        assertTrue(worn.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().toString().contains("tester"));
    }

    @Test
    void aTaintedRodTricklesVisBackWhileLow() throws ReflectiveOperationException {
        ServerPlayer holder = player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("tainted", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // Air vis is read before the wand is carried, as the baseline for the trickle.
        int before = casting.getVis(wand, Aspect.AIR);
        // Slot 20 lies in the main inventory, outside the hotbar, so the wand is only carried, not
        // held.
        holder.getInventory().setItem(20, wand);
        launcher.tick(101);
        // The wand is taken out again before the check, so no wand stays in the shared inventory.
        holder.getInventory().setItem(20, ItemStack.EMPTY);
        assertTrue(casting.getVis(wand, Aspect.AIR) > before);
    }

    @Test
    void aCarriedNeutroniumRodIsAlwaysFull() throws ReflectiveOperationException {
        ServerPlayer holder = player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("neutronium", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        holder.getInventory().setItem(20, wand);
        // A single tick with the wand carried is expected to fill it.
        launcher.tick(1);
        holder.getInventory().setItem(20, ItemStack.EMPTY);
        // Order alone is checked, against the wand's maximum.
        assertEquals(casting.getMaxVis(wand), casting.getVis(wand, Aspect.ORDER));
    }

    @Test
    void aCarriedProfaneRodFillsFromItsContractAndTeachesItsResearch() throws ReflectiveOperationException {
        ServerPlayer holder = player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("profane", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        holder.getInventory().setItem(20, wand);
        // The wand is carried for 21 ticks. The checks after it read the wand stack itself, which
        // stays usable after the slot is cleared.
        launcher.tick(21);
        holder.getInventory().setItem(20, ItemStack.EMPTY);
        assertEquals(casting.getMaxVis(wand), casting.getVis(wand, Aspect.FIRE));
        assertTrue(TCResearchManager.has(holder, "ROD_profane"));
        assertTrue(wand.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("contract") < 25000);
    }

    @Test
    void netherDeathsDropSlothWrathAndEnvyShards() throws ReflectiveOperationException {
        ServerPlayer killer = player();
        // Another fresh nether level, as in the mining test.
        ServerLevel nether = new ServerLevel(killer.getServer(), net.minecraft.world.level.Level.NETHER);
        killer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        killer.teleportTo(nether, 0.5, 65, 2.5, java.util.Set.of(), 0.0F, 0.0F);
        java.util.Set<net.minecraft.world.item.Item> found = new java.util.HashSet<>();
        BlockPos pos = new BlockPos(0, 64, 0);
        // 400 deaths, half from generic damage and half from the player's blow.
        for (int death = 0; death < 400; death++) {
            var piglin = net.minecraft.world.entity.EntityType.ZOMBIFIED_PIGLIN.create(nether);
            piglin.moveTo(0.5, 64, 0.5, 0.0F, 0.0F);
            nether.addFreshEntity(piglin);
            // The envy shard goes into the hand after the piglin joins the level, so every piglin
            // holds one when it dies.
            piglin.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(FMItems.ENVY_SHARD.get()));
            // Every other one dies of something else; the rest fall, already wounded, to the player's punch.
            if (death % 2 == 0) {
                piglin.hurt(nether.damageSources().generic(), 1000.0F);
            } else {
                piglin.setHealth(1.0F);
                killer.attack(piglin);
            }
            // Item entities within two blocks of the spot are recorded by item type and removed
            // before the next death.
            for (var drop : nether.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(2.0))) {
                found.add(drop.getItem().getItem());
                drop.discard();
            }
            piglin.discard();
        }
        killer.teleportTo(killer.getServer().overworld(), 0.5, 65, 0.5, java.util.Set.of(), 0.0F, 0.0F);
        // Exact set equality: all three shards must appear, and no other item type may be picked
        // up in the box.
        assertEquals(java.util.Set.of(FMItems.SLOTH_SHARD.get(), FMItems.WRATH_SHARD.get(), FMItems.ENVY_SHARD.get()), found);
    }

    @Test
    void wrathConsumingAndVoidtouchedDoTheirWork() throws ReflectiveOperationException {
        ServerPlayer user = player();
        ServerLevel level = user.serverLevel();
        var enchantments = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        // A blood rapier with Wrath II and Voidtouched I, already worn to damage 5.
        ItemStack sword = new ItemStack(FMItems.BLOOD_RAPIER.get());
        sword.enchant(enchantments.getOrThrow(com.jalmerio.forbiddenmagic.common.registry.FMEnchantments.WRATH), 2);
        sword.enchant(enchantments.getOrThrow(com.jalmerio.forbiddenmagic.common.registry.FMEnchantments.VOIDTOUCHED), 1);
        sword.setDamageValue(5);
        user.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // The zombie is created but not added to the level; it only takes the hit.
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
        float health = zombie.getHealth();
        // The player's hit with the rapier, and Wrath II's 2.5 more.
        user.attack(zombie);
        // Read after the attack with the rapier in hand, so the value includes the weapon's attack
        // bonus.
        float hit = (float) user.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        assertEquals(health - hit - 2.5F, zombie.getHealth(), 1.0E-4);
        // Voidtouched mends a point of wear (the hit's included) in ten ticks.
        int worn = sword.getDamageValue();
        launcher.tick(10);
        // Exactly one point is mended over the ten ticks.
        assertEquals(worn - 1, sword.getDamageValue());

        // Consuming: mined cobblestone leaves nothing behind, while the ore beside it drops.
        ItemStack pick = new ItemStack(FMItems.MORPH_PICKAXE.get());
        pick.enchant(enchantments.getOrThrow(com.jalmerio.forbiddenmagic.common.registry.FMEnchantments.CONSUMING), 1);
        user.setItemInHand(InteractionHand.MAIN_HAND, pick);
        BlockPos pos = new BlockPos(7100, 64, 0);
        level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.east(), Blocks.IRON_ORE.defaultBlockState(), Block.UPDATE_ALL);
        // Both blocks are broken with the consuming pickaxe: the cobblestone first, then the iron
        // ore to its east.
        user.gameMode.destroyBlock(pos);
        user.gameMode.destroyBlock(pos.east());
        user.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(level.getBlockState(pos).isAir());
        // drops looks only inside each block's own cell.
        assertTrue(drops(level, pos).isEmpty());
        // The ore's cell must hold exactly one item entity.
        assertEquals(1, drops(level, pos.east()).size());
    }

    private static java.util.List<net.minecraft.world.entity.item.ItemEntity> drops(ServerLevel level, BlockPos pos) {
        // Item entities inside the one-block box at pos, used after a break to see what fell.
        return level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(pos));
    }

    /** Breaks the block as the player with the tool until one drop is the item sought, or gives up. */
    private static boolean breaksInto(ServerPlayer miner, ItemStack tool, BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.item.Item sought) {
        ServerLevel level = miner.serverLevel();
        miner.setItemInHand(InteractionHand.MAIN_HAND, tool);
        boolean found = false;
        // Up to 150 breaks, stopping at the first drop of the sought item. The block is reset each
        // round and every drop is discarded, so the rounds stay separate.
        for (int attempt = 0; attempt < 150 && !found; attempt++) {
            level.setBlock(pos, state, Block.UPDATE_ALL);
            miner.gameMode.destroyBlock(pos);
            for (var drop : drops(level, pos)) {
                found |= drop.getItem().is(sought);
                drop.discard();
            }
        }
        // The shared player's hand is left empty whether or not the item turned up.
        miner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return found;
    }

    private static ItemStack enchanted(ServerPlayer player, net.minecraft.world.item.Item tool,
            net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
        // A fresh stack of the tool, with the enchantment at level 1 looked up in the server's
        // registries.
        ItemStack stack = new ItemStack(tool);
        stack.enchant(player.serverLevel().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getOrThrow(enchantment), 1);
        return stack;
    }

    @Test
    void clusteringTurnsMinedOreIntoNativeClusters() throws ReflectiveOperationException {
        ServerPlayer miner = player();
        // Iron ore mined with a Cluster-enchanted morphing pickaxe must yield a native iron
        // cluster within the 150 tries.
        assertTrue(breaksInto(miner, enchanted(miner, FMItems.MORPH_PICKAXE.get(), com.jalmerio.forbiddenmagic.common.registry.FMEnchantments.CLUSTER),
                new BlockPos(7110, 64, 0), Blocks.IRON_ORE.defaultBlockState(), thaumcraft.common.registry.TCItems.NATIVE_IRON_CLUSTER.get()));
    }

    @Test
    void corruptingTurnsInfusedStoneShardsIntoSinShards() throws ReflectiveOperationException {
        ServerPlayer miner = player();
        // Fire-infused stone broken with Corrupting must give a wrath shard.
        assertTrue(breaksInto(miner, enchanted(miner, FMItems.MORPH_PICKAXE.get(), com.jalmerio.forbiddenmagic.common.registry.FMEnchantments.CORRUPTING),
                new BlockPos(7120, 64, 0), TCBlocks.FIRE_INFUSED_STONE.get().defaultBlockState(), FMItems.WRATH_SHARD.get()));
    }

    @Test
    void theTaintedShovelDigsTaintShardsOutOfTaintedSoil() throws ReflectiveOperationException {
        ServerPlayer miner = player();
        // No enchantment here: the shovel itself must turn tainted soil into taint shards.
        assertTrue(breaksInto(miner, new ItemStack(FMItems.TAINTED_SHOVEL.get()), new BlockPos(7130, 64, 0),
                TCBlocks.TAINTED_SOIL.get().defaultBlockState(), FMItems.TAINT_SHARD.get()));
    }

    @Test
    void impactBreaksTheRingAroundTheMinedBlockFacingThePlayer() throws ReflectiveOperationException {
        ServerPlayer miner = player();
        ServerLevel level = miner.serverLevel();
        BlockPos centre = new BlockPos(7140, 66, 3);
        // A 3 by 3 stone wall in the plane z = 3, centred at (7140, 66, 3).
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, 0), centre.offset(1, 1, 0))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Facing south at the wall.
        miner.moveTo(7140.5, 65, 0.5, 0.0F, 0.0F);
        miner.setItemInHand(InteractionHand.MAIN_HAND, enchanted(miner, FMItems.MORPH_PICKAXE.get(),
                com.jalmerio.forbiddenmagic.common.registry.FMEnchantments.IMPACT));
        // Only the centre is broken; all nine blocks must end up as air, including the ring facing
        // the player.
        miner.gameMode.destroyBlock(centre);
        miner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, 0), centre.offset(1, 1, 0))) {
            // The message names the first block left standing.
            assertTrue(level.getBlockState(pos).isAir(), "broken: " + pos);
        }
    }

    @Test
    void everyBlockOfTheModThatNeedsAToolIsInAToolsMineableTag() throws ReflectiveOperationException {
        // Called only so that the server and its registries are up.
        player();
        var mineable = java.util.List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        // Lists every block id in the mod's namespace whose default state requires the correct
        // tool for drops yet is in none of the four mineable tags. Comparing with an empty list
        // shows the offending ids when the check fails.
        assertEquals(java.util.List.of(), BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(ForbiddenMagic.MODID))
                .filter(id -> BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()
                        && mineable.stream().noneMatch(BuiltInRegistries.BLOCK.get(id).defaultBlockState()::is)).toList());
    }
}
