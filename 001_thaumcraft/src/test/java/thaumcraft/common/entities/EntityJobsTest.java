/*
 * Each test builds a golem, mob, projectile or item entity with create or a constructor, places it
 * with moveTo, and sets it up through the entity's own setters or a spawn step. It then adds the
 * entity to the level and runs launcher ticks, or calls one method on it directly. Finally it
 * checks the entity, its neighbours or the player. Most entities sit at their own x position on
 * the row z = 0, 40 blocks apart. The trade and portal tests place theirs relative to the shared
 * test player instead. Entities that could act on later tests are discarded, and menus are closed
 * before a test ends.
 */
package thaumcraft.common.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.common.entities.golem.GolemType;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.items.GolemItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.menu.PechMenu;
import thaumcraft.common.registry.TCEntityTypes;

/** Golem placing and harvesting, mob spawning, spore bursts, pech trading, mob projectiles and special items, on the launcher's level. */
class EntityJobsTest {
    /**
     * Tests that do not need the player's level use the launcher server's overworld.
     */
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    @Test
    void aPlacerPutsAGolemOfItsMaterialHomedBesideTheClickedFace() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        // The placer works in the level of the player holding it.
        ServerLevel level = player.serverLevel();
        BlockPos ground = new BlockPos(5000, 63, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, GolemItems.placerStack(GolemType.IRON, false));
        // The hit targets the top face of the stone at ground. The assert below expects the
        // golem's home to be the block above it.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false);

