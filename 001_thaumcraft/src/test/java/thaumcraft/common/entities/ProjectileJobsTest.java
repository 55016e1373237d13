/*
 * Launches focus projectiles on the shared player's level and checks what they hit. Each test
 * builds its projectile directly and sets its position and velocity by hand. It then ticks the
 * launcher and asserts that the projectile was removed, that cows from target were hurt or
 * affected, or how the blocks where it landed changed.
 */
package thaumcraft.common.entities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;

/** Focus projectiles flying on the launcher's level and what they leave where they land. */
class ProjectileJobsTest {
    @Test
    void aShockOrbHurtsWhatIsNearWhereItLandsAndLeavesShockFieldsThatKeepHurting() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos center = new BlockPos(9000, 64, 0);
        // A 13 by 13 stone floor one block under the landing point.
        BlockPos.betweenClosed(center.offset(-6, -1, -6), center.offset(6, -1, 6))
                .forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        // The blast reaches only what it has a clear line to, feet included: this cow stands over a gap.
        level.setBlock(center.offset(1, -1, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Cow cow = EntityType.COW.create(level);
        cow.moveTo(center.getX() + 1.5, center.getY(), center.getZ() + 0.5, 0.0F, 0.0F);
        cow.setNoAi(true);
        cow.setOnGround(true);
        level.addFreshEntity(cow);
        // As the shock focus with the earth shock upgrade casts it.
        ShockOrbEntity orb = new ShockOrbEntity(level, player);
        orb.configure(3, 5);
        orb.setPos(center.getX() + 0.5, center.getY() + 2.0, center.getZ() + 0.5);
        // Dropping half a block a tick from two blocks up, it lands near the floor's center in a
        // few ticks.
        orb.setDeltaMovement(0.0, -0.5, 0.0);
        level.addFreshEntity(orb);

        // Ticks until the orb is removed on landing, giving up after 40 ticks.
        for (int tick = 0; tick < 40 && !orb.isRemoved(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(orb.isRemoved());
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        // Any airy light block within three blocks of the center counts as a shock field;
        // immutable is needed because betweenClosedStream reuses one mutable position.
        BlockPos field = BlockPos.betweenClosedStream(center.offset(-3, 0, -3), center.offset(3, 0, 3))
                .filter(pos -> level.getBlockState(pos).is(TCBlocks.AIRY_LIGHT.get())).findFirst().orElseThrow().immutable();

        Cow wanderer = EntityType.COW.create(level);
        wanderer.moveTo(field.getX() + 0.5, field.getY(), field.getZ() + 0.5, 0.0F, 0.0F);
        wanderer.setNoAi(true);
        level.addFreshEntity(wanderer);
        // One tick standing in the field is enough to hurt.
        TCLaunch.launcher().tick(1);
        assertTrue(wanderer.getHealth() < wanderer.getMaxHealth());
    }

    @Test
    void focusBoltsHitWhatTheyFlyIntoAnEmberSetsItAlightAndAFrostShardSlowsIt() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        Cow burnt = target(level, 9100.5);
        EmberEntity ember = new EmberEntity(level, player, 0.0F);
        // Four blocks west of its target at cow height, flying one block a tick along x.
        ember.setPos(9096.5, 64.7, 0.5);
        ember.setDeltaMovement(1.0, 0.0, 0.0);
        level.addFreshEntity(ember);
        Cow chilled = target(level, 9200.5);
        FrostShardEntity shard = new FrostShardEntity(TCEntityTypes.FROST_SHARD.get(), level);
        shard.setOwner(player);
        // Also four blocks west, at one and a half blocks a tick, so both bolts reach their cows
        // well within the ten ticks.
        shard.setPos(9196.5, 64.9, 0.5);
        shard.setDeltaMovement(1.5, 0.0, 0.0);
        level.addFreshEntity(shard);

        TCLaunch.launcher().tick(10);
        assertTrue(ember.isRemoved() && shard.isRemoved());
        assertTrue(burnt.isOnFire() && burnt.getHealth() < burnt.getMaxHealth());
        assertTrue(chilled.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && chilled.getHealth() < chilled.getMaxHealth());
    }

    @Test
    void aPrimalOrbBlastsOutTheBlocksWhereItLands() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos wall = new BlockPos(9300, 64, 0);
        level.setBlock(wall, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        // As the primal focus casts it, then aimed at the wall.
        PrimalOrbEntity orb = new PrimalOrbEntity(level, player, false);
        // Moving half a block a tick from x 9297.5, the orb reaches the dirt block's face at 9300
        // in five ticks.
        orb.setPos(9297.5, 64.5, 0.5);
        orb.setDeltaMovement(0.5, 0.0, 0.0);
        // Seeded so that its rare special roll (a node or taint where it lands, 2 in 100) misses.
        orb.getRandom().setSeed(0L);
        level.addFreshEntity(orb);

        TCLaunch.launcher().tick(20);
        assertTrue(orb.isRemoved());
        assertTrue(level.getBlockState(wall).isAir());
    }

    @Test
    void aCultistLeadersSpellIsAHomingOrbThatHurtsItsTarget() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        LegacyThaumcraftMobEntity leader = TCEntityTypes.CULTIST_LEADER.get().create(level);
        leader.moveTo(9400.5, 64, 0.5, 0.0F, 0.0F);
        leader.prepareForSummon();
        leader.setNoAi(true);
        level.addFreshEntity(leader);
        Cow cow = target(level, 9406.5);
        leader.setTarget(cow);

        // Fires one ranged attack at once, without AI, and its orb is taken as the first within
        // two blocks of the leader.
        leader.tryLegacyRangedAttack();
        GolemOrbEntity orb = level.getEntitiesOfClass(GolemOrbEntity.class, leader.getBoundingBox().inflate(2.0)).get(0);
        // Sent off sideways, it turns back to its target.
        orb.setDeltaMovement(0.0, 0.0, 0.66);
        // Forty ticks let the orb turn back and reach the cow six blocks east.
        TCLaunch.launcher().tick(40);
        assertTrue(orb.isRemoved());
        assertTrue(cow.getHealth() < cow.getMaxHealth());
    }

    /**
     * AI off and no gravity keep the cow at y 64 and z 0.5 in the bolt's path, with no floor under
     * it.
     */
    private static Cow target(ServerLevel level, double x) {
        Cow cow = EntityType.COW.create(level);
        cow.moveTo(x, 64, 0.5, 0.0F, 0.0F);
        cow.setNoAi(true);
        cow.setNoGravity(true);
        level.addFreshEntity(cow);
        return cow;
    }
}
