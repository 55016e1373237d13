/*
 * Drives Thaumcraft mobs, bosses and entities on the launcher's shared overworld and checks what
 * they do. Most tests lay a stone floor at their own far-off x coordinate and spawn entities
 * through spawn. They then aim the entities at a cow or at the player, advance the server with
 * TCLaunch.launcher().tick, and assert on health, effects, removal or placed blocks. Every test
 * shares one level, and most share the one player from TCLaunch.player(). For that reason several
 * tests restore the player's effects, health, hand or position in finally blocks, and the separate
 * x ranges keep one test's entities out of another's searches.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.entities.champion.ChampionManager;
import thaumcraft.common.entities.champion.ChampionModifier;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

/** Bosses and other mobs spawned from their registered types and ticked with the launcher's server. */
class MobJobsTest {
    /**
     * Every test that calls this gets the same running server's overworld, so blocks and entities
     * one test leaves behind are still there for the next.
     */
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /** A stone floor of the given radius one block under the position. */
    private static void floor(ServerLevel level, BlockPos center, int radius) {
        // Covers the square from center minus radius to center plus radius on x and z, one block
        // below center; radius 12 gives 25 by 25, or 625 stone blocks. UPDATE_ALL notifies
        // neighbours and clients as a normal placement would.
        BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, -1, radius))
                .forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
    }

    /**
     * Builds the entity from its registered type instead of a spawn egg, yet runs the same
     * spawn-time setup, so equipment and other finalizeSpawn work happen as they would in play.
     */
    private static <T extends LivingEntity> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        // finalizeSpawn exists only on Mob, so a LivingEntity that is not a Mob goes straight into
        // the level without spawn-time setup.
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        }
        // Joining the level is what starts ticking and join handlers; the champion check later in
        // this class relies on it.
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void anEldritchGuardianShootsOrScreamsAtItsTargetFromRange() throws ReflectiveOperationException {
        ServerLevel level = level();
        // The floor spans x 6998 to 7022, so both the guardian at 7000.5 and the player at 7020.5,
        // twenty blocks apart, stand on it.
        floor(level, new BlockPos(7010, 64, 0), 12);
        LegacyThaumcraftMobEntity guardian = spawn(level, TCEntityTypes.ELDRITCH_GUARDIAN.get(), 7000.5, 64, 0.5);
        // Its orbs are aimed where the standing player will be, and strike him (weakness); a scream only withers.
        ServerPlayer player = TCLaunch.player();
        player.teleportTo(7020.5, 64, 0.5);
        guardian.setTarget(player);
        try {
            // Stops at the first tick the player is weakened, giving up after 300 ticks, which is
            // fifteen seconds at twenty ticks a second.
            for (int tick = 0; tick < 300 && !player.hasEffect(MobEffects.WEAKNESS); tick++) {
                TCLaunch.launcher().tick(1);
            }
            assertTrue(player.hasEffect(MobEffects.WEAKNESS));
            // A gap of more than eight blocks shows the hit came from range rather than from
            // closing in.
            assertTrue(guardian.distanceTo(player) > 8.0);
        } finally {
            guardian.discard();
            player.removeAllEffects();
            player.setHealth(player.getMaxHealth());
        }
    }

    @Test
    void aRisenWardenCapsBigHitsAndRingsItsHomeWithFieldsOnceItsShieldBreaks() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = level();
        BlockPos home = new BlockPos(7100, 64, 0);
        floor(level, home, 24);
        EldritchWardenEntity warden = (EldritchWardenEntity) spawn(level, TCEntityTypes.ELDRITCH_WARDEN.get(), 7100.5, 64, 0.5);
        // It cannot be hurt while it rises.
        assertFalse(warden.hurt(level.damageSources().playerAttack(player), 10.0F));
        // Advances the warden past its rise; the next hurt is expected to land.
        TCLaunch.launcher().tick(151);

        // The five points of absorption act as the shield that the following 1000-point hit
        // breaks.
        warden.setAbsorptionAmount(5.0F);
        float health = warden.getHealth();
        assertTrue(warden.hurt(level.damageSources().playerAttack(player), 1000.0F));
        // Health may fall by at most 35, so the 1000-point hit is capped far below its size.
        assertTrue(warden.getHealth() >= health - 35.0F);
        assertTrue(warden.hasEffect(MobEffects.REGENERATION));
        // Breaking the shield starts a 150-tick frenzy counter, which the tick(150) below runs
        // down to exactly zero.
        assertEquals(150, warden.frenzyTicks());
        TCLaunch.launcher().tick(150);
        assertEquals(0, warden.frenzyTicks());
        // Counts warden field blocks at the warden's feet level in the 41 by 41 square round home;
        // more than 100 is taken as the ring having been laid.
        long fields = BlockPos.betweenClosedStream(home.offset(-20, 0, -20), home.offset(20, 0, 20))
                .filter(pos -> level.getBlockState(pos).is(TCBlocks.WARDEN_FIELD.get()))
                .count();
        assertTrue(fields > 100);

        // die is called directly rather than through damage, so only the drop is checked: a
        // SpecialItemEntity holding a primordial pearl within two blocks.
        warden.die(level.damageSources().playerAttack(player));
        assertFalse(level.getEntitiesOfClass(SpecialItemEntity.class, warden.getBoundingBox().inflate(2.0),
                item -> item.getItem().is(TCItems.PRIMORDIAL_PEARL.get())).isEmpty());
    }

    @Test
    void anEldritchGolemSlamsFoesBesideItButSparesEldritchMobs() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(7200, 64, 0), 6);
        LegacyThaumcraftMobEntity golem = spawn(level, TCEntityTypes.ELDRITCH_GOLEM.get(), 7200.5, 64, 0.5);
        // The cow and the crab each stand two blocks from the golem, on opposite sides, so both
        // are within reach of one slam.
        Cow cow = spawn(level, EntityType.COW, 7202.5, 64, 0.5);
        // AI is turned off on both so that only the slam can change their health or motion during
        // the tick.
        cow.setNoAi(true);
        LegacyThaumcraftMobEntity crab = spawn(level, TCEntityTypes.ELDRITCH_CRAB.get(), 7198.5, 64, 0.5);
        crab.setNoAi(true);
        // The slam leaves the crab as it spawned: one that rolled champion gets 30 more max health but is healed only 25 of it.
        float crabHealth = crab.getHealth();
        golem.setTarget(cow);

        // A single tick is enough for the golem to slam.
        TCLaunch.launcher().tick(1);
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        // The cow stands on the +x side of the golem, so positive x velocity means it was thrown
        // away from it.
        assertTrue(cow.getDeltaMovement().x > 0.0);
        // Exact equality: the crab took nothing at all from the slam.
        assertEquals(crabHealth, crab.getHealth());
    }

    @Test
    void aWatcherBeamsItsTargetOnceChargedAndPricksWhatStrikesIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        LegacyThaumcraftMobEntity watcher = spawn(level, TCEntityTypes.WATCHER.get(), 7300.5, 66, 0.5);
        // Far enough that the watcher's drift does not bring it within the three blocks where its beam stops.
        Cow cow = spawn(level, EntityType.COW, 7309.5, 66, 0.5);
        cow.setNoAi(true);
        // Its target is given: it finds one itself only at a random roll, and the wander a strike forces could carry it out of its 16-block range first.
        watcher.setTarget(cow);

        // Hurting the watcher with the cow as attacker makes it prick back at once, before any
        // tick.
        watcher.hurt(level.damageSources().mobAttack(cow), 1.0F);
        // At least the watcher's 2; a spined champion watcher pricks harder.
        assertTrue(cow.getHealth() <= cow.getMaxHealth() - 2.0F);
        float pricked = cow.getHealth();
        // The 120 ticks give the beam time to charge and fire.
        TCLaunch.launcher().tick(120);
        // Compared with the health after the prick, so only beam damage passes this check.
        assertTrue(cow.getHealth() < pricked);
    }

    @Test
    void aHangingFireBatWokenByAHitTakesItsAttackerAsTargetAndBurstsOnContact() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos roost = new BlockPos(7400, 68, 0);
        // The stone block above the roost gives the bat something to hang from.
        level.setBlock(roost.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        FireBatEntity bat = spawn(level, TCEntityTypes.FIRE_BAT.get(), 7400.5, 68, 0.5);
        TCLaunch.launcher().tick(1);
        assertTrue(bat.isHanging());
        // Out of its reach: it flies there.
        Cow cow = spawn(level, EntityType.COW, 7408.5, 67, 0.5);
        cow.setNoAi(true);

        // A hit from the cow both wakes the bat and makes the cow its target.
        bat.hurt(level.damageSources().mobAttack(cow), 1.0F);
        assertFalse(bat.isHanging());
        // Bursting removes the bat, so the loop ends then, or after 100 ticks.
        for (int tick = 0; tick < 100 && !bat.isRemoved(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(bat.isRemoved());
    }

    @Test
    void aTaintSwarmAndAWispFlyAtTheirTargets() throws ReflectiveOperationException {
        ServerLevel level = level();
        Cow swarmed = spawn(level, EntityType.COW, 7610.5, 66, 0.5);
        // The haunted cow is forty blocks along z from the swarmed one, so the swarm and the wisp
        // each reach only their own target.
        Cow haunted = spawn(level, EntityType.COW, 7610.5, 66, 40.5);
        swarmed.setNoAi(true);
        haunted.setNoAi(true);
        // Invulnerable keeps the wisp's target alive, so the distance check below still has a cow
        // to measure to.
        haunted.setInvulnerable(true);
        LegacyThaumcraftMobEntity swarm = spawn(level, TCEntityTypes.TAINT_SWARM.get(), 7602.5, 66, 0.5);
        WispEntity wisp = spawn(level, TCEntityTypes.WISP.get(), 7600.5, 66, 40.5);
        swarm.setTarget(swarmed);
        wisp.setTarget(haunted);

        // Ticks until both outcomes hold at once, giving up after 300 ticks.
        for (int tick = 0; tick < 300 && !(swarmed.hasEffect(MobEffects.WEAKNESS) && wisp.distanceTo(haunted) < 3.0F); tick++) {
            TCLaunch.launcher().tick(1);
        }
        // The swarm stings only from within three blocks.
        assertTrue(swarmed.hasEffect(MobEffects.WEAKNESS));
        assertTrue(wisp.distanceTo(haunted) < 3.0F);
        swarm.discard();
        wisp.discard();
    }

    @Test
    void aDroppedItemAndAnAspectOrbComeToRestOnTheFloorInsteadOfSinkingThroughIt() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        player.teleportTo(7900.5, 64, 0.5);
        // The floor is laid under the player's own block after the teleport.
        TCLaunch.floor(level, player.blockPosition(), 5);
        // With no wand on the player the orb only falls.
        player.getInventory().clearContent();
        ItemEntity dropped = player.drop(new ItemStack(Items.APPLE), true);
        // The orb starts three blocks east at eye height and holds three of air.
        AspectOrbEntity orb = new AspectOrbEntity(level, player.getX() + 3.0, player.getEyeY(), player.getZ(), Aspect.AIR, 3);
        // Without its random toss, which would carry it bouncing off the floor's edge.
        orb.setDeltaMovement(0.0, 0.0, 0.0);
        level.addFreshEntity(orb);

        // The orb bounces on the floor and never sinks below it.
        double lowest = orb.getY();
        for (int tick = 0; tick < 30; tick++) {
            TCLaunch.launcher().tick(1);
            lowest = Math.min(lowest, orb.getY());
        }
        assertTrue(dropped.onGround());
        // Resting exactly at y 64 means standing on top of the floor block, to within a millionth.
        assertEquals(64.0, dropped.getY(), 1.0E-6);
        assertEquals(64.0, lowest, 1.0E-6);
        dropped.discard();
        orb.discard();
    }

    @Test
    void aTravelingTrunkWithTheOrderUpgradeKeepsItsContentsWhenPackedWithTheBell() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos ground = new BlockPos(7500, 63, 0);
        // A single stone block at y 63 is all the trunk needs to be placed on.
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.TRAVELING_TRUNK.get()));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false);
        // Using the trunk item on the block's top face places a trunk entity owned by the user,
        // which is then taken as the first one within two blocks.
        assertTrue(player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit).consumesAction());
        TravelingTrunkEntity trunk = level.getEntitiesOfClass(TravelingTrunkEntity.class, new AABB(ground).inflate(2.0)).get(0);
        assertTrue(trunk.isOwner(player));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.GOLEM_UPGRADE_ORDER.get()));
        // Interacting with the trunk while holding the order upgrade fits that upgrade.
        assertTrue(player.interactOn(trunk, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(TravelingTrunkEntity.UPGRADE_ORDER, trunk.upgrade());
        // Five diamonds go in slot 3, so the packed item can be checked for them after it is
        // placed again.
        trunk.setItem(3, new ItemStack(Items.DIAMOND, 5));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.GOLEM_BELL.get()));
        // Striking the trunk while holding the bell packs it: the entity is removed and dropped as
        // a trunk item within three blocks.
        player.attack(trunk);
        assertTrue(trunk.isRemoved());
        ItemStack packed = level.getEntitiesOfClass(ItemEntity.class, new AABB(ground).inflate(3.0),
                item -> item.getItem().is(TCItems.TRAVELING_TRUNK.get())).get(0).getItem();

        player.setItemInHand(InteractionHand.MAIN_HAND, packed);
        // This placement clicks the block's east face; that is enough to place the packed trunk,
        // as the lookup below finds it within two blocks.
        BlockHitResult again = new BlockHitResult(Vec3.atCenterOf(ground), Direction.EAST, ground, false);
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, again);
        TravelingTrunkEntity placed = level.getEntitiesOfClass(TravelingTrunkEntity.class, new AABB(ground).inflate(2.0)).get(0);
        // The replaced trunk still has five diamonds in slot 3 and the order upgrade, so both
        // travel inside the packed item.
        assertEquals(5, placed.getItem(3).getCount());
        assertEquals(TravelingTrunkEntity.UPGRADE_ORDER, placed.upgrade());
        // The hand is cleared so the shared player holds nothing into the next test.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void anArmoredChampionShrugsOffAQuarterOfAHitAndDropsALootBagWhenAPlayerKillsIt() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = level();
        // Bosses always turn champion when they join the level.
        assertTrue(ChampionManager.isChampion(spawn(level, TCEntityTypes.ELDRITCH_GOLEM.get(), 7600.5, 64, 0.5)));

        LegacyThaumcraftMobEntity watcher = spawn(level, TCEntityTypes.WATCHER.get(), 7610.5, 64, 0.5);
        watcher.setNoAi(true);
        ChampionManager.makeChampion(watcher, ChampionModifier.ARMORED, false);
        // Health is set to the new maximum so the next hit is measured from a full 60.
        assertEquals(60.0F, watcher.getMaxHealth());
        watcher.setHealth(60.0F);
        watcher.hurt(level.damageSources().generic(), 25.0F);
        // Of the 25 damage only 19 is taken, leaving 41.
        assertEquals(41.0F, watcher.getHealth(), 1.0E-4);
        // A 1000-point player hit kills it, and a loot bag must then lie within three blocks.
        watcher.hurt(level.damageSources().playerAttack(player), 1000.0F);
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, watcher.getBoundingBox().inflate(3.0),
                item -> item.getItem().getItem() instanceof TCFunctionalItems.LootBagItem).isEmpty());
    }

    @Test
    void aPrimalAspectOrbDriftsToAPlayerAndFillsTheWandInHand() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Zeroes the player's takeXpDelay pickup cooldown so the pickup in this test is not
        // delayed by an earlier one.
        player.takeXpDelay = 0;
        player.teleportTo(7700.5, 64, 0.5);
        TCLaunch.floor(level, player.blockPosition(), 3);
        AspectOrbEntity orb = new AspectOrbEntity(level, player.getX() + 2.0, player.getEyeY(), player.getZ(), Aspect.AIR, 3);
        // Without its random toss, so its drift to the player is the same every time.
        orb.setDeltaMovement(0.0, 0.0, 0.0);
        level.addFreshEntity(orb);

        // The orb is removed once it reaches the player and fills the wand; after 100 ticks the
        // loop gives up.
        for (int tick = 0; tick < 100 && !orb.isRemoved(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(orb.isRemoved());
        // Wands hold vis in hundredths.
        assertEquals(300, ((TCFunctionalItems.WandCastingItem) wand.getItem()).getVis(player.getMainHandItem(), Aspect.AIR));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void anUntamedPechPicksUpValuedItemsUntilTamedAndPacksTheRest() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(7700, 64, 0), 6);
        PechEntity pech = (PechEntity) spawn(level, TCEntityTypes.PECH.get(), 7700.5, 64, 0.5);
        // Seeded: each emerald tames at even odds.
        pech.getRandom().setSeed(7700L);
        // Ten emeralds float three blocks east of the pech; no gravity keeps them at its height
        // and in reach.
        ItemEntity emeralds = new ItemEntity(level, 7703.5, 64, 0.5, new ItemStack(Items.EMERALD, 10));
        emeralds.setNoGravity(true);
        level.addFreshEntity(emeralds);

        // In 200 ticks the pech is expected to pick up all ten, get tamed and pack what came
        // after.
        TCLaunch.launcher().tick(200);
        assertTrue(emeralds.isRemoved());
        assertTrue(pech.isTamed());
        assertTrue(pech.hasPackLoot());
    }

    @Test
    void aGiantBrainyZombieGrowsAndHitsHarderAsItRagesThenCalmsDown() throws ReflectiveOperationException {
        ServerLevel level = level();
        GiantBrainyZombieEntity giant = (GiantBrainyZombieEntity) spawn(level, TCEntityTypes.GIANT_BRAINY_ZOMBIE.get(), 7800.5, 64, 0.5);
        giant.setNoAi(true);
        float calmHeight = giant.getBbHeight();
        // Five one-point hits are what make it rage.
        for (int hit = 0; hit < 5; hit++) {
            giant.hurt(level.damageSources().generic(), 1.0F);
        }
        // One tick lets the rage grow its box and raise its attack above 9.
        TCLaunch.launcher().tick(1);
        assertTrue(giant.getBbHeight() > calmHeight);
        assertTrue(giant.getAttributeValue(Attributes.ATTACK_DAMAGE) > 9.0);

        // After 300 quiet ticks it is back to its calm height and an attack of 7.
        TCLaunch.launcher().tick(300);
        assertEquals(calmHeight, giant.getBbHeight(), 1.0E-4);
        assertEquals(7.0, giant.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-4);
    }

    @Test
    void aHarmlessMindSpiderOfAWarpVisionBitesForNothingAndFadesAfterAMinute() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(7900, 64, 0), 3);
        MindSpiderEntity spider = spawn(level, TCEntityTypes.MIND_SPIDER.get(), 7900.5, 64, 0.5);
        spider.setHarmless(true);
        // The cow stands half a block from the spider, well inside biting reach.
        Cow cow = spawn(level, EntityType.COW, 7900.5, 64, 1.0);
        cow.setNoAi(true);

        // The bite reports no hit and the cow keeps full health.
        assertFalse(spider.doHurtTarget(cow));
        assertEquals(cow.getMaxHealth(), cow.getHealth());
        // 1201 ticks is one tick past a minute at twenty ticks a second.
        TCLaunch.launcher().tick(1201);
        assertTrue(spider.isRemoved());
    }

    @Test
    void anAngryPechMageKeepsItsDistanceAndSlowsItsTargetWithBlasts() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(7950, 64, 0), 8);
        PechEntity mage = (PechEntity) spawn(level, TCEntityTypes.PECH.get(), 7950.5, 64, 0.5);
        mage.setPechType(PechEntity.MAGE);
        // The cow starts six blocks from the mage, so staying over five shows the mage did not
        // close in.
        Cow cow = spawn(level, EntityType.COW, 7956.5, 64, 0.5);
        cow.setNoAi(true);
        cow.setOnGround(true);
        // Angered directly at the cow, the mage has a target without having to look for one.
        mage.becomeAngryAt(cow);

        // Stops at the first tick the cow is slowed, giving up after 200 ticks.
        for (int tick = 0; tick < 200 && !cow.hasEffect(MobEffects.MOVEMENT_SLOWDOWN); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(cow.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        assertTrue(mage.distanceTo(cow) > 5.0);
    }

    @Test
    void anEldritchAltarCallsCultistsWhileAPlayerIsNearAndItsClericsChannelIt() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos altar = new BlockPos(9500, 64, 0);
        floor(level, altar, 6);
        level.setBlock(altar, TCBlocks.ELDRITCH_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        ((EldritchAltarBlockEntity) level.getBlockEntity(altar)).setSpawner(true);
        Vec3 away = player.position();
        // Six blocks south of the altar the player stands on the floor's edge, near enough for the
        // altar to keep calling.
        player.teleportTo(altar.getX() + 0.5, altar.getY(), altar.getZ() + 6.5);
        try {
            CultistClericEntity cleric = null;
            // Up to 20 rounds of 200 ticks, 4000 ticks in all, for a cleric to appear.
            for (int round = 0; round < 20 && cleric == null; round++) {
                TCLaunch.launcher().tick(200);
                // Knights are sent away so the altar keeps calling until a cleric comes.
                level.getEntitiesOfClass(CultistKnightEntity.class, new AABB(altar).inflate(8.0)).forEach(knight -> knight.discard());
                cleric = level.getEntitiesOfClass(CultistClericEntity.class, new AABB(altar).inflate(8.0)).stream().findFirst().orElse(null);
            }
            assertTrue(cleric.isRitualist());
            assertEquals(altar, cleric.getRitualHome());
        } finally {
            // The shared player goes back where he was, even if the asserts fail.
            player.teleportTo(away.x, away.y, away.z);
        }
    }

    @Test
    void theCrimsonHierophantKeepsTwoSergeantsAndCallsKnightsWhenItFallsBelowThreeQuartersHealth() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(9600, 64, 0), 8);
        CrimsonHierophantEntity hierophant = spawn(level, TCEntityTypes.CRIMSON_HIEROPHANT.get(), 9600.5, 64, 0.5);
        // One tick lets the hierophant summon its two sergeants, counted as knights within ten
        // blocks of its block.
        TCLaunch.launcher().tick(1);
        AABB hall = new AABB(new BlockPos(9600, 64, 0)).inflate(10.0);
        assertEquals(2, level.getEntitiesOfClass(CultistKnightEntity.class, hall).size());

        // Thirty percent of its maximum leaves it at seventy percent, below three quarters.
        hierophant.hurt(level.damageSources().generic(), hierophant.getMaxHealth() * 0.3F);
        TCLaunch.launcher().tick(1);
        int knights = level.getEntitiesOfClass(CultistKnightEntity.class, hall).size();
        // The two sergeants plus five to eight called knights give between 7 and 10 knights.
        assertTrue(knights >= 2 + 5 && knights <= 2 + 8);
    }

    @Test
    void aTravelingTrunkCatchesUpWithItsOwnerAndItsEntropyUpgradeSwallowsItemsItTouches() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        player.teleportTo(7800.5, 64, 0.5);
        // Centered fifteen blocks east with radius 16, this floor spans from one block west of the
        // player to 31 east, so it lies under the follower at +30.
        TCLaunch.floor(level, player.blockPosition().east(15), 16);
        // The ring two blocks round the owner that a trunk teleports to.
        TCLaunch.floor(level, player.blockPosition(), 2);
        TravelingTrunkEntity follower = (TravelingTrunkEntity) TCEntityTypes.TRAVELING_TRUNK.get().create(level);
        // Thirty blocks east is far from the owner, so closing in within 100 ticks shows the trunk
        // caught up.
        follower.moveTo(player.getX() + 30.0, player.getY(), player.getZ(), 0.0F, 0.0F);
        follower.setOwner(player);
        follower.prepareForSummon();
        level.addFreshEntity(follower);

        TravelingTrunkEntity eater = (TravelingTrunkEntity) TCEntityTypes.TRAVELING_TRUNK.get().create(level);
        eater.moveTo(7750.5, 64, 0.5, 0.0F, 0.0F);
        TCLaunch.floor(level, eater.blockPosition(), 1);
        eater.setUpgrade(TravelingTrunkEntity.UPGRADE_ENTROPY);
        // Staying keeps the eater in place, so only items that reach it can be swallowed.
        eater.setStaying(true);
        eater.prepareForSummon();
        level.addFreshEntity(eater);
        // The apples float 0.4 blocks east of the eater's center, touching it; no gravity holds
        // them there.
        ItemEntity loose = new ItemEntity(level, 7750.9, 64, 0.5, new ItemStack(Items.APPLE, 2));
        loose.setNoGravity(true);
        level.addFreshEntity(loose);

        TCLaunch.launcher().tick(100);
        assertTrue(follower.distanceTo(player) < 6.0F);
        assertTrue(loose.isRemoved());
        // Both apples end up inside the trunk.
        assertEquals(2, eater.countItem(Items.APPLE));
    }

    @Test
    void anInhabitedZombieWearsCultistPlateAndACrabClimbsOutWhenItDies() throws ReflectiveOperationException {
        ServerLevel level = level();
        LegacyThaumcraftMobEntity zombie = spawn(level, TCEntityTypes.INHABITED_ZOMBIE.get(), 7850.5, 64, 0.5);
        zombie.setNoAi(true);
        // The chestplate comes from spawn setup in spawn, as the zombie's AI is turned off
        // afterwards.
        assertTrue(zombie.getItemBySlot(EquipmentSlot.CHEST).is(TCItems.CULTIST_PLATE_CHESTPLATE.get()));
        Cow cow = spawn(level, EntityType.COW, 7853.5, 64, 0.5);
        cow.setNoAi(true);
        zombie.setTarget(cow);

        // A 1000-point hit kills the zombie, and the crab must then be within two blocks of where
        // it stood.
        zombie.hurt(level.damageSources().generic(), 1000.0F);
        EldritchCrabEntity crab = level.getEntitiesOfClass(EldritchCrabEntity.class, zombie.getBoundingBox().inflate(2.0)).get(0);
        // The crab takes over the zombie's target.
        assertEquals(cow, crab.getTarget());
    }

    @Test
    void aBossFoughtByTwoPlayersGrowsTougherForTheSecond() throws ReflectiveOperationException {
        // Two players of their own, hale whatever earlier tests did to the shared one.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("first");
        ServerLevel level = player.serverLevel();
        floor(level, new BlockPos(9700, 64, 0), 6);
        CultistLeaderEntity leader = (CultistLeaderEntity) spawn(level, TCEntityTypes.CULTIST_LEADER.get(), 9700.5, 64, 0.5);
        // Max health before a second player has fought it.
        float alone = leader.getMaxHealth();
        player.teleportTo(9704.5, 64, 0.5);
        ServerPlayer second = TCLaunch.launcher().joinPlayer("second");
        second.teleportTo(9696.5, 64, 0.5);
        // Unharmed, so that a champion leader's blows cannot kill one before it counts them.
        player.setInvulnerable(true);
        second.setInvulnerable(true);
        try {
            leader.hurt(level.damageSources().playerAttack(player), 1.0F);
            // Clears the hurt cooldown the first hit started, so the second player's hit counts as
            // well.
            leader.invulnerableTime = 0;
            leader.hurt(level.damageSources().playerAttack(second), 1.0F);
            leader.setTarget(player);
            TCLaunch.launcher().tick(20);
            // The second player adds 50 to its maximum health.
            assertEquals(alone + 50.0F, leader.getMaxHealth());
        } finally {
            // Removes the boss and both joined players even when the assert fails.
            leader.discard();
            TCLaunch.launcher().leavePlayer(second);
            TCLaunch.launcher().leavePlayer(player);
        }
    }

    @Test
    void aPechInAWalledPenKeepsToItsFloorAndInsideTheWallsWhileItRunsFromThePlayerAndFightsHim() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos center = new BlockPos(9800, 64, 0);
        floor(level, center, 5);
        // Walls three high round a pen nine blocks across.
        BlockPos.betweenClosed(center.offset(-5, 0, -5), center.offset(5, 2, 5)).forEach(pos -> {
            // Only blocks on the rim, five from center on x or z, become stone; the 9 by 9 inside
            // stays open from y 64 to 66.
            if (Math.abs(pos.getX() - center.getX()) == 5 || Math.abs(pos.getZ() - center.getZ()) == 5) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        });
        PechEntity pech = (PechEntity) spawn(level, TCEntityTypes.PECH.get(), 9799.5, 64, 0.5);
        pech.setPechType(PechEntity.FORAGER);
        player.teleportTo(9802.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A box from x 9796 to 9805 and z -4 to 5, y 64 to 67: exactly the inside of the walls,
        // from the floor's top to the walls' top.
        AABB inside = new AABB(center).inflate(4.0, 0.0, 4.0).expandTowards(0.0, 2.0, 0.0);
        double farthest = 0.0;
        try {
            // The untamed pech runs from him; once he hits it, it and he fight.
            for (int tick = 0; tick < 400; tick++) {
                // Halfway through, the player strikes it; the first 200 ticks test running, the
                // last 200 fighting.
                if (tick == 200) {
                    player.attack(pech);
                }
                TCLaunch.launcher().tick(1);
                assertTrue(inside.contains(pech.position()), "left the pen at " + pech.position());
                // A small tolerance below 64, so standing on the floor passes but sinking into it
                // fails.
                assertTrue(pech.getY() > 63.99, "sank into the floor at " + pech.position());
                farthest = Math.max(farthest, pech.position().distanceTo(new Vec3(9799.5, 64, 0.5)));
            }
            // Moving more than two blocks from where it spawned shows it ran rather than stood
            // still.
            assertTrue(farthest > 2.0);
            // The player took damage, so the pech fought back.
            assertTrue(player.getHealth() < player.getMaxHealth());
        } finally {
            pech.discard();
            player.setHealth(player.getMaxHealth());
        }
    }

    @Test
    void aCultistFallenOutOfTheWorldDiesThereAndADroppedItemIsGone() throws ReflectiveOperationException {
        ServerLevel level = level();
        // No ground under the spot, down to the bottom of the world.
        LegacyThaumcraftMobEntity cultist = spawn(level, TCEntityTypes.CULTIST.get(), 9900.5, 64, 0.5);
        ItemEntity item = new ItemEntity(level, 9900.5, 64, 2.5, new ItemStack(Items.APPLE));
        level.addFreshEntity(item);
        // Ticks until both the cultist and the apple are removed, giving up after 400 ticks.
        for (int tick = 0; tick < 400 && !(cultist.isRemoved() && item.isRemoved()); tick++) {
            TCLaunch.launcher().tick(1);
        }
        // Dying as well as being removed shows it was killed there, not just discarded.
        assertTrue(cultist.isRemoved() && cultist.isDeadOrDying());
        assertTrue(item.isRemoved());
    }
}
