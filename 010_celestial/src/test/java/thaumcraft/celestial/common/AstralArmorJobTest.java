/*
 * Exercises the astral armour set and the astral blade on the live server through the paths input
 * takes. Equipment is set in slots, payloads are handled by NetworkRegistry with a context that
 * runs their work at once, and gameMode use calls and attacks stand for clicks. The server is then
 * ticked, and health, effects, poses and positions are checked. Some tests join a player of their
 * own and remove it in finally, while others use the shared tester and teleport it back to the
 * origin. Each test uses its own x coordinate and discards its creatures in finally. The minion
 * helper places AI-less dimmer skeletons, and two tests create skeletons with AI directly.
 */
package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.item.AstralBladeSkills;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialNetwork;

class AstralArmorJobTest {

    /**
     * The armour check comes first, then the damage check, then the field started by payload, and
     * finally the position check after 20 ticks.
     */
    @Test
    void theFullAstralSetTurnsDamageAsideAndItsPressureFieldPinsNearbyCreatures() throws Exception {
        // This test uses the shared tester, so its equipment and effects are stripped in finally
        // before the next test.
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8700.5, 64, 0.5);
        // Stone at y 63 from x -8703 to -8687 and z -8 to 8 holds both the player and the minion
        // 10 blocks east of it.
        CelestialLaunch.floor(level, new BlockPos(-8695, 64, 0), 8);
        CelestialMinionEntity minion = CelestialEntities.DECEPTOR_MINION.get().create(level);
        minion.setPos(-8690.5, 64, 0.5);
        level.addFreshEntity(minion);
        // Given a target, the minion would walk toward the player, and the later position check
        // tests that the field stops it.
        minion.setTarget(player);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CelestialItems.ASTRAL_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CelestialItems.ASTRAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(CelestialItems.ASTRAL_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CelestialItems.ASTRAL_BOOTS.get()));
        try {
            // Worn, each piece gives its armour.
            CelestialLaunch.launcher().tick(1);
            int defense = 0;
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                defense += ((net.minecraft.world.item.ArmorItem) player.getItemBySlot(slot).getItem()).getDefense();
            }
            // The expected value is the summed piece defense capped at 30: pieces summing to 34
            // would read 30.
            assertEquals(Math.min(defense, 30), player.getArmorValue(), "armour stops at the game's cap of 30");
            assertTrue(defense > 0);
            float health = player.getHealth();
            // A 10-point generic hit must leave health unchanged while the full set is worn.
            player.hurt(level.damageSources().generic(), 10.0F);
            assertEquals(health, player.getHealth());

            // The R key sends this payload; the field then holds creatures within 40 blocks.
            NetworkRegistry.handle(new CelestialNetwork.ActivateAstralPressurePayload(), CelestialLaunch.from(player));
            CelestialLaunch.launcher().tick(1);
            // One tick after the payload, the creature held by the field is in the SWIMMING pose.
            assertEquals(Pose.SWIMMING, minion.getPose());
            // Its motion and its hunt are taken every tick, so it gains no ground on the player (free, it walks some blocks).
            net.minecraft.world.phys.Vec3 pinned = minion.position();
            CelestialLaunch.launcher().tick(20);
            // A squared distance under 4 means the creature moved less than 2 blocks in those 20
            // ticks.
            assertTrue(minion.position().distanceToSqr(pinned) < 4.0);
        } finally {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                player.setItemSlot(slot, ItemStack.EMPTY);
            }
            minion.discard();
            // The set's effects outlast it by up to two seconds.
            player.removeAllEffects();
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void theFullAstralSetLetsItsWearerFlyWeakensCreaturesAroundAndJarsAnAuraNodeItsWearerRightClicks() throws Exception {
        // The player is joined for this test alone and removed by leavePlayer, so the flight
        // attribute and effects granted here go with it.
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("astronaut");
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-10300.5, 64, 0.5);
        // The skeleton stands 6 blocks south of the player, within reach of the weakening aura.
        CelestialMinionEntity minion = minion(level, -10300.5, 6.5);
        BlockPos node = new BlockPos(-10302, 64, 0);
        level.setBlock(node, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CelestialItems.ASTRAL_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CelestialItems.ASTRAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(CelestialItems.ASTRAL_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CelestialItems.ASTRAL_BOOTS.get()));
        try {
            // Ten ticks let the set apply its attribute and its aura before the checks.
            CelestialLaunch.launcher().tick(10);
            // NeoForge lets a player whose creative-flight attribute is above zero fly.
            assertTrue(player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) > 0.0);
            // Amplifier 4 is Weakness V.
            assertEquals(4, minion.getEffect(MobEffects.WEAKNESS).getAmplifier());
            // The node is right-clicked with an empty hand, so the set and not a held item is what
            // jars the node.
            player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(node), Direction.UP, node, false));
            assertTrue(level.getBlockState(node).is(TCBlocks.NODE_IN_A_JAR.get()));
        } finally {
            level.removeBlock(node, false);
            minion.discard();
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    /**
     * Fury is started by payload with the blade in hand; a 6-point hit then does nothing, and
     * within 55 ticks the slam must hurt or kill the skeleton 5 blocks east.
     */
    @Test
    void windboundFurySentFromTheKeyShieldsTheBladeBearerAndSlamsCreaturesNearby() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8800.5, 64, 0.5);
        CelestialLaunch.floor(level, player.blockPosition(), 6);
        // This skeleton keeps its AI, unlike the helper's, and has no target.
        CelestialMinionEntity minion = CelestialEntities.DIMMER_SKELETON.get().create(level);
        minion.setPos(-8795.5, 64, 0.5);
        level.addFreshEntity(minion);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CelestialItems.ASTRAL_BLADE.get()));
        try {
            float minionHealth = minion.getHealth();
            NetworkRegistry.handle(new CelestialNetwork.AstralBladeSkillPayload(AstralBladeSkills.WINDBOUND_FURY), CelestialLaunch.from(player));
            assertTrue(AstralBladeSkills.isFuryActive(player));
            float health = player.getHealth();
            player.hurt(level.damageSources().generic(), 6.0F);
            assertEquals(health, player.getHealth());
            CelestialLaunch.launcher().tick(55);
            // A killed skeleton also counts as slammed.
            assertTrue(!minion.isAlive() || minion.getHealth() < minionHealth);
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            minion.discard();
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    /**
     * At yaw 0 the player faces +z, so first stands 1.5 blocks ahead and behind 4 blocks ahead on
     * the same line. The first two hits, 11 ticks apart, leave behind untouched, and only the
     * third hit's sweep reaches it.
     */
    @Test
    void threeBladeHitsInARowEndInASweepThatAlsoStrikesTheCreatureBehind() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("swordsman");
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-10000.5, 64, 0.5);
        CelestialLaunch.floor(level, player.blockPosition(), 5);
        // Pitch 0 keeps the swing level.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        CelestialMinionEntity first = minion(level, -10000.5, 2.0);
        CelestialMinionEntity behind = minion(level, -10000.5, 4.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CelestialItems.ASTRAL_BLADE.get()));
        try {
            float health = behind.getHealth();
            player.attack(first);
            CelestialLaunch.launcher().tick(11);
            player.attack(first);
            CelestialLaunch.launcher().tick(11);
            assertEquals(health, behind.getHealth());
            player.attack(first);
            assertTrue(behind.getHealth() < health);
        } finally {
            first.discard();
            behind.discard();
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    /**
     * The test runs in order: a crouched use fires the beam south, a standing use faces west and
     * dashes, and a use just after a jump vaults.
     */
    @Test
    void theBladesSecondaryDashesOnTheGroundVaultsInTheAirAndWhenCrouchingFiresABeamThatLeavesATornado() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("windwalker");
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-10100.5, 64, 0.5);
        CelestialLaunch.floor(level, player.blockPosition(), 16);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        ItemStack blade = new ItemStack(CelestialItems.ASTRAL_BLADE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, blade);
        // The dash target stands 5 blocks west at the player's z.
        CelestialMinionEntity dashed = minion(level, -10105.5, 0.5);
        CelestialMinionEntity beamed = minion(level, -10100.5, 8.5);
        // Behind the wall that ends the beam, out of the beam itself.
        CelestialMinionEntity caught = minion(level, -10099.5, 16.0);
        // The wall sits at eye height in the player's column, 12 blocks south, between beamed at z
        // 8.5 and caught at z 16.
        BlockPos wall = new BlockPos(-10101, 65, 12);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        try {
            // One tick lets the new player settle onto the floor before crouching.
            CelestialLaunch.launcher().tick(1);
            player.setShiftKeyDown(true);
            float health = beamed.getHealth();
            float caughtHealth = caught.getHealth();
            player.gameMode.useItem(player, level, blade, InteractionHand.MAIN_HAND);
            assertTrue(beamed.getHealth() < health);
            // Amplifier 1 is Slowness II on the creature the beam hit.
            assertEquals(1, beamed.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            // Right after the beam, the creature behind the wall is still at full health.
            assertEquals(caughtHealth, caught.getHealth());
            // The tornado strikes what it holds once a second.
            CelestialLaunch.launcher().tick(25);
            // Within 25 ticks the tornado has struck caught at least once.
            assertTrue(caught.getHealth() < caughtHealth);

            // Standing, the player dashes west into the creature five blocks away and bounces off it.
            player.setShiftKeyDown(false);
            // Yaw 90 faces -x, toward the dash target.
            player.setYRot(90.0F);
            health = dashed.getHealth();
            player.gameMode.useItem(player, level, blade, InteractionHand.MAIN_HAND);
            CelestialLaunch.launcher().tick(3);
            assertTrue(dashed.getHealth() < health);
            // The dash also knocks the creature upward.
            assertTrue(dashed.getDeltaMovement().y > 0.0);

            // Back on the ground, a jump and a use in the air vault the player high up.
            for (int tick = 0; tick < 60 && !player.onGround(); tick++) {
                CelestialLaunch.launcher().tick(1);
            }
            // After waiting up to 60 ticks to land, one tick of jumping lifts the player off the
            // ground so that the next use counts as in the air.
            player.setJumping(true);
            CelestialLaunch.launcher().tick(1);
            player.setJumping(false);
            double y = player.getY();
            player.gameMode.useItem(player, level, blade, InteractionHand.MAIN_HAND);
            CelestialLaunch.launcher().tick(5);
            // More than 3 blocks of climb in 5 ticks, together with Slow Falling II (amplifier 1),
            // shows the vault.
            assertTrue(player.getY() > y + 3.0);
            assertEquals(1, player.getEffect(MobEffects.SLOW_FALLING).getAmplifier());
        } finally {
            player.setShiftKeyDown(false);
            level.removeBlock(wall, false);
            dashed.discard();
            beamed.discard();
            caught.discard();
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    /**
     * The creature stands 4 blocks south; the start payload begins charging, and the release
     * payload must deal the charged blast at once.
     */
    @Test
    void theTorrentKeyChargesWhileHeldAndItsReleaseBlastsTheCreaturesAround() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("tempest");
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-10200.5, 64, 0.5);
        CelestialLaunch.floor(level, player.blockPosition(), 5);
        CelestialMinionEntity minion = minion(level, -10200.5, 4.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CelestialItems.ASTRAL_BLADE.get()));
        try {
            float health = minion.getHealth();
            NetworkRegistry.handle(new CelestialNetwork.AstralBladeSkillPayload(AstralBladeSkills.TORRENT_START), CelestialLaunch.from(player));
            CelestialLaunch.launcher().tick(30);
            float charged = minion.getHealth();
            // Even before release, the 30 ticks of charging have already hurt the creature.
            assertTrue(charged < health);
            // Thirty ticks of charge give 30 / 15 = 2 extra, so the release takes 12 + 2 = 14,
            // checked to within 0.1 of the health measured just before.
            NetworkRegistry.handle(new CelestialNetwork.AstralBladeSkillPayload(AstralBladeSkills.TORRENT_RELEASE), CelestialLaunch.from(player));
            // 12 damage plus one per 15 ticks of charge.
            assertEquals(charged - 14.0F, minion.getHealth(), 0.1F);
        } finally {
            minion.discard();
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    private static CelestialMinionEntity minion(ServerLevel level, double x, double z) {
        // Dimmer skeletons have 50 health, enough to outlast every skill here.
        CelestialMinionEntity minion = CelestialEntities.DIMMER_SKELETON.get().create(level);
        minion.setPos(x, 64, z);
        // Without AI, so they stand where they are put and never knock the player about.
        minion.setNoAi(true);
        // No AI is set before the creature is added, so it never runs an AI tick.
        level.addFreshEntity(minion);
        return minion;
    }
}
