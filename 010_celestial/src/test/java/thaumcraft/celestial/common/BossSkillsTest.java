/*
 * Runs the celestial bosses inside the live game world that CelestialLaunch provides, advancing
 * server ticks and checking entity state after each step. The first test forces every numbered
 * skill of six boss types, one after another, on a walled floor. After each skill's own duration
 * it expects the boss back at IDLE, and it expects no visual-effect entity to outlast a further
 * 300 ticks. The second test covers spawn protection, the fixed share of a player's health that a
 * blow takes, the per-hit cap on damage to the boss, and the boss's death drops. The third hatches
 * a boss from its egg and watches it fight for 600 ticks. Each test undoes its changes to the
 * player and world in a finally block.
 */
package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.entity.CelestialBossActions;
import thaumcraft.celestial.common.entity.CelestialBossEntity;
import thaumcraft.celestial.common.entity.CelestialBossVfxEntity;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;

class BossSkillsTest {
    /** The floor the bosses fight on, walled four blocks high all round so that no blow throws anyone off it. */
    private static void arena(ServerLevel level, BlockPos center, int radius) {
        // The floor is laid first and the walls go on top of it. The loop covers a box one block
        // taller than three, that is y offsets 0 to 3, so the wall is four blocks high.
        CelestialLaunch.floor(level, center, radius);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, 0, -radius), center.offset(radius, 3, radius))) {
            // Only the outer ring of the square gets stone. For center x -9505 and radius 24, only
            // x -9529 or -9481, or a z 24 away from the center, pass, so the inside stays open.
            // Flag 3 updates neighbours and sends the change to clients.
            if (Math.abs(pos.getX() - center.getX()) == radius || Math.abs(pos.getZ() - center.getZ()) == radius) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    @Test
    void everyBossSkillPlaysItsWholeTimelineAndReturnsTheBossToIdle() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        // Invulnerable so that the blows from every skill of every boss cannot kill the player and
        // cut the run short.
        player.getAbilities().invulnerable = true;
        player.teleportTo(-9500.5, 64, 0.5);
        arena(level, new BlockPos(-9505, 64, 0), 24);
        // This box is far wider than the 49-block walled square, so minions and effects are still
        // found if they land outside it.
        AABB arena = new AABB(-9700, -64, -200, -9300, 320, 200);
        List<Supplier<EntityType<CelestialBossEntity>>> types = List.of(CelestialEntities.DECEPTOR, CelestialEntities.AKAZA,
                CelestialEntities.PIGLIN_GLUTTON, CelestialEntities.ENCHANTER, CelestialEntities.CELESTIAL_DRAGON,
                CelestialEntities.DIMMER_SISTER);
        try {
            for (Supplier<EntityType<CelestialBossEntity>> type : types) {
                CelestialBossEntity boss = type.get().create(level);
                boss.setPos(-9505.5, 64, 0.5);
                level.addFreshEntity(boss);
                List<CelestialBossActions.Action> actions = CelestialBossActions.actions(boss.kind());
                // Skills are numbered from 1, so skill n plays the action at index n - 1.
                for (int skill = 1; skill <= actions.size(); skill++) {
                    // Each skill starts with both back in their places, whatever the last one's blows and dashes did.
                    player.teleportTo(-9500.5, 64, 0.5);
                    boss.teleportTo(-9505.5, 64, 0.5);
                    boss.setTarget(player);
                    boss.forceSkill(skill);
                    // Exactly the action's own duration is ticked, so a timeline that runs even
                    // one tick long fails the IDLE check below.
                    CelestialLaunch.launcher().tick(actions.get(skill - 1).duration());
                    assertEquals(CelestialBossEntity.IDLE, boss.combatState(), boss.kind() + " skill " + skill);
                    // Summoned minions would draw the boss's attention from the player.
                    level.getEntitiesOfClass(CelestialMinionEntity.class, arena).forEach(minion -> minion.discard());
                }
                // Each boss is removed before the next type is spawned, so only one boss fights
                // the player at a time.
                boss.discard();
            }
            // Every effect a skill left behind has run out within its lifetime.
            CelestialLaunch.launcher().tick(300);
            // By now every boss has been discarded, so any effect entity still in the box outlived
            // its own lifetime.
            assertEquals(0, level.getEntitiesOfClass(CelestialBossVfxEntity.class, arena).size());
        } finally {
            // Runs even when an assertion fails, because other tests also take this player from
            // CelestialLaunch.player().
            player.getAbilities().invulnerable = false;
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void aBossBlowTakesAFixedShareOfAPlayersHealthWhileHitsOnTheBossAreCappedAndItsDeathDropsItsSigilAndAlloy() throws Exception {
        // A separately joined player, so the health loss and the Resistance effect stay off the
        // player that other tests use.
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("challenger");
        ServerLevel level = CelestialLaunch.level();
        CelestialBossEntity boss = CelestialEntities.AKAZA.get().create(level);
        boss.setPos(-9800.5, 64, 0.5);
        // The floor is centred on the boss's block with radius 9, wide enough for the player
        // standing 3 blocks east of it.
        CelestialLaunch.floor(level, boss.blockPosition(), 9);
        // Without AI, so its skills cannot carry it off the floor before the blows.
        boss.setNoAi(true);
        level.addFreshEntity(boss);
        // This 20-block box around the boss is used both to find its drops and to clear them
        // afterwards.
        AABB around = new AABB(-9810, 54, -10, -9790, 74, 10);
        try {
            // Spawn protection: the first 60 ticks no attacker can hurt it (the player is far away meanwhile).
            assertFalse(boss.hurt(level.damageSources().playerAttack(player), 1000.0F));
            // 61 ticks carries the boss just past the 60-tick protection window before the player
            // comes near.
            CelestialLaunch.launcher().tick(61);
            player.teleportTo(-9803.5, 64, 0.5);

            // Resistance V would turn any ordinary blow aside; the boss still takes 5 of 20 health.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 4));
            boss.doHurtTarget(player);
            // The player starts at 20 health, so 20 - 5 leaves 15, give or take 0.01.
            assertEquals(15.0F, player.getHealth(), 0.01F);

            // A lone boss takes at most a hundredth of its health per hit, or 20.
            float health = boss.getHealth();
            // The damage is far above any cap, so the loss measured next is the cap itself. hurt
            // must now return true because protection is over.
            assertTrue(boss.hurt(level.damageSources().playerAttack(player), 100_000.0F));
            // The cap is the greater of 20 and a hundredth of max health. A max of 5000 allows 50;
            // a max of 1000 allows only 20.
            assertTrue(health - boss.getHealth() <= Math.max(20.0F, boss.getMaxHealth() * 0.01F));

            // Down to its last health, the next hit slays it.
            boss.setHealth(1.0F);
            // The hit just dealt leaves the boss in its post-hit invulnerable window, which would
            // swallow the killing blow unless it is cleared.
            boss.invulnerableTime = 0;
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
            player.attack(boss);
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, around);
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(CelestialItems.AKAZA_SIGIL.get())));
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(CelestialItems.ASTRAL_ALLOY.get())));
        } finally {
            // The drops are cleared before the boss and the player go, even when an assertion
            // failed.
            level.getEntitiesOfClass(ItemEntity.class, around).forEach(drop -> drop.discard());
            boss.discard();
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    @Test
    void aDeceptorHatchedFromItsEggOnAnArenaFloorFightsThePlayerThereWithoutSinkingThroughIt() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        // The player is placed 5 blocks east of the arena centre before the arena is built, so the
        // walls do not land on the player.
        player.teleportTo(-9895.5, 64, 0.5);
        arena(level, new BlockPos(-9900, 64, 0), 12);
        player.getAbilities().invulnerable = true;
        ItemStack egg = new ItemStack(CelestialItems.DECEPTOR_SPAWN_EGG.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        // The clicked block is at y 63 and the UP face is used, so the egg places the boss on top
        // at y 64, the height the loop below guards.
        BlockPos clicked = new BlockPos(-9900, 63, 0);
        player.gameMode.useItemOn(player, level, egg, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
        AABB arena = new AABB(-9911, 63, -11, -9889, 80, 11);
        // getFirst throws on an empty list, so the test fails here if the egg hatched nothing.
        CelestialBossEntity boss = level.getEntitiesOfClass(CelestialBossEntity.class, arena).getFirst();
        Set<Integer> states = new HashSet<>();
        try {
            for (int tick = 0; tick < 600; tick++) {
                CelestialLaunch.launcher().tick(1);
                states.add(boss.combatState());
                // The height is checked every tick, not only at the end, so a brief sink during a
                // skill is caught.
                assertTrue(boss.getY() > 63.99, "sank to " + boss.position());
            }
            assertTrue(arena.contains(boss.position()));
            // More than one distinct combat state shows that the boss actually used skills rather
            // than standing idle for all 600 ticks.
            assertTrue(states.size() > 1, "states seen " + states);
        } finally {
            player.getAbilities().invulnerable = false;
            // The box is inflated by 16 because minions may roam past the walls.
            level.getEntitiesOfClass(CelestialMinionEntity.class, arena.inflate(16.0)).forEach(minion -> minion.discard());
            boss.discard();
            player.teleportTo(0.5, 64, 0.5);
        }
    }
}
