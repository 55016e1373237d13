/*
 * Runs gameplay checks on a real dedicated server that the launcher starts with the mods loaded,
 * and all of them share one world and one joined player. The first call to player() starts
 * everything, and every later call returns the same player. Each check builds its own small scene
 * of stone or dirt at its own far-off x coordinate, drives the player through the game's own use,
 * attack and destroy calls, and moves time forward with server or launcher ticks. It then asserts
 * on blocks, entities, inventory, vis or effects. Since the state is shared, many checks clear the
 * hands, slots, effects or inventory they touched, and wand casts first wait out cooldowns that
 * earlier casts may have left.
 */
package com.telvatix.taintedmagic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import com.telvatix.taintedmagic.common.block.NightshadeBushBlock;
import com.telvatix.taintedmagic.common.entity.DarkMatterEntity;
import com.telvatix.taintedmagic.common.item.KatanaItem;
import com.telvatix.taintedmagic.common.registry.TMBlocks;
import com.telvatix.taintedmagic.common.registry.TMFocusUpgrades;
import com.telvatix.taintedmagic.common.registry.TMItems;
import com.telvatix.taintedmagic.common.registry.TMResearchRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

/** Tainted Magic's jobs that have no game test, run on a server the launcher starts with the mods loaded. */
class TaintedMagicJobsTest {
    /**
     * The one player that every check uses. It stays null until the first call to player(), and
     * after that it and its world carry over from check to check.
     */
    private static ServerPlayer player;
    /**
     * Kept after startup so that checks and the eat helper can advance the server with tick(n).
     */
    private static Launcher launcher;

    /**
     * Builds the shared server lazily, in a fixed order: the mods are loaded, then the server is
     * started, then a player joins it. The method is synchronized, so two threads calling it at
     * once cannot start two servers, and any caller that comes second gets the player the first
     * one made.
     */
    private static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (player == null) {
            // The launcher's PrintStream wraps a null output stream, so whatever it prints is
            // thrown away.
            launcher = new Launcher(Dist.DEDICATED_SERVER, new PrintStream(OutputStream.nullOutputStream()));
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            player.serverLevel().setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Returns the cached player, which holds whatever earlier checks left in its hands, slots
        // and inventory.
        return player;
    }

