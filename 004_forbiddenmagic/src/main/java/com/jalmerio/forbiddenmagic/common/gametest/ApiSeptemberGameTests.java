/*
 * Game tests check Forbidden Magic's hooks into Thaumcraft and Curios, each in its own "empty"
 * structure. They cover the subjugation collar gaining vis from damage and kills, the tainted
 * shovel clearing flux goo when used from the off hand, and the wrath cage drawing essentia from a
 * jar through a tube and spending it on spawns. Each test builds its own blocks, items and mock
 * players, then checks the resulting state and calls succeed. The cage tests call the tube's and
 * the cage's static serverTick methods in a loop, tube first, so the whole transfer runs inside
 * the test call. Two tests print timing or ray data to stdout.
 */
package com.jalmerio.forbiddenmagic.common.gametest;

import com.jalmerio.forbiddenmagic.common.ForbiddenEvents;
import com.jalmerio.forbiddenmagic.common.blockentity.WrathCageBlockEntity;
import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.common.registry.FMBlocks;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.EssentiaTubeBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blocks.EssentiaTubeBlock;
import thaumcraft.common.blocks.FluxGooBlock;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.vis.TCVisHelper;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Disabling the class-name prefix makes the template name "empty" resolve as written rather than
 * being qualified by this class.
 */
