/*
 * Tests the mod's worn robes and helmets and its infused potions on the test player. Each test
 * either equips a piece or drinks a potion through the drink helper, which uses the item and ticks
 * the server for the potion's drink duration. The test then ticks or acts once and checks the
 * effect on the player or on the blocks around him. Several tests compare the same player with and
 * without the piece, and the finally blocks empty slots, remove effects and clear blocks for the
 * tests that follow.
 */
package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForgeMod;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.registry.TTMobEffects;

/** Worn and drunk things: Kami robes and infused potions. Positions around x = 9600. */
class ArmorAndPotionJobsTest {
    /** The player takes the potion in hand and holds use until it is drunk. */
    private static void drink(ServerPlayer player, Item potion) throws ReflectiveOperationException {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(potion));
        // useItem starts drinking, and the potion takes effect only once the use has run for its
        // full duration.
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Ticking exactly the drink duration lets the use finish, so the effect is in place when
        // this returns.
        TTLaunch.launcher().tick(InfusedPotionItem.DRINK_DURATION_TICKS);
        // Whatever the drink left in the hand is cleared so later actions start with an empty
        // hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void theStratosphereRobesGrantFlightUntilTheyAreSwitchedOff() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack robes = new ItemStack(TTItems.ROBES_STRATOSPHERE.get());
        player.setItemSlot(EquipmentSlot.CHEST, robes);
        try {
            // One tick lets the worn chest piece apply its attributes before they are read.
            TTLaunch.launcher().tick(1);
            assertTrue(player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT).getValue() > 0);

            // A sneaking use of the piece in hand switches it off; worn again, it gives no flight.
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            // The same stack object moves to the hand, so switching it off changes the very stack
            // that is worn again below.
            player.setItemInHand(InteractionHand.MAIN_HAND, robes);
            player.setShiftKeyDown(true);
            player.gameMode.useItem(player, player.level(), robes, InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setItemSlot(EquipmentSlot.CHEST, robes);
            TTLaunch.launcher().tick(1);
            // After another tick with the switched-off robes worn, the flight attribute is zero or
            // below.
            assertFalse(player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT).getValue() > 0);
        } finally {
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            // Sneaking is released again in case an assertion failed between the press and its
            // release.
            player.setShiftKeyDown(false);
        }
    }

    @Test
    void aTerraInfusedPlayersHitRaisesAForcefieldWallBetweenHimAndTheTarget() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        player.teleportTo(9600.5, 64, 0.5);
        // The player at 9600.5 and the zombie at 9604.5 put the midpoint at block x 9602.
        TTLaunch.floor(level, player.blockPosition(), 1);
        drink(player, TTItems.INFUSED_POTION_TERRA.get());
        assertTrue(player.hasEffect(TTMobEffects.TERRA_INFUSED));
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(9604.5, 64, 0.5);
        level.addFreshEntity(zombie);

        player.attack(zombie);

        // The wall stands midway, across the line from player to target, from the player's feet up.
        assertTrue(level.getBlockState(new BlockPos(9602, 64, 0)).is(TTBlocks.FORCEFIELD.get()));
        // The second block, two across in z and four above the feet, shows that the wall spans
        // sideways and upward rather than filling one block.
        assertTrue(level.getBlockState(new BlockPos(9602, 68, 2)).is(TTBlocks.FORCEFIELD.get()));
        zombie.discard();
        // The effect is removed by hand, since it would otherwise last into later tests.
        player.removeEffect(TTMobEffects.TERRA_INFUSED);
    }

    @Test
    void anAquaInfusedPlayerTurnsTheLavaAroundHimToObsidian() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        player.teleportTo(9610.5, 64, 0.5);
        TTLaunch.floor(level, player.blockPosition(), 1);
        BlockPos lava = new BlockPos(9611, 64, 0);
        // The lava sits one block along x from the player's block, at the same height.
        level.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        drink(player, TTItems.INFUSED_POTION_AQUA.get());
        try {
            TTLaunch.launcher().tick(1);

            // A single tick of the aqua effect turns that adjacent lava to obsidian.
            assertTrue(level.getBlockState(lava).is(Blocks.OBSIDIAN));
        } finally {
            player.removeEffect(TTMobEffects.AQUA_INFUSED);
        }
    }

    @Test
    void theAbyssalDepthsCowlKeepsItsWearerBreathingInLava() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        player.teleportTo(9620.5, 64, 0.5);
        TTLaunch.floor(level, player.blockPosition(), 0);
        level.setBlock(player.blockPosition(), Blocks.LAVA.defaultBlockState(), 3);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(TTItems.COWL_ABYSSAL_DEPTHS.get()));
        // Air is set far below the maximum, so a full refill after one tick shows the cowl at
        // work.
        player.setAirSupply(10);
        try {
            TTLaunch.launcher().tick(1);

            assertTrue(player.getAirSupply() == player.getMaxAirSupply());
            assertTrue(player.hasEffect(MobEffects.BLINDNESS));
        } finally {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            player.removeEffect(MobEffects.BLINDNESS);
            // The lava is cleared and the fire put out so the player does not burn during later
            // tests.
            level.setBlock(player.blockPosition(), Blocks.AIR.defaultBlockState(), 3);
            player.clearFire();
        }
    }

    @Test
    void theRevealingHelmetMakesAWandsCastsCheaper() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // The cost of 100 air is taken first with no helmet, for the same wand and player, as the
        // baseline.
        int bare = wandItem.adjustedVisCost(wand, player, Aspect.AIR, 100, true);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(TTItems.REVEALING_HELMET.get()));
        try {
            // Only the helmet changes between the two calls, so the lower cost comes from it.
            assertTrue(wandItem.adjustedVisCost(wand, player, Aspect.AIR, 100, true) < bare);
        } finally {
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }

    @Test
    void aWornIchorclothRobeTakesOffPartOfAHit() throws Exception {
        ServerPlayer player = TTLaunch.player();
        // Index 0 holds the damage taken bare and index 1 the damage taken with the robe worn.
        float[] taken = new float[2];
        try {
            for (int worn = 0; worn < 2; worn++) {
                player.setItemSlot(EquipmentSlot.CHEST, worn == 0 ? ItemStack.EMPTY : new ItemStack(TTItems.ICHORCLOTH_ROBE.get()));
                // A tick lets the newly worn piece apply its armour before the hit.
                TTLaunch.launcher().tick(1);
                // Clearing the invulnerability window left by the first round's hit lets the
                // second hit deal its full damage.
                player.invulnerableTime = 0;
                // Each round starts at full health, so the damage taken is the maximum minus the
                // health left.
                player.setHealth(player.getMaxHealth());
                player.hurt(player.damageSources().generic(), 10.0F);
                taken[worn] = player.getMaxHealth() - player.getHealth();
            }
            // The robe is still worn after the loop, so the armour value read here is the robe's.
            assertTrue(player.getArmorValue() > 0);
            assertTrue(taken[1] < taken[0]);
        } finally {
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            player.setHealth(player.getMaxHealth());
        }
    }
}