        // useItemOn runs the click through the player's game mode and must report a consumed
        // action. get(0) on the golems within two blocks then throws if none was placed.
        assertTrue(player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit).consumesAction());
        ThaumcraftGolemEntity golem = level.getEntitiesOfClass(ThaumcraftGolemEntity.class, new AABB(ground).inflate(2.0)).get(0);
        assertEquals(GolemType.IRON, golem.getGolemType());
        assertEquals(ground.above(), golem.home());
        // An iron golem from this placer must have 35 max health and be owned by the placing
        // player. orElseThrow fails the test if no owner was stored.
        assertEquals(35.0F, golem.getMaxHealth());
        assertEquals(player.getUUID(), golem.ownerUuid().orElseThrow());
    }

    @Test
    void aSpawnedBrainyZombieTakesItsKindsHealthAndArmour() throws ReflectiveOperationException {
        ServerLevel level = level();
        LegacyThaumcraftMobEntity zombie = TCEntityTypes.BRAINY_ZOMBIE.get().create(level);
        zombie.moveTo(5040, 64, 0, 0.0F, 0.0F);
        // create returns the base LegacyThaumcraftMobEntity type, so the instanceof check confirms
        // the brainy-zombie subclass. Max health 25, full health and armour 5 are checked after
        // finalizeSpawn as a spawn-egg spawn.
        zombie.finalizeSpawn(level, level.getCurrentDifficultyAt(zombie.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        assertTrue(zombie instanceof BrainyZombieEntity);
        assertEquals(25.0F, zombie.getMaxHealth());
        assertEquals(25.0F, zombie.getHealth());
        assertEquals(5.0, zombie.getAttributeValue(Attributes.ARMOR));
    }

    @Test
    void aFullGrownSporeKilledBurstsIntoTaintSpiders() throws ReflectiveOperationException {
        ServerLevel level = level();
        TaintSporeEntity spore = (TaintSporeEntity) TCEntityTypes.TAINT_SPORE.get().create(level);
        spore.moveTo(5080, 64, 0, 0.0F, 0.0F);
        // Size 10 is set before the spore is added to the level.
        spore.setSporeSize(10);
        level.addFreshEntity(spore);

        // A 1000-point player attack must remove the spore and leave at least 3 taint spiders
        // within three blocks of its block.
        spore.hurt(level.damageSources().playerAttack(TCLaunch.player()), 1000.0F);
        assertTrue(spore.isRemoved());
        assertTrue(level.getEntitiesOfClass(TaintSpiderEntity.class, new AABB(spore.blockPosition()).inflate(3.0)).size() >= 3);
    }

    @Test
    void aTamedPechTradesAnEmeraldForRewardsWhileItsMenuIsOpen() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = level();
        PechEntity pech = (PechEntity) TCEntityTypes.PECH.get().create(level);
        // The pech stands one block east of the player and is tamed before it is added.
        pech.moveTo(player.getX() + 1.0, player.getY(), player.getZ(), 0.0F, 0.0F);
        pech.setTamed(true);
        level.addFreshEntity(pech);

        // The player clicks the tamed pech with an empty hand, which opens its trade menu.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(pech, InteractionHand.MAIN_HAND);
        // The cast fails the test if the interaction opened any other menu.
        PechMenu menu = (PechMenu) player.containerMenu;
        assertTrue(pech.isTrading());
        // putIn puts the emerald in menu slot 0. The trade button must then accept, empty slot 0
        // and fill slot 1.
        TCLaunch.putIn(player, new ItemStack(Items.EMERALD), 0);
        assertTrue(menu.clickMenuButton(player, PechMenu.BUTTON_TRADE));
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertFalse(menu.getSlot(1).getItem().isEmpty());
        player.closeContainer();
        // Closing the menu must end the pech's trading state.
        assertFalse(pech.isTrading());
    }

    @Test
    void aCrimsonEnergyOrbHurtsWhatItHits() throws ReflectiveOperationException {
        ServerLevel level = level();
        LegacyThaumcraftMobEntity cleric = TCEntityTypes.CULTIST_CLERIC.get().create(level);
        cleric.moveTo(5120, 64, 0, 0.0F, 0.0F);
        // Both mobs go through prepareForTransientSpawn before being added, rather than
        // finalizeSpawn.
        cleric.prepareForTransientSpawn();
        level.addFreshEntity(cleric);
        LegacyThaumcraftMobEntity target = TCEntityTypes.BRAINY_ZOMBIE.get().create(level);
        target.moveTo(5124, 64, 0, 0.0F, 0.0F);
        target.prepareForTransientSpawn();
        level.addFreshEntity(target);

        // The orb starts at x 5121, east of the cleric and moving along +x toward the target at
        // 5124, with the cleric as its owner.
        CrimsonEnergyOrbEntity orb = new CrimsonEnergyOrbEntity(level, cleric, new Vec3(5121, 65, 0.3), new Vec3(1, 0, 0), 0.75F);
        level.addFreshEntity(orb);
        // Up to 10 ticks run, stopping early once the orb is removed. It must then be gone and the
        // target below full health.
        for (int tick = 0; tick < 10 && !orb.isRemoved(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(orb.isRemoved());
        assertTrue(target.getHealth() < target.getMaxHealth());
    }

    @Test
    void aSpecialItemOutlastsFireButNotTheVoid() throws ReflectiveOperationException {
        ServerLevel level = level();
        SpecialItemEntity pearl = new SpecialItemEntity(TCEntityTypes.SPECIAL_ITEM.get(), level, 5160, 64, 0, new ItemStack(Items.ENDER_PEARL));
        level.addFreshEntity(pearl);
        // Fire damage must be refused, so hurt returns false and the pearl stays. Void damage must
        // be accepted and remove it.
        assertFalse(pearl.hurt(level.damageSources().inFire(), 100.0F));
        assertFalse(pearl.isRemoved());
        assertTrue(pearl.hurt(level.damageSources().fellOutOfWorld(), 100.0F));
        assertTrue(pearl.isRemoved());
    }

    @Test
    void aWispSpawnsBoundToAnAspectThatItKeepsWhenSaved() throws ReflectiveOperationException {
        ServerLevel level = level();
        WispEntity wisp = TCEntityTypes.WISP.get().create(level);
        wisp.moveTo(5200, 70, 0, 0.0F, 0.0F);
        // A natural spawn through finalizeSpawn must leave the wisp with an aspect.
        wisp.finalizeSpawn(level, level.getCurrentDifficultyAt(wisp.blockPosition()), MobSpawnType.NATURAL, null);
        assertTrue(wisp.getAspect() != null);

        WispEntity loaded = TCEntityTypes.WISP.get().create(level);
        // Saving without the entity id and loading into a fresh wisp must keep both the aspect tag
        // and the aspect.
        loaded.load(wisp.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        assertEquals(wisp.getAspectTag(), loaded.getAspectTag());
        assertEquals(wisp.getAspect(), loaded.getAspect());
    }

    @Test
    void aHarvestGolemReapsARipeCropNearItsHome() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(5240, 64, 0);
        BlockPos crop = home.east(2);
        // A 7 by 7 square of farmland is laid one block below home, from −3 to 3 on x and z. The
        // crop two blocks east therefore stands on farmland.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                level.setBlock(home.offset(x, -1, z), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Age 7 is the ripe age of wheat.
        level.setBlock(crop, ((net.minecraft.world.level.block.CropBlock) Blocks.WHEAT).getStateForAge(7), Block.UPDATE_ALL);
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(level);
        // The wood golem is configured as not advanced, owned by the player, homed at home and
        // facing up. It is then given the harvest core and placed on home's centre.
        golem.configure(GolemType.WOOD, false, player, home, Direction.UP);
        golem.setCore(ThaumcraftGolemEntity.CORE_HARVEST);
        golem.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(golem);

        // After 200 ticks the crop block must be air.
        TCLaunch.launcher().tick(200);
        // Without an order upgrade the golem does not replant.
        assertTrue(level.getBlockState(crop).isAir());
    }

    @Test
    void aGolemKeepsItsMaterialCoreHomeAndOwnerThroughSaveAndLoad() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(level);
        // This golem is never added to the level. It is only saved and loaded, so the round trip
        // alone is checked.
        golem.configure(GolemType.THAUMIUM, true, player, new BlockPos(5280, 64, 0), Direction.NORTH);
        golem.setCore(ThaumcraftGolemEntity.CORE_LUMBER);

        ThaumcraftGolemEntity loaded = TCEntityTypes.GOLEM.get().create(level);
        loaded.load(golem.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        assertEquals(GolemType.THAUMIUM, loaded.getGolemType());
        assertTrue(loaded.isAdvanced());
        assertEquals(ThaumcraftGolemEntity.CORE_LUMBER, loaded.getCore());
        assertEquals(new BlockPos(5280, 64, 0), loaded.home());
        assertEquals(player.getUUID(), loaded.ownerUuid().orElseThrow());
        // The loaded thaumium golem must report 40 max health.
        assertEquals(40.0F, loaded.getMaxHealth());
    }

    @Test
    void theCultistPortalSummonsTheLeaderAtItsTwelfthStageWhenAPlayerIsNear() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        LegacyThaumcraftMobEntity portal = TCEntityTypes.CULTIST_PORTAL.get().create(level);
        // The portal stands 4 blocks east of the player, which puts a player near it for the
        // ritual step.
        portal.moveTo(player.getX() + 4.0, player.getY(), player.getZ(), 0.0F, 0.0F);
        portal.prepareForSummon();
        level.addFreshEntity(portal);
        // The stage is forced to 12 with 0 as the second value, and one ritual step is then called
        // directly instead of by ticking the server.
        portal.setPortalStageForTesting(12, 0);

        portal.tickCultistPortalRitual(level);
        // The leaders within eight blocks of the portal's box are listed before anything is
        // discarded, so the count can still be checked afterwards.
        var leaders = level.getEntitiesOfClass(CultistLeaderEntity.class, portal.getBoundingBox().inflate(8.0));
        // The portal and its leader are taken away, so they call no cultists onto the players of later tests.
        portal.discard();
        leaders.forEach(CultistLeaderEntity::discard);
        // The single ritual step must advance the stage to 13 and summon exactly one leader.
        assertEquals(13, portal.getPortalStage());
        assertEquals(1, leaders.size());
    }

    @Test
    void hittingOnePechAngersTheWholeColonyAndUntamesIt() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        PechEntity hit = (PechEntity) TCEntityTypes.PECH.get().create(level);
        // The neighbour pech stands 20 blocks from the hit one and the far pech 80 blocks away.
        // Only the hit one is tamed.
        hit.moveTo(5320, 64, 0, 0.0F, 0.0F);
        hit.setTamed(true);
        level.addFreshEntity(hit);
        PechEntity neighbour = (PechEntity) TCEntityTypes.PECH.get().create(level);
        neighbour.moveTo(5340, 64, 0, 0.0F, 0.0F);
        level.addFreshEntity(neighbour);
        PechEntity farAway = (PechEntity) TCEntityTypes.PECH.get().create(level);
        farAway.moveTo(5400, 64, 0, 0.0F, 0.0F);
        level.addFreshEntity(farAway);

        // One point of player damage must anger the hit pech and its neighbour, set the player as
        // the neighbour's target and untame the hit pech. The far pech must keep zero anger.
        hit.hurt(level.damageSources().playerAttack(player), 1.0F);
        assertTrue(hit.anger() > 0 && neighbour.anger() > 0);
        assertEquals(player, neighbour.getTarget());
        assertFalse(hit.isTamed());
        assertEquals(0, farAway.anger());
    }

    @Test
    void anEldritchCrabLeapsFromTheGroundAtATargetAFewBlocksAway() throws ReflectiveOperationException {
        ServerLevel level = level();
        TCLaunch.floor(level, new BlockPos(5442, 64, 0), 4);
        LegacyThaumcraftMobEntity crab = TCEntityTypes.ELDRITCH_CRAB.get().create(level);
        // The crab stands at 5440.5 and its target 4 blocks east at 5444.5. The target has no AI,
        // so it stays put.
        crab.moveTo(5440.5, 64, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(crab);
        LegacyThaumcraftMobEntity target = TCEntityTypes.BRAINY_ZOMBIE.get().create(level);
        target.moveTo(5444.5, 64, 0.5, 0.0F, 0.0F);
        target.setNoAi(true);
        level.addFreshEntity(target);
        crab.setTarget(target);

        // Once it stands on the floor it leaps up and towards the target.
        double highest = crab.getY();
        for (int tick = 0; tick < 10; tick++) {
            TCLaunch.launcher().tick(1);
            // The highest y over 10 ticks is kept because the crab can rise and fall within the
            // loop. A peak above 64.2 counts as a leap, and an x past 5441.0 shows it moved toward
            // the target.
            highest = Math.max(highest, crab.getY());
        }
        assertTrue(highest > 64.2);
        assertTrue(crab.getX() > 5441.0);
    }
}
