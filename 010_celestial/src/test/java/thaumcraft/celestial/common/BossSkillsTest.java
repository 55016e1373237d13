package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.entity.CelestialBossActions;
import thaumcraft.celestial.common.entity.CelestialBossEntity;
import thaumcraft.celestial.common.entity.CelestialBossVfxEntity;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.registry.CelestialEntities;

class BossSkillsTest {

    @Test
    void everyBossSkillPlaysItsWholeTimelineAndReturnsTheBossToIdle() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.getAbilities().invulnerable = true;
        player.teleportTo(-9500.5, 64, 0.5);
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
                for (int skill = 1; skill <= actions.size(); skill++) {
                    boss.setTarget(player);
                    boss.forceSkill(skill);
                    CelestialLaunch.launcher().tick(actions.get(skill - 1).duration());
                    assertEquals(CelestialBossEntity.IDLE, boss.combatState(), boss.kind() + " skill " + skill);
                    // Summoned minions would draw the boss's attention from the player.
                    level.getEntitiesOfClass(CelestialMinionEntity.class, arena).forEach(minion -> minion.discard());
                }
                boss.discard();
            }
            // Every effect a skill left behind has run out within its lifetime.
            CelestialLaunch.launcher().tick(300);
            assertEquals(0, level.getEntitiesOfClass(CelestialBossVfxEntity.class, arena).size());
        } finally {
            player.getAbilities().invulnerable = false;
            player.teleportTo(0.5, 64, 0.5);
        }
    }
}