    /**
     * Places one dirt block at (x, 64, 4000) and returns its position, and callers put things on
     * .above(). For example, floor(level, 4020) is (4020, 64, 4000), and the sapling goes at
     * (4020, 65, 4000). Each caller passes a different x, so their scenes stay apart.
     */
    private static BlockPos floor(ServerLevel level, int x) {
        BlockPos pos = new BlockPos(x, 64, 4000);
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    @Test
    void aPlayerHoldingUpThePrimalBladePullsACowIntoItsPulse() throws ReflectiveOperationException {
        ServerPlayer player = player();
        ServerLevel level = player.serverLevel();
        // Lays a 9 by 5 stone floor at y 63, from x 4500 to 4508 and from z 3998 to 4002. That is
        // 45 blocks, and it lies under both the player at x 4500.5 and the cow at x 4505.5.
        for (BlockPos pos : BlockPos.betweenClosed(4500, 63, 3998, 4508, 63, 4002)) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        player.teleportTo(4500.5, 64, 4000.5);
        Cow cow = EntityType.COW.create(level);
        // The cow starts five blocks east of the player, which is beyond the two blocks the pulse
        // reaches, so it only gets hurt if the blade draws it in.
        cow.moveTo(4505.5, 64, 4000.5, 0.0F, 0.0F);
        level.addFreshEntity(cow);
        ItemStack blade = new ItemStack(TMItems.PRIMAL_BLADE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, blade);
        // This starts holding up the blade, and the item stays in use over the ticks that follow
        // until releaseUsingItem.
        player.gameMode.useItem(player, level, blade, InteractionHand.MAIN_HAND);
        // Only what comes within two blocks is hurt by the pulse.
        for (int tick = 0; tick < 100 && cow.getHealth() == cow.getMaxHealth(); tick++) {
            // Each call runs one full server tick, and the supplier always reports time left. The
            // loop stops at the first tick where the cow has lost health, or after 100 ticks.
            player.getServer().tickServer(() -> true);
        }
        // The blade is let go, the hand is emptied and the cow is removed before the assertion, so
        // a failure leaves none of them behind for later checks. The cow's health can still be
        // read after discard.
        player.releaseUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        cow.discard();
        assertTrue(cow.getHealth() < cow.getMaxHealth());
    }

    @Test
    void lumosAndDarkMatterFociCastFromAWand() throws ReflectiveOperationException {
        ServerPlayer caster = player();
        ServerLevel level = caster.serverLevel();
        BlockPos floor = floor(level, 4000);
        // The caster stands on the dirt at (4000, 64, 4000) with pitch 90, looking straight down.
        // The cast is expected to put the lumos block at (4000, 65, 4000), the space just above
        // the floor.
        caster.moveTo(floor.getX() + 0.5, floor.getY() + 1, floor.getZ() + 0.5, 0.0F, 90.0F);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // Stores 2500 of every primal aspect, so whatever the focus costs comes out of a full
        // stock.
        for (Aspect aspect : Aspect.primals()) {
            casting.storeVis(wand, aspect, 2500);
        }
        caster.setItemInHand(InteractionHand.MAIN_HAND, wand);

        casting.setFocus(wand, new ItemStack(TMItems.FOCUS_LUMOS.get()));
        // consumesAction is true only when the server accepted the use, which means the focus
        // really cast.
        assertTrue(caster.gameMode.useItem(caster, level, wand, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(level.getBlockState(floor.above()).is(TMBlocks.LUMOS.get()));

        casting.setFocus(wand, new ItemStack(TMItems.FOCUS_DARK_MATTER.get()));
        // The player waits out the second the lumos cast left the wand cooling down.
        while (caster.getCooldowns().isOnCooldown(wand.getItem())) {
            launcher.tick(1);
        }
        assertTrue(caster.gameMode.useItem(caster, level, wand, InteractionHand.MAIN_HAND).consumesAction());
        // The dark matter must already exist right after the cast, somewhere within three blocks
        // of the caster's bounding box.
        assertFalse(level.getEntitiesOfClass(DarkMatterEntity.class, caster.getBoundingBox().inflate(3)).isEmpty());
    }

    @Test
    void aCorrosiveDarkMatterFocusCastFromTheOffHandWithersWhatItHits() throws ReflectiveOperationException {
        ServerPlayer caster = player();
        ServerLevel level = caster.serverLevel();
        // A stone strip at y 63, from x 4299 to 4301 and from z 3999 to 4005. It runs under the
        // caster at z 4000.5 and the zombie at z 4003.5. With yaw 0 the caster faces +z, so the
        // zombie is three blocks straight ahead.
        BlockPos.betweenClosed(4299, 63, 3999, 4301, 63, 4005).forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        caster.moveTo(4300.5, 64, 4000.5, 0.0F, 0.0F);
        var zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(4300.5, 64, 4003.5, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        for (Aspect aspect : Aspect.primals()) {
            casting.storeVis(wand, aspect, 2500);
        }
        ItemStack focus = new ItemStack(TMItems.FOCUS_DARK_MATTER.get());
        // The corrosive upgrade goes onto the focus stack before that stack is put on the wand.
        FocusUpgrade.apply(focus, TMFocusUpgrades.CORROSIVE, 3);
        casting.setFocus(wand, focus);
        // The main hand is emptied so that the wand is held only in the off hand, which is the
        // hand the useItem call below names.
        caster.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        caster.setItemInHand(InteractionHand.OFF_HAND, wand);
        // The player waits out the wand's cooldown from any cast before.
        while (caster.getCooldowns().isOnCooldown(wand.getItem())) {
            launcher.tick(1);
        }
        assertTrue(caster.gameMode.useItem(caster, level, wand, InteractionHand.OFF_HAND).consumesAction());
        // Ten ticks give the dark matter time to travel the three blocks and hit.
        launcher.tick(10);
        // Clean-up runs before the assertion so a failure leaves no zombie or wand behind. The
        // zombie's effects can still be read after discard.
        caster.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        zombie.discard();
        assertTrue(zombie.hasEffect(net.minecraft.world.effect.MobEffects.WITHER));
    }

    @Test
    void inscriptionInfusionWritesTheRuneOnAnyKatana() throws ReflectiveOperationException {
        player();
        // Searches every registered crafting recipe for an infusion whose research key is
        // INSCRIPTIONTHUNDER and whose central input is a voidmetal katana. orElseThrow fails the
        // check if there is none.
        InfusionRecipe thunder = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(InfusionRecipe.class::isInstance).map(InfusionRecipe.class::cast)
                .filter(recipe -> "INSCRIPTIONTHUNDER".equals(recipe.research())
                        && recipe.centralInput().is(TMItems.VOIDMETAL_KATANA.get()))
                .findFirst().orElseThrow();
        ItemStack katana = new ItemStack(TMItems.VOIDMETAL_KATANA.get());
        // Asks the recipe for its output given this particular central stack, the way a real
        // infusion would use the katana on the altar.
        ItemStack inscribed = thunder.output(katana);
        assertTrue(inscribed.is(TMItems.VOIDMETAL_KATANA.get()));
        // The inscribed copy reads 1. The katana that was passed in still reads -1, so computing
        // the output did not write the inscription onto the input stack.
        assertEquals(1, KatanaItem.inscription(inscribed));
        assertEquals(-1, KatanaItem.inscription(katana));
    }

    @Test
    void hollowDaggerTurnsOneGlassPhialIntoBloodPerHit() throws ReflectiveOperationException {
        ServerPlayer attacker = player();
        // Emptying the inventory means the phial counts below start from only what this check
        // adds.
        attacker.getInventory().clearContent();
        ItemStack dagger = new ItemStack(TMItems.HOLLOW_DAGGER.get());
        attacker.setItemInHand(InteractionHand.MAIN_HAND, dagger);
        // Two phials are added. After one hit, one phial should remain and one crimson blood phial
        // should have appeared, so exactly one is turned per hit.
        attacker.getInventory().add(new ItemStack(TCItems.GLASS_PHIAL.get(), 2));
        var target = net.minecraft.world.entity.EntityType.ZOMBIE.create(attacker.serverLevel());
        // The zombie stands one block east at the player's height, inside melee reach, so attack
        // lands without any aiming.
        target.moveTo(attacker.getX() + 1, attacker.getY(), attacker.getZ(), 0.0F, 0.0F);
        attacker.serverLevel().addFreshEntity(target);
        attacker.attack(target);
        target.discard();
        assertEquals(1, attacker.getInventory().countItem(TCItems.GLASS_PHIAL.get()));
        assertEquals(1, attacker.getInventory().countItem(TMItems.CRIMSON_BLOOD_PHIAL.get()));
    }

    @Test
    void warpingFertilizerGrowsAWarpwoodSapling() throws ReflectiveOperationException {
        ServerPlayer grower = player();
        ServerLevel level = grower.serverLevel();
        BlockPos sapling = floor(level, 4020).above();
        level.setBlock(sapling, TMBlocks.WARPWOOD_SAPLING.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack fertilizer = new ItemStack(TMItems.WARPING_FERTILIZER.get(), 2);
        grower.setItemInHand(InteractionHand.MAIN_HAND, fertilizer);
        // Uses the fertilizer on the top face of the sapling, the way a right click on that block
        // would.
        grower.gameMode.useItemOn(grower, level, fertilizer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sapling), Direction.UP, sapling, false));
        // The stack of two drops to one, so a single use spent one fertilizer and grew the sapling
        // straight into a log.
        assertEquals(1, fertilizer.getCount());
        assertTrue(level.getBlockState(sapling).is(TMBlocks.WARPWOOD_LOG.get()));
    }

    @Test
    void aWarpwoodKnotLogBrokenWithAnAxeDropsBalancedShards() throws ReflectiveOperationException {
        ServerPlayer cutter = player();
        ServerLevel level = cutter.serverLevel();
        BlockPos log = floor(level, 4030).above();
        level.setBlock(log, TMBlocks.WARPWOOD_KNOT_LOG.get().defaultBlockState(), Block.UPDATE_ALL);
        cutter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // destroyBlock breaks the block as the player would with the axe and returns whether it
        // was removed. Drops are then looked for within one block of the log's space.
        assertTrue(cutter.gameMode.destroyBlock(log));
        cutter.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(log).inflate(1)).stream()
                .anyMatch(item -> item.getItem().is(TCItems.BALANCED_SHARD.get())));
    }

    @Test
    void everyBlockOfTheModThatNeedsAToolIsInAToolsMineableTag() throws ReflectiveOperationException {
        player();
        var mineable = java.util.List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        // Gathers every block of the mod that needs the correct tool for drops but has none of the
        // four mineable tags. The expected value is an empty list, so a failure prints exactly the
        // blocks that are missing a tag.
        assertEquals(java.util.List.of(), BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(TaintedMagic.MODID))
                .filter(id -> BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()
                        && mineable.stream().noneMatch(BuiltInRegistries.BLOCK.get(id).defaultBlockState()::is)).toList());
    }

