/*
 * Each test sets up blocks or entities directly, advances the launcher's server by a fixed number
 * of ticks, then reads block entities, persistent player data or held items. The effects checked
 * therefore happen in the server's tick and event handling, not in calls the test makes. Tests
 * work at separate far-apart coordinates, and the four that need a player each join a named player
 * of their own. Blocks, mobs and player data from one test thus stay apart from another's.
 */
package thaumcraft.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.entities.CrimsonHierophantEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

/** World-state jobs on the launcher's server: node protection, the crimson awakening, the allay assistant, the oculus, no flight in the outer lands. */
class WorldStateJobsTest {
    @Test
    void aNodeWashedAwayByWaterComesBackButOneReplacedByStoneIsForgotten() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(-7400, 70, -7400);
        level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(1);
        // The node's id is read after one tick and is the value the next check compares against.
        String id = ((AuraNodeBlockEntity) level.getBlockEntity(pos)).getNodeId();

        // When water replaces the node, within 40 ticks a node is back in place carrying the same
        // id.
        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(40);
        assertEquals(id, ((AuraNodeBlockEntity) level.getBlockEntity(pos)).getNodeId());

        // Stone in the node's place ends it: once the stone is swapped for water, the water stays
        // and no node returns.
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(40);
        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(40);
        assertTrue(level.getBlockState(pos).is(Blocks.WATER));
    }

    @Test
    void killingTheHierophantAwakensThePlayerWhoseTransformationBindsABladeThatHitsHarder() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("crimson");
        ServerLevel level = player.serverLevel();
        player.teleportTo(-7600.5, 80, -7600.5);
        CrimsonHierophantEntity boss = TCEntityTypes.CRIMSON_HIEROPHANT.get().create(level);
        boss.setPos(player.getX() + 3, player.getY(), player.getZ());
        level.addFreshEntity(boss);
        // Up to 50 hits of 1000, ending as soon as the boss dies. The cooldown is zeroed before
        // each hit so none is softened or skipped.
        for (int hit = 0; hit < 50 && boss.isAlive(); hit++) {
            boss.invulnerableTime = 0;
            // The damage source names the player as attacker, and the awakened flag checked next
            // sits in that player's persistent data.
            boss.hurt(level.damageSources().playerAttack(player), 1000.0F);
        }
        assertTrue(player.getPersistentData().getBoolean(CrimsonAwakening.AWAKENED_KEY));
        // The sergeants it called in its last phases are sent away.
        level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(32)).forEach(Entity::discard);

        // He holds a part stack of cobblestone when the blade comes to his hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 10));
        // tryStart returns true when the transformation begins, and 235 ticks later it has
        // finished.
        assertTrue(CrimsonAwakening.tryStart(player));
        TCLaunch.launcher().tick(235);
        assertTrue(CrimsonAwakening.isTransformed(player));
        assertTrue(CrimsonAwakening.isBoundBlade(player.getMainHandItem()));
        // All 10 cobblestone are still in the inventory, so the stack was moved aside, not lost,
        // when the blade took the main hand.
        assertEquals(10, player.getInventory().countItem(Items.COBBLESTONE));
        // The blade cannot be thrown away: it comes back to hand.
        ItemStack blade = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // drop returns null, so no item entity appears, and the blade is back in the main hand.
        assertNull(player.drop(blade, false));
        assertTrue(CrimsonAwakening.isBoundBlade(player.getMainHandItem()));

        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(player.getX() + 1, player.getY(), player.getZ());
        level.addFreshEntity(zombie);
        float health = zombie.getHealth();
        // The player strikes it with the blade: its hit and a flat 4 more.
        float hit = (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        player.attack(zombie);
        assertEquals(health - hit - 4.0F, zombie.getHealth(), 0.01F);
    }

    @Test
    void anAllayGivenAWandByAResearcherChargesItAtANodeFollowsCastsItsFocusAndReturnsItWhenItDies() throws ReflectiveOperationException {
        ServerPlayer owner = TCLaunch.launcher().joinPlayer("allayowner");
        ServerLevel level = owner.serverLevel();
        owner.teleportTo(-7800.5, 80, -7800.5);
        // The owner completes the allay integration research before handing over the wand.
        TCResearchManager.complete(owner, AllayThaumcraftIntegration.RESEARCH_KEY, false);
        Allay allay = EntityType.ALLAY.create(level);
        allay.setPos(owner.getX() + 2, owner.getY(), owner.getZ());
        level.addFreshEntity(allay);
        // An aura node three blocks above the allay, near which the wand gains vis.
        level.setBlock(allay.blockPosition().above(3), TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);

        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        owner.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // The owner clicks the allay with the wand, which it takes.
        owner.interactOn(allay, InteractionHand.MAIN_HAND);
        // Within the 60 ticks after the hand-over, the allay's wand must hold vis in at least one
        // primal aspect.
        TCLaunch.launcher().tick(60);
        ItemStack held = allay.getMainHandItem();
        var item = (TCFunctionalItems.WandCastingItem) held.getItem();
        assertTrue(Aspect.primals().stream().anyMatch(aspect -> item.getVis(held, aspect) > 0));

        // After a 40-block jump, the allay is within 4 blocks one tick later, a distance a single
        // tick of flight would not cover.
        owner.teleportTo(owner.getX() + 40, owner.getY(), owner.getZ());
        TCLaunch.launcher().tick(1);
        assertTrue(allay.distanceTo(owner) < 4);

        // With a focus on a charged wand it casts at a monster near it, paying the wand's vis.
        ItemStack charged = ((TCFunctionalItems.WandCastingItem) TCItems.SILVERWOOD_THAUMIUM_WAND.get()).creativeTabStack();
        var chargedItem = (TCFunctionalItems.WandCastingItem) charged.getItem();
        chargedItem.setFocus(charged, new ItemStack(TCItems.FOCUS_PRIMAL.get()));
        // The zombie spawns 4 blocks from the allay, and within 5 ticks the wand's fire vis must
        // fall below this reading.
        int vis = chargedItem.getVis(charged, Aspect.FIRE);
        allay.setItemInHand(InteractionHand.MAIN_HAND, charged);
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(allay.getX() + 4, allay.getY(), allay.getZ());
        level.addFreshEntity(zombie);
        TCLaunch.launcher().tick(5);
        assertTrue(chargedItem.getVis(charged, Aspect.FIRE) < vis);
        // discard removes the zombie without a death, so it leaves no drops and no kill behind.
        zombie.discard();

        // A 1000-point generic hit kills the allay, and within 20 ticks the charged wand is in the
        // owner's inventory.
        allay.hurt(level.damageSources().generic(), 1000.0F);
        TCLaunch.launcher().tick(20);
        assertTrue(owner.getInventory().contains(charged));
    }

    @Test
    void aWandOnAnAltarHoldingFourEyesUnderADarkNodeOpensThePortalOnlyForAnOculusResearcher() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("oculus");
        ServerLevel level = player.serverLevel();
        BlockPos altar = new BlockPos(-8400, 70, -8400);
        player.teleportTo(altar.getX() + 0.5, altar.getY() + 1, altar.getZ() + 2.5);
        // The altar, a dark node directly above it, and then four eldritch eyes used on the
        // altar's top face.
        level.setBlock(altar, TCBlocks.ELDRITCH_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(altar.above(), TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        ((AuraNodeBlockEntity) level.getBlockEntity(altar.above())).setNodeType(NodeType.DARK);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false);
        for (int eye = 0; eye < 4; eye++)
            player.gameMode.useItemOn(player, level, new ItemStack(TCItems.ELDRITCH_EYE.get()), InteractionHand.MAIN_HAND, hit);
        ItemStack wand = ((TCFunctionalItems.WandCastingItem) TCItems.SILVERWOOD_THAUMIUM_WAND.get()).creativeTabStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);

        // Without OCULUS, the wand on the altar leaves the node block in place. The same use after
        // completing it turns the node into the portal and marks the altar open.
        player.gameMode.useItemOn(player, level, wand, InteractionHand.MAIN_HAND, hit);
        assertFalse(level.getBlockState(altar.above()).is(TCBlocks.ELDRITCH_PORTAL.get()));
        TCResearchManager.complete(player, "OCULUS", false);
        player.gameMode.useItemOn(player, level, wand, InteractionHand.MAIN_HAND, hit);
        assertTrue(level.getBlockState(altar.above()).is(TCBlocks.ELDRITCH_PORTAL.get()));
        assertTrue(((EldritchAltarBlockEntity) level.getBlockEntity(altar)).isOpen());
    }

    @Test
    void aPlayerFlyingInTheOuterLandsIsBroughtDownWithinASecondButNotInTheOverworld() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("flyer");
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        // 21 ticks is just over one second at 20 ticks per second, and in the overworld the player
        // is still flying after it.
        TCLaunch.launcher().tick(21);
        assertTrue(player.getAbilities().flying);

        ServerLevel outer = player.getServer().getLevel(EldritchPortalBlockEntity.OUTER_LANDS);
        // Moves the player into the outer lands with no relative-movement flags and zero rotation,
        // where the same 21 ticks end the flight.
        player.teleportTo(outer, -30000.5, 80, -30000.5, Set.of(), 0.0F, 0.0F);
        TCLaunch.launcher().tick(21);
        assertFalse(player.getAbilities().flying);
    }
}