@GameTestHolder("forbiddenmagic")
@PrefixGameTestTemplate(false)
public final class ApiSeptemberGameTests {
    /**
     * Equips the collar in the first Curios necklace slot and kills the player, expecting every
     * primal in the collar to reach its maximum vis.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void painCollarKillReturnsAndFillsAllPrimals(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack collar = new ItemStack(FMItems.SUBJUGATION_COLLAR.get());
        // orElseThrow makes the test fail outright if the player has no Curios inventory or no
        // necklace slot handler.
        CuriosApi.getCuriosInventory(player).orElseThrow()
                .getStacksHandler("necklace").orElseThrow().getStacks().setStackInSlot(0, collar);
        // The timer spans only the kill call, so the printed duration includes whatever death
        // handling charges the collar.
        long start = System.nanoTime();
        player.kill();
        long elapsedNanos = System.nanoTime() - start;
        helper.assertTrue(player.isDeadOrDying(), "/kill did not kill the equipped player");
        for (Aspect aspect : Aspect.primals()) {
            helper.assertTrue(TCVisHelper.getStoredVis(collar, aspect) == TCVisHelper.getAmuletMaxVis(collar),
                    "/kill failed to fill collar primal " + aspect.tag());
        }
        System.out.println("API334 kill+collar duration ns=" + elapsedNanos);
        helper.succeed();
    }

    /**
     * Replays the same damage amounts against a reference model that uses a second RNG with the
     * same seed, 334. For each amount the model adds max(1, round(amount * 3)) single vis points,
     * each to a primal picked by nextInt(6) from this fixed order. Worked: 0.1 gives round(0.3) =
     * 0, raised to 1; 1.0 gives 3; 7.5 gives round(22.5) = 23; 20.0 gives 60; 87 points in all.
     * The collars match only if chargePainCollar makes the same draws in the same order.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public static void painCollarPreservesOrdinaryDamageAndFullStorage(GameTestHelper helper) {
        ItemStack actual = new ItemStack(FMItems.SUBJUGATION_COLLAR.get());
        ItemStack expected = actual.copy();
        RandomSource actualRandom = RandomSource.create(334L);
        RandomSource expectedRandom = RandomSource.create(334L);
        Aspect[] primals = {Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY};
        for (float amount : new float[]{0.1F, 1.0F, 7.5F, 20.0F}) {
            ForbiddenEvents.chargePainCollar(actual, amount, actualRandom);
            // The floor of 1 means any positive damage, however small, adds at least one point.
            int remaining = Math.max(1, Math.round(amount * 3.0F));
            for (int i = 0; i < remaining; i++) {
                TCVisHelper.addRealVis(expected, primals[expectedRandom.nextInt(primals.length)], 1,
                        TCVisHelper.getAmuletMaxVis(expected), true);
            }
        }
        for (Aspect primal : primals) {
            helper.assertTrue(TCVisHelper.getStoredVis(actual, primal) == TCVisHelper.getStoredVis(expected, primal),
                    "Normal damage random allocation changed");
        }
        // Math.round on these products saturates at Integer.MAX_VALUE instead of wrapping.
        // Charging twice checks that a collar already full stays exactly at its maximum and that
        // no total goes past it or turns negative.
        ForbiddenEvents.chargePainCollar(actual, Float.POSITIVE_INFINITY, actualRandom);
        ForbiddenEvents.chargePainCollar(actual, Float.MAX_VALUE, actualRandom);
        for (Aspect primal : primals) {
            helper.assertTrue(TCVisHelper.getStoredVis(actual, primal) == TCVisHelper.getAmuletMaxVis(actual),
                    "Repeated huge damage overflowed full collar");
        }
        helper.succeed();
    }

    /**
     * Puts flux goo one block south of the origin with stone under it. The player stands 2.5
     * blocks north of the origin, facing south with the shovel in the off hand and a sword in the
     * main hand, and uses the shovel without naming a target block.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void purifierAirUseHitsFlowingGooAndDamagesOffhand(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos origin = helper.absolutePos(new BlockPos(8, 5, 8));
        float yaw = 0.0F;
        float pitch = 45.0F;
        // Feet at z - 2.5 and goo centre at z + 1.5 leave 4.0 blocks of horizontal distance to the
        // target.
        player.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() - 2.5D, yaw, pitch);
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        BlockPos goo = origin.south();
        level.setBlock(goo, FluxGooBlock.stateForDensity(3), Block.UPDATE_ALL);
        level.setBlock(goo.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack shovel = new ItemStack(FMItems.TAINTED_SHOVEL.get());
        ItemStack main = new ItemStack(Items.IRON_SWORD);
        player.setItemInHand(InteractionHand.OFF_HAND, shovel);
        player.setItemInHand(InteractionHand.MAIN_HAND, main);
        // Pitch is aimed 0.3 above the goo's base. With eyes 1.62 above the feet, vertical = 1.32,
        // and atan2(1.32, 4.0) is about 18.3 degrees of downward pitch. The earlier 45 degrees is
        // only a starting value.
        double horizontal = (goo.getZ() + 0.5D) - player.getZ();
        double vertical = player.getEyeY() - (goo.getY() + 0.3D);
        player.setXRot((float) Math.toDegrees(Math.atan2(vertical, horizontal)));
        // This clip uses block outlines and any fluid so the print shows what a ray along the view
        // vector hits. It is not asserted.
        var diagnosticHit = level.clip(new net.minecraft.world.level.ClipContext(
                player.getEyePosition(), player.getEyePosition().add(player.getViewVector(1).scale(player.blockInteractionRange())),
                net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.ANY, player));
        System.out.println("API333 ray eye=" + player.getEyePosition() + " look=" + player.getViewVector(1)
                + " hit=" + diagnosticHit.getType() + " pos=" + diagnosticHit.getBlockPos() + " expected=" + goo);
        // Calling Item.use directly takes the air-use path: the shovel must find the goo by its
        // own ray trace, since no hit result is given.
        InteractionResultHolder<ItemStack> result = shovel.getItem().use(level, player, InteractionHand.OFF_HAND);
        System.out.println("API333 result=" + result.getResult() + " remaining=" + level.getBlockState(goo)
                + " yaw=" + player.getYRot() + " pitch=" + player.getXRot());
        helper.assertTrue(result.getResult().consumesAction() && level.getBlockState(goo).isAir(),
                "Air-use did not ray trace/purify flowing goo");
        // Exactly one point of wear must land on the off-hand shovel that was used, and none on
        // the main-hand sword.
        helper.assertTrue(shovel.getDamageValue() == 1 && main.getDamageValue() == 0,
                "Purifier charged durability to the wrong hand");
        // The stone under the goo must survive, so purification clears only the goo block.
        helper.assertTrue(level.getBlockState(goo.below()).is(Blocks.STONE), "Purifier removed clean blocks");
        helper.succeed();
    }

    /**
     * Repeats the jar-tube-cage setup for each of the three modes reached by cycling 0, 1 or 2
     * times. Cages sit at x = 3, 7 and 11 so the setups stay four blocks apart and do not share
     * pipes.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void cagePullsFromJarThroughBottomPipeInEveryMode(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int mode = 0; mode < 3; mode++) {
            BlockPos cagePos = helper.absolutePos(new BlockPos(3 + mode * 4, 5, 5));
            BlockPos tubePos = cagePos.below();
            BlockPos jarPos = tubePos.below();
            level.setBlock(cagePos, FMBlocks.WRATH_CAGE.get().defaultBlockState(), Block.UPDATE_ALL);
            WrathCageBlockEntity cage = (WrathCageBlockEntity) level.getBlockEntity(cagePos);
            cage.setMob(ResourceLocation.withDefaultNamespace("zombie"));
            for (int i = 0; i < mode; i++) cage.cycleMode();
            // The aspect the cage requests on its bottom face is the one the jar is filled with,
            // so each mode is tested with its own fuel.
            Aspect requested = cage.getSuctionType(Direction.DOWN);
            // Before any fuel arrives, the requested aspect must already be listed in the cage's
            // aspects with an amount of 0.
            helper.assertTrue(cage.getAspects().aspects().contains(requested)
                    && cage.getAspects().amount(requested) == 0, "Empty cage demand is absent or reports fabricated fuel");
            level.setBlock(tubePos, TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
            JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(jarPos);
            jar.addToContainer(requested, 4);
            EssentiaTubeBlockEntity tube = (EssentiaTubeBlockEntity) level.getBlockEntity(tubePos);
            // Connection state is refreshed after both neighbours exist; the assertion then
            // requires the tube's upward connection to the cage.
            EssentiaTubeBlock.refreshConnectionState(level, tubePos);
            helper.assertTrue(level.getBlockState(tubePos).getValue(EssentiaTubeBlock.UP_CONNECTED),
                    "Pipe shape does not connect upward to the public API cage");
            // 100 paired ticks should be enough to move all 4 units. The test then requires the
            // jar and tube both empty and the cage holding all 4.
            for (int tick = 0; tick < 100; tick++) {
                thaumcraft.common.blockentities.EssentiaTubeBlockEntity.serverTick(
                        level, tubePos, tube.getBlockState(), tube);
                WrathCageBlockEntity.serverTick(level, cagePos, cage.getBlockState(), cage);
            }
            helper.assertTrue(cage.stored(requested) == 4 && jar.getAmount() == 0
                    && tube.storedEssentiaAmount() == 0, "Jar-pipe-cage transfer failed or lost fuel in mode " + mode);
        }
        helper.succeed();
    }

    /**
     * Imprints the cage with a zombie crystal through the normal item-on-block path, feeds it 5
     * Flesh through a tube, and expects exactly 4 zombies.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void cageConsumesFivePipedFuelForFourActualSpawns(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos cagePos = helper.absolutePos(new BlockPos(8, 6, 8));
        BlockPos tubePos = cagePos.below();
        BlockPos jarPos = tubePos.below();
        level.setBlock(cagePos, FMBlocks.WRATH_CAGE.get().defaultBlockState(), Block.UPDATE_ALL);
        WrathCageBlockEntity cage = (WrathCageBlockEntity) level.getBlockEntity(cagePos);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack crystal = new ItemStack(FMItems.MOB_CRYSTAL.get());
        MobCrystalItem.setMob(crystal, ResourceLocation.withDefaultNamespace("zombie"));
        player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        // The hit is on the top face at the block centre. Afterwards the crystal stack must be
        // empty and the cage must report a mob.
        cage.getBlockState().useItemOn(crystal, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(cagePos.getCenter(), net.minecraft.core.Direction.UP, cagePos, false));
        helper.assertTrue(crystal.isEmpty() && cage.mob() != null, "Crystal item interaction failed to imprint cage");
        level.setBlock(tubePos, TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(jarPos);
        jar.addToContainer(Aspect.FLESH, 5);
        EssentiaTubeBlockEntity tube = (EssentiaTubeBlockEntity) level.getBlockEntity(tubePos);
        // Unlike the previous test, the tube's connections are not refreshed here, and 1000 ticks
        // are allowed for the fuel to move and the spawns to happen.
        for (int tick = 0; tick < 1000; tick++) {
            thaumcraft.common.blockentities.EssentiaTubeBlockEntity.serverTick(
                    level, tubePos, tube.getBlockState(), tube);
            WrathCageBlockEntity.serverTick(level, cagePos, cage.getBlockState(), cage);
        }
        // Zombies are counted in a box reaching 8 blocks out horizontally and 4 vertically around
        // the cage. All 5 Flesh must be gone from both the jar and the cage.
        List<Zombie> spawned = level.getEntitiesOfClass(Zombie.class, new AABB(cagePos).inflate(8.0D, 4.0D, 8.0D));
        helper.assertTrue(spawned.size() == 4 && jar.getAmount() == 0 && cage.stored(Aspect.FLESH) == 0,
                "Five piped fuel did not create exactly four zombies: " + spawned.size());
        // The spawned zombies are removed so they do not remain in the level after the test.
        spawned.forEach(Entity::discard);
        helper.succeed();
    }
}
