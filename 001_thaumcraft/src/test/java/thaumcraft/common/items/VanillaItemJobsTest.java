/*
 * Puts vanilla and mod items through real server play: eating, picking up, trading with a focus,
 * tilling, and crucible crafting from dropped items. Most tests join their own named player
 * through TCLaunch.launcher(), move them to a spot far out on the x axis, and lay stone under
 * their feet with floor() so they do not fall. Item use that takes time, such as eating, is
 * started with gameMode.useItem and finished by running server ticks with launcher().tick before
 * the results are checked. The crucible test relies on call order: heat the crucible, register the
 * name tag's aspects, then drop items while the player does or does not know the research.
 */
package thaumcraft.common.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

/** The game's own items at work in 001's jobs: eaten food, vanilla blocks as block items, a player's dropped items. */
class VanillaItemJobsTest {
    @Test
    void eatingRottenFleshFeedsAndEasesUnnaturalHunger() throws ReflectiveOperationException {
        // A fresh player, so the shared tester's food, effects and inventory do not matter here.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("eater");
        // Away from the spawn, where a drop an earlier test left would be his once he touches it.
        player.teleportTo(9940.5, 64, 0.5);
        TCLaunch.floor(player.serverLevel(), player.blockPosition(), 1);
        // Unnatural hunger for 5000 ticks at amplifier 1, so easing it can be seen as a drop to 0.
        player.addEffect(new MobEffectInstance(TCMobEffects.UNNATURAL_HUNGER, 5000, 1));
        // A food level of 10 leaves room for the flesh to raise it.
        player.getFoodData().setFoodLevel(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ROTTEN_FLESH, 2));
        // useItem only starts eating; the 40 ticks that follow let the eating finish.
        player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        TCLaunch.launcher().tick(40);
        // Eating one of the two flesh leaves one in the hand.
        assertEquals(1, player.getMainHandItem().getCount());
        // One rotten flesh adds 4 food: 10 + 4 = 14.
        assertEquals(14, player.getFoodData().getFoodLevel());
        // The effect stays on but drops one level, from 1 to 0.
        assertEquals(0, player.getEffect(TCMobEffects.UNNATURAL_HUNGER).getAmplifier());
    }

    @Test
    void eatingAZombieBrainWarpsTheEaterAndEasesUnnaturalHunger() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("brain eater");
        player.teleportTo(9950.5, 64, 0.5);
        TCLaunch.floor(player.serverLevel(), player.blockPosition(), 1);
        player.addEffect(new MobEffectInstance(TCMobEffects.UNNATURAL_HUNGER, 5000, 1));
        player.getFoodData().setFoodLevel(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.ZOMBIE_BRAIN.get()));
        player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        TCLaunch.launcher().tick(40);
        // A stack of one brain is used up, leaving the hand empty.
        assertTrue(player.getMainHandItem().isEmpty());
        // Any warp above 0 counts; the exact amount is not checked.
        assertTrue(TCWarpEvents.getTotalWarp(player) > 0);
        assertEquals(0, player.getEffect(TCMobEffects.UNNATURAL_HUNGER).getAmplifier());
    }

    @Test
    void anAppleAndAnExperienceOrbAtThePlayersFeetEndUpHis() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("gatherer");
        ServerLevel level = player.serverLevel();
        player.teleportTo(9930.5, 64, 0.5);
        TCLaunch.floor(level, player.blockPosition(), 1);
        // The apple and the 5-point orb are spawned at the player's own position, so one tick is
        // enough for pickup.
        ItemEntity apple = new ItemEntity(level, player.getX(), player.getY(), player.getZ(), new ItemStack(Items.APPLE));
        level.addFreshEntity(apple);
        level.addFreshEntity(new ExperienceOrb(level, player.getX(), player.getY(), player.getZ(), 5));
        TCLaunch.launcher().tick(1);
        assertTrue(apple.isRemoved());
        assertEquals(1, player.getInventory().countItem(Items.APPLE));
        // The fresh player starts with no experience, so the orb's 5 points give exactly 5.
        assertEquals(5, player.totalExperience);
    }

    @Test
    void theEqualTradeFocusSwapsALookedAtBlockForTheVanillaBlockItPicked() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("trader");
        ServerLevel level = player.serverLevel();
        BlockPos picked = new BlockPos(9900, 64, 0);
        // The traded block sits three blocks east of the picked one, so the two looks hit
        // different blocks.
        BlockPos traded = picked.east(3);
        level.setBlock(picked, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(traded, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // 2500 centivis in every primal gives the focus vis to spend.
        for (Aspect aspect : Aspect.primals()) {
            casting.storeVis(wand, aspect, 2500);
        }
        casting.setFocus(wand, new ItemStack(TCItems.FOCUS_TRADE.get()));
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Hotbar slot 8 holds two cobblestone, the stock the trade takes from; one trade leaves
        // one.
        player.getInventory().setItem(8, new ItemStack(Items.COBBLESTONE, 2));

        // Sneaking, the focus remembers the block looked at; then it trades the next one for it.
        player.moveTo(picked.getX() + 0.5, picked.getY() + 1, picked.getZ() + 0.5, 0.0F, 90.0F);
        player.setShiftKeyDown(true);
        // A sneaking use marks the looked-at cobblestone as the block to trade in.
        player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        TCLaunch.launcher().tick(10);
        player.moveTo(traded.getX() + 0.5, traded.getY() + 1, traded.getZ() + 0.5, 0.0F, 90.0F);
        // Uses the stack now in the main hand, the one that carries the pick from the sneaking
        // use.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(level.getBlockState(traded).is(Blocks.COBBLESTONE));
        assertEquals(1, player.getInventory().getItem(8).getCount());
    }

    @Test
    void aThaumiumHoeTillsGrassIntoFarmland() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("farmer");
        ServerLevel level = player.serverLevel();
        BlockPos ground = new BlockPos(9910, 64, 0);
        level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack hoe = new ItemStack(TCItems.THAUMIUM_HOE.get());
        // Clicks the top face of the grass, as tilling needs.
        TCLaunch.use(player, ground, hoe);
        assertTrue(level.getBlockState(ground).is(Blocks.FARMLAND));
        // One till costs one point of durability.
        assertEquals(1, hoe.getDamageValue());
    }

    @Test
    void aDroppedHayBlockMakesGolemStrawInTheCrucibleOnlyForAThrowerWhoKnowsTheRecipe() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(9920, 64, 0);
        // Lava under the crucible heats it.
        level.setBlock(pos.below(), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        CrucibleBlockEntity crucible = (CrucibleBlockEntity) level.getBlockEntity(pos);
        crucible.fillWater(CrucibleBlockEntity.MAX_WATER);
        // After a full fill of water, the test runs BOILING_HEAT + 5 ticks as enough for the
        // crucible to boil before anything is dropped.
        TCLaunch.launcher().tick(CrucibleBlockEntity.BOILING_HEAT + 5);
        // Gives name tags 4 each of man, motion and soul, so one dropped in the crucible adds
        // those aspects.
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.NAME_TAG),
                new AspectList().add(Aspect.MAN, 4).add(Aspect.MOTION, 4).add(Aspect.SOUL, 4));
        ServerPlayer alchemist = TCLaunch.launcher().joinPlayer("alchemist");
        // Standing so that what the player drops appears in the crucible's mouth.
        alchemist.teleportTo(pos.getX() + 0.5, pos.getY() + 1.1 - alchemist.getEyeHeight(), pos.getZ() + 0.5);
        AABB around = new AABB(pos).inflate(2);

        // drop with true records the player as the item's thrower, which lets the crucible tell
        // whose research applies.
        alchemist.drop(new ItemStack(Items.NAME_TAG), true);
        TCLaunch.launcher().tick(1);
        alchemist.drop(new ItemStack(Items.HAY_BLOCK), true);
        TCLaunch.launcher().tick(1);
        // Without the research no straw appears near the crucible and none reaches the inventory.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, around, item -> item.getItem().is(TCItems.GOLEM_STRAW.get())).isEmpty());
        assertEquals(0, alchemist.getInventory().countItem(TCItems.GOLEM_STRAW.get()));

        TCResearchManager.complete(alchemist, "GOLEMSTRAW", false);
        // The same two drops are repeated now that the thrower knows the research.
        alchemist.drop(new ItemStack(Items.NAME_TAG), true);
        TCLaunch.launcher().tick(1);
        alchemist.drop(new ItemStack(Items.HAY_BLOCK), true);
        TCLaunch.launcher().tick(1);
        // The straw rises out of the crucible's mouth where he stands, so he picks it up.
        assertEquals(1, alchemist.getInventory().countItem(TCItems.GOLEM_STRAW.get()));
        // Every item around is discarded and the alchemist is moved 8 blocks up, so neither
        // affects later tests.
        level.getEntitiesOfClass(ItemEntity.class, around, item -> true).forEach(ItemEntity::discard);
        alchemist.teleportTo(pos.getX() + 0.5, pos.getY() + 8, pos.getZ() + 0.5);
    }
}