    @Test
    void aRipeNightshadeBushGivesBerriesAndStaysOnTheBush() throws ReflectiveOperationException {
        ServerPlayer picker = player();
        ServerLevel level = picker.serverLevel();
        BlockPos bush = floor(level, 4040).above();
        // The bush starts at age 3. Picking it with an empty hand should drop berries and set the
        // age back to 1, leaving the bush in place.
        level.setBlock(bush, TMBlocks.NIGHTSHADE_BUSH.get().defaultBlockState().setValue(NightshadeBushBlock.AGE, 3),
                Block.UPDATE_ALL);
        picker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        picker.gameMode.useItemOn(picker, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(bush), Direction.UP, bush, false));
        assertEquals(1, level.getBlockState(bush).getValue(NightshadeBushBlock.AGE));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(bush).inflate(1)).stream()
                .anyMatch(item -> item.getItem().is(TMItems.NIGHTSHADE_BERRIES.get())));
    }

    @Test
    void researchWarpIsGrantedOnceForResearchLearnedBefore() throws ReflectiveOperationException {
        ServerPlayer learner = player();
        // Makes sure the player already holds this research, so the migration has learned research
        // to grant warp for.
        TCResearchManager.complete(learner, "CREATION", false);
        // As in a save from before the migration existed.
        PlayerProgressData.persistentData(learner).remove("TaintedMagicResearchWarpMigrated");
        int before = TCWarpEvents.getPermanentWarp(learner);
        // The first migration raises permanent warp by 4 over the value before. The second call
        // leaves it where it was, so running it again grants nothing more.
        TMResearchRecipes.migrateResearchWarp(learner);
        int after = TCWarpEvents.getPermanentWarp(learner);
        TMResearchRecipes.migrateResearchWarp(learner);
        assertEquals(before + 4, after);
        assertEquals(after, TCWarpEvents.getPermanentWarp(learner));
    }

    @Test
    void theCreativeTabListsTheModsItems() throws ReflectiveOperationException {
        ServerPlayer viewer = player();
        var tab = com.telvatix.taintedmagic.common.registry.TMCreativeTabs.MAIN.get();
        // The tab's display items are only filled once its contents are built, which needs the
        // registry access taken from the player.
        tab.buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(false, viewer.registryAccess()));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(TMItems.FLYTE_CHARM.get())));
        // The tab must show at least as many stacks as the CREATIVE_ITEMS list has entries.
        assertTrue(tab.getDisplayItems().size() >= TMItems.CREATIVE_ITEMS.size());
    }

    @Test
    void everyModItemGetsAnAspectTag() throws ReflectiveOperationException {
        player();
        for (var item : TMItems.CREATIVE_ITEMS) {
            // Each item's id is passed as the failure message, so a failing run names the item
            // that has no aspect tag.
            assertFalse(ThaumcraftApi.getRegisteredObjectTag(new ItemStack(item.get())).isEmpty(), item.getId().toString());
        }
    }

    @Test
    void eatingMagicFunguarAddsAPrimalToTheResearchPool() throws ReflectiveOperationException {
        ServerPlayer eater = player();
        // Adds up the pool over all primals, so a point added to any one of them raises the total
        // by 1.
        int before = Aspect.primals().stream().mapToInt(aspect -> TCResearchManager.getAspectPool(eater, aspect)).sum();
        eat(eater, new ItemStack(TMItems.MAGIC_FUNGUAR.get()));
        // An empty hand after eating shows that the single stack was eaten.
        assertTrue(eater.getMainHandItem().isEmpty());
        assertEquals(before + 1, Aspect.primals().stream().mapToInt(aspect -> TCResearchManager.getAspectPool(eater, aspect)).sum());
    }

    @Test
    void eatingNightshadeBerriesPoisonsAndBlindsButFeedsNothing() throws ReflectiveOperationException {
        ServerPlayer eater = player();
        // Starts from a known food level of 20, and the check expects the berries to leave it at
        // 20.
        eater.getFoodData().setFoodLevel(20);
        eat(eater, new ItemStack(TMItems.NIGHTSHADE_BERRIES.get()));
        assertTrue(eater.hasEffect(net.minecraft.world.effect.MobEffects.POISON) && eater.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS));
        assertEquals(20, eater.getFoodData().getFoodLevel());
        // Clears the poison and blindness so that later checks on the shared player don't start
        // with them.
        eater.removeAllEffects();
    }

    /** The player holds the food, uses it and keeps eating until it is eaten. */
    private static void eat(ServerPlayer eater, ItemStack food) {
        eater.setItemInHand(InteractionHand.MAIN_HAND, food);
        eater.gameMode.useItem(eater, eater.serverLevel(), food, InteractionHand.MAIN_HAND);
        // The food stays in use over these 40 ticks, and the eating finishes within them.
        launcher.tick(40);
    }

    @Test
    void tossedSkyAndTimeSalisLandAheadAndTurnTheWeatherAndTheDay() throws ReflectiveOperationException {
        ServerPlayer player = player();
        ServerLevel level = player.serverLevel();
        // A 5 by 9 stone pad at y 64, from x 4058 to 4062 and from z 3998 to 4006. The player
        // stands on it at y 65, and there is room ahead for the tossed salis to land.
        for (BlockPos pos : BlockPos.betweenClosed(4058, 64, 3998, 4062, 64, 4006)) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The world has already run for three days.
        level.setDayTime(level.getDayTime() + 3 * 24_000L);
        // Weather and day are recorded first, so the check can expect both to be flipped from
        // whatever they were.
        boolean raining = level.isRaining();
        boolean day = level.isDay();
        player.teleportTo(4060.5, 65, 4000.5);
        // Looking level to the south, he tosses both salis and stays where he is.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        ItemEntity sky = player.drop(new ItemStack(TMItems.SKY_SALIS.get()), true);
        ItemEntity time = player.drop(new ItemStack(TMItems.TIME_SALIS.get()), true);
        // After 30 ticks both items must be resting on the pad more than two blocks south of the
        // player.
        launcher.tick(30);
        assertTrue(sky.onGround() && sky.getZ() - player.getZ() > 2.0 && time.onGround() && time.getZ() - player.getZ() > 2.0);
        // Both items are still there after 99 ticks. At 101 they are gone and have acted, so their
        // effect comes on the 100th or 101st tick after the toss.
        launcher.tick(69);
        assertTrue(!sky.isRemoved() && !time.isRemoved());
        launcher.tick(2);
        assertEquals(!raining, level.isRaining());
        assertEquals(!day, level.isDay());
        // Turning the day must not set the clock back below the three days added earlier.
        assertTrue(level.getDayTime() >= 3 * 24_000L);
        assertTrue(sky.isRemoved() && time.isRemoved());
    }

    @Test
    void theMageMaceFocusAddsDamageToWandHitsForEntropy() throws ReflectiveOperationException {
        ServerPlayer attacker = player();
        // The zombie is never added to the level. attack is applied straight to it, so only its
        // health matters here.
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(attacker.serverLevel());
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        casting.storeVis(wand, Aspect.ENTROPY, 1000);
        casting.setFocus(wand, new ItemStack(TMItems.FOCUS_MAGE_MACE.get()));
        attacker.setItemInHand(InteractionHand.MAIN_HAND, wand);
        float health = zombie.getHealth();
        // A bare wand hits for the player's 1.
        attacker.attack(zombie);
        // The expected loss is 9: the player's 1 plus 8 from the focus. The 1.0E-4 margin allows
        // for float rounding.
        assertEquals(health - 9.0F, zombie.getHealth(), 1.0E-4);
        // Some of the 1000 entropy must have been spent to pay for the extra damage.
        assertTrue(casting.getVis(wand, Aspect.ENTROPY) < 1000);
    }

    @Test
    void theGateKeyBindsASpotAndTakesItsHolderBack() throws ReflectiveOperationException {
        ServerPlayer traveller = player();
        ServerLevel level = traveller.serverLevel();
        BlockPos ground = floor(level, 4080);
        ItemStack key = new ItemStack(TMItems.CELESTIAL_GATE_KEY.get());
        traveller.setItemInHand(InteractionHand.MAIN_HAND, key);
        // Using the key on the top face of the dirt at (4080, 64, 4000) binds that spot to it.
        traveller.gameMode.useItemOn(traveller, level, key, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        // Far off, the traveller holds use with the bound key for its two seconds.
        traveller.teleportTo(4100.5, 80, 4000.5);
        traveller.gameMode.useItem(traveller, level, key, InteractionHand.MAIN_HAND);
        launcher.tick(40);
        traveller.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The traveller must end up in the block just above the bound dirt, at (4080, 65, 4000).
        assertEquals(ground.above(), traveller.blockPosition());
    }

    @Test
    void theLumosRingGivesNightVisionWhileWorn() throws ReflectiveOperationException {
        ServerPlayer wearer = player();
        ItemStack ring = new ItemStack(TMItems.LUMOS_RING.get());
        // Gets the Curios ring slots of the player. Slot 0 of the ring handler is where the ring
        // is worn.
        var rings = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(wearer).orElseThrow().getStacksHandler("ring").orElseThrow().getStacks();
        rings.setStackInSlot(0, ring);
        // One tick is enough to give the effect. The ring is taken off before the assertion, and
        // the effect stays on the player.
        launcher.tick(1);
        rings.setStackInSlot(0, ItemStack.EMPTY);
        assertTrue(wearer.hasEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION));
    }

    /** The player carries only a flyte charm and a wand holding 2500 air to pay for its flight. */
    private static ServerPlayer flyerWithCharmAndWand() throws ReflectiveOperationException {
        ServerPlayer flyer = player();
        // Emptying the inventory first means the charm can only be paid for by this one wand.
        flyer.getInventory().clearContent();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        ((TCFunctionalItems.WandCastingItem) wand.getItem()).storeVis(wand, Aspect.AIR, 2500);
        flyer.getInventory().add(new ItemStack(TMItems.FLYTE_CHARM.get()));
        flyer.getInventory().add(wand);
        return flyer;
    }

    @Test
    void theFlyteCharmGrantsFlightWhileAWandCanPayForIt() throws ReflectiveOperationException {
        ServerPlayer flyer = flyerWithCharmAndWand();
        // Calls the charm's flight update directly instead of waiting for ticks.
        com.telvatix.taintedmagic.common.item.FlyteCharmItem.updateFlight(flyer);
        assertTrue(thaumcraft.api.FlightAbilityManager.hasActiveFlightProvider(flyer));
        // With the charm and wand gone, the same update must take the flight away again.
        flyer.getInventory().clearContent();
        com.telvatix.taintedmagic.common.item.FlyteCharmItem.updateFlight(flyer);
        assertFalse(thaumcraft.api.FlightAbilityManager.hasActiveFlightProvider(flyer));
    }

    /** Under 001's flight rule (its mixin into the charm's update), the charm spends no vis while another provider's flight carries the player. */
    @Test
    void theFlyteCharmLeavesFlightThatAnotherProviderGrantsAlone() throws ReflectiveOperationException {
        ServerPlayer flyer = flyerWithCharmAndWand();
        // A made-up provider id stands for flight that something other than the charm grants.
        net.minecraft.resources.ResourceLocation boots = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("othermod", "boots");
        // The other provider is registered as granting flight, and the player is marked flying.
        // One server tick runs with both in place before they are taken away again.
        thaumcraft.api.FlightAbilityManager.updateFlight(flyer, boots, true);
        flyer.getAbilities().flying = true;

        flyer.getServer().tickServer(() -> true);
        thaumcraft.api.FlightAbilityManager.updateFlight(flyer, boots, false);
        flyer.getAbilities().flying = false;
        // Finds the wand again among the main inventory items, since the inventory holds the stack
        // it carries now.
        ItemStack carried = flyer.getInventory().items.stream().filter(s -> s.getItem() instanceof TCFunctionalItems.WandCastingItem).findFirst().orElseThrow();
        // Air still at 2500 means the tick spent nothing while the other provider kept the player
        // aloft.
        assertEquals(2500, ((TCFunctionalItems.WandCastingItem) carried.getItem()).getVis(carried, Aspect.AIR));
    }

    @Test
    void theSwarmShardAndShockwaveFociActOnTheTargetInSight() throws ReflectiveOperationException {
        ServerPlayer caster = player();
        ServerLevel level = caster.serverLevel();
        caster.moveTo(4200.5, 64, 4000.5, 0.0F, 0.0F);
        // A stone strip at y 63, from x 4199 to 4201 and from z 3999 to 4011. It runs from the
        // caster at z 4000.5 to the zombie at z 4010.5, straight ahead along +z.
        BlockPos.betweenClosed(4199, 63, 3999, 4201, 63, 4011).forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
        // Ten blocks off, the swarm's first bite comes after the shockwave; nearer, four bites can kill the zombie before it.
        zombie.moveTo(4200.5, 64, 4010.5, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        caster.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Spawned entities are looked for within eight blocks of the caster's block.
        AABB around = new AABB(caster.blockPosition()).inflate(8);
        // The foci are cast in this order: swarm, shard, then shockwave. The order matters for the
        // zombie, as the comment on its position explains.
        for (var focus : java.util.List.of(TMItems.FOCUS_TAINT_SWARM, TMItems.FOCUS_VIS_SHARD, TMItems.FOCUS_SHOCKWAVE)) {
            // 2500 of every primal is stored again before each cast, so each focus is cast from a
            // full stock.
            for (Aspect aspect : Aspect.primals()) {
                casting.storeVis(wand, aspect, 2500);
            }
            casting.setFocus(wand, new ItemStack(focus.get()));
            // The player waits out the wand's cooldown from the cast before.
            while (caster.getCooldowns().isOnCooldown(wand.getItem())) {
                launcher.tick(1);
            }
            assertTrue(caster.gameMode.useItem(caster, level, wand, InteractionHand.MAIN_HAND).consumesAction(), focus.getId().toString());
            // Only the swarm and shard foci have an entity to look for. The shockwave is judged by
            // the zombie's movement after the loop.
            if (focus == TMItems.FOCUS_TAINT_SWARM) {
                assertFalse(level.getEntitiesOfClass(thaumcraft.common.entities.TaintSwarmEntity.class, around).isEmpty());
            } else if (focus == TMItems.FOCUS_VIS_SHARD) {
                assertFalse(level.getEntitiesOfClass(com.telvatix.taintedmagic.common.entity.HomingShardEntity.class, around).isEmpty());
            }
        }
        // After all three casts the zombie must be moving in +z, away from the caster, as the
        // shockwave pushed it.
        assertTrue(zombie.getDeltaMovement().z > 0.0);
    }

    @Test
    void wornFortressArmourAndCarriedGogglesMendThemselves() throws ReflectiveOperationException {
        ServerPlayer wearer = player();
        ItemStack helm = new ItemStack(TMItems.VOID_FORTRESS_HELMET.get());
        // Both pieces start with 10 damage. After 20 ticks, one worn and one carried in inventory
        // slot 20, each must be down to 9, so one point was mended.
        helm.setDamageValue(10);
        ItemStack goggles = new ItemStack(TMItems.VOIDMETAL_GOGGLES.get());
        goggles.setDamageValue(10);
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, helm);
        wearer.getInventory().setItem(20, goggles);
        launcher.tick(20);
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
        wearer.getInventory().setItem(20, ItemStack.EMPTY);
        assertEquals(9, helm.getDamageValue());
        assertEquals(9, goggles.getDamageValue());
    }

    @Test
    void voidwalkerBootsGiveSpeedAndJumpAndBreakTheFall() throws ReflectiveOperationException {
        ServerPlayer wearer = player();
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, new ItemStack(TMItems.VOIDWALKER_BOOTS.get()));
        // A fall distance of 10 is set, and one tick with the boots on must clear it to 0 and also
        // give speed and jump.
        wearer.fallDistance = 10.0F;
        launcher.tick(1);
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, ItemStack.EMPTY);
        assertEquals(0.0F, wearer.fallDistance);
        assertTrue(wearer.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        assertTrue(wearer.hasEffect(net.minecraft.world.effect.MobEffects.JUMP));
    }

    @Test
    void theSashTogglesItsSpeedOnSneakUseAndBoostsTheBoots() throws ReflectiveOperationException {
        ServerPlayer wearer = player();
        ItemStack sash = new ItemStack(TMItems.VOIDWALKER_SASH.get());
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, new ItemStack(TMItems.VOIDWALKER_BOOTS.get()));
        // Worn on the belt, it ticks with the player; then it is taken off into the hand.
        var belt = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(wearer).orElseThrow().getStacksHandler("belt").orElseThrow().getStacks();
        belt.setStackInSlot(0, sash);
        launcher.tick(1);
        // With the sash worn on the belt and the boots on, one tick gives speed at amplifier 4.
        assertEquals(4, wearer.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED).getAmplifier());
        belt.setStackInSlot(0, ItemStack.EMPTY);
        // Sneaking while using the sash in the hand toggles its speed, which reads false
        // afterwards. Sneaking is turned off again right after the use.
        wearer.setShiftKeyDown(true);
        wearer.setItemInHand(InteractionHand.MAIN_HAND, sash);
        wearer.gameMode.useItem(wearer, wearer.serverLevel(), sash, InteractionHand.MAIN_HAND);
        wearer.setShiftKeyDown(false);
        assertFalse(com.telvatix.taintedmagic.common.item.VoidwalkerSashItem.speed(sash));
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, ItemStack.EMPTY);
    }

    @Test
    void theDisassemblerChargesFromEntropyInAWandAndCyclesItsModes() throws ReflectiveOperationException {
        ServerPlayer user = player();
        user.getInventory().clearContent();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        ((TCFunctionalItems.WandCastingItem) wand.getItem()).storeVis(wand, Aspect.ENTROPY, 2500);
        ItemStack disassembler = new ItemStack(TMItems.THAUMIC_DISASSEMBLER.get());
        // The wand is in slot 0 and the disassembler in slot 1. Twenty ticks with them in the
        // inventory fill the charge to 100 from the wand's entropy.
        user.getInventory().setItem(0, wand);
        user.getInventory().setItem(1, disassembler);
        launcher.tick(20);
        assertEquals(100, com.telvatix.taintedmagic.common.item.ThaumicDisassemblerItem.charge(disassembler));
        user.setShiftKeyDown(true);
        user.setItemInHand(InteractionHand.MAIN_HAND, disassembler);
        user.gameMode.useItem(user, user.serverLevel(), disassembler, InteractionHand.MAIN_HAND);
        user.setShiftKeyDown(false);
        // One sneak use moves the mode to 1.
        assertEquals(1, com.telvatix.taintedmagic.common.item.ThaumicDisassemblerItem.mode(disassembler));
        user.getInventory().clearContent();
    }

    @Test
    void wornFortressArmourTakesFifteenPercentOffAShockwaveCast() throws ReflectiveOperationException {
        ServerPlayer caster = player();
        caster.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(TMItems.VOID_FORTRESS_HELMET.get()));
        caster.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, new ItemStack(TMItems.VOID_FORTRESS_CHESTPLATE.get()));
        caster.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, new ItemStack(TMItems.VOID_FORTRESS_LEGGINGS.get()));
        // This wand is built with gold caps, which the comment below counts on for the full cost.
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        casting.storeVis(wand, Aspect.AIR, 2500);
        casting.storeVis(wand, Aspect.ENTROPY, 2500);
        casting.setFocus(wand, new ItemStack(TMItems.FOCUS_SHOCKWAVE.get()));
        caster.setItemInHand(InteractionHand.MAIN_HAND, wand);
        try {
            // The other tests' shockwave leaves the wands cooling down.
            caster.getCooldowns().removeCooldown(wand.getItem());
            caster.gameMode.useItem(caster, caster.level(), wand, InteractionHand.MAIN_HAND);
            // Gold caps spend the full cost, the three pieces take 15% off: 85% of 150 air and 100 entropy.
            assertEquals(2500 - 127, casting.getVis(wand, Aspect.AIR));
            assertEquals(2500 - 85, casting.getVis(wand, Aspect.ENTROPY));
        } finally {
            // The finally block clears the three armour slots and the main hand even when an
            // assertion fails, so later checks don't start in fortress armour holding a wand.
            for (var slot : java.util.List.of(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                    net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.MAINHAND)) {
                caster.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Test
    void wornFortressArmourTakesOffPartOfAHit() throws ReflectiveOperationException {
        ServerPlayer wearer = player();
        float[] taken = new float[2];
        // The first pass takes the hit with the chest slot empty, and the second with the fortress
        // chestplate worn, so the two losses can be compared.
        for (int worn = 0; worn < 2; worn++) {
            wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                    worn == 0 ? ItemStack.EMPTY : new ItemStack(TMItems.VOID_FORTRESS_CHESTPLATE.get()));
            // One server tick lets the chest slot change take effect before the hit.
            wearer.getServer().tickServer(() -> true);
            // Resetting invulnerableTime keeps the second pass's hit from being ignored right
            // after the first. Resetting health to max makes both losses measured from the same
            // full health.
            wearer.invulnerableTime = 0;
            wearer.setHealth(wearer.getMaxHealth());
            wearer.hurt(wearer.damageSources().generic(), 10.0F);
            taken[worn] = wearer.getMaxHealth() - wearer.getHealth();
        }
        // The armour value must equal the chestplate's defence alone, since only the chest slot
        // holds anything.
        assertEquals(((net.minecraft.world.item.ArmorItem) TMItems.VOID_FORTRESS_CHESTPLATE.get()).getDefense(), wearer.getArmorValue());
        assertTrue(taken[1] < taken[0]);
        wearer.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, ItemStack.EMPTY);
        wearer.setHealth(wearer.getMaxHealth());
    }
}
