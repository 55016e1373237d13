package thaumcraft.common.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

/** Bosses and other mobs spawned from their registered types and ticked with the launcher's server. */
class MobJobsTest {
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /** A stone floor of the given radius one block under the position. */
    private static void floor(ServerLevel level, BlockPos center, int radius) {
        BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, -1, radius))
                .forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
    }

    private static <T extends LivingEntity> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void anEldritchGuardianShootsOrScreamsAtItsTargetFromRange() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(7010, 64, 0), 12);
        LegacyThaumcraftMobEntity guardian = spawn(level, TCEntityTypes.ELDRITCH_GUARDIAN.get(), 7000.5, 64, 0.5);
        Cow cow = spawn(level, EntityType.COW, 7020.5, 64, 0.5);
        cow.setNoAi(true);
        guardian.setTarget(cow);

        for (int tick = 0; tick < 200 && !cow.hasEffect(MobEffects.WEAKNESS) && !cow.hasEffect(MobEffects.WITHER); tick++) {
            TCLaunch.launcher().tick(1);
        }
        assertTrue(cow.hasEffect(MobEffects.WEAKNESS) || cow.hasEffect(MobEffects.WITHER));
        assertTrue(guardian.distanceTo(cow) > 8.0);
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
        TCLaunch.launcher().tick(151);

        warden.setAbsorptionAmount(5.0F);
        float health = warden.getHealth();
        assertTrue(warden.hurt(level.damageSources().playerAttack(player), 1000.0F));
        assertTrue(warden.getHealth() >= health - 35.0F);
        assertTrue(warden.hasEffect(MobEffects.REGENERATION));
        assertEquals(150, warden.frenzyTicks());
        TCLaunch.launcher().tick(150);
        assertEquals(0, warden.frenzyTicks());
        long fields = BlockPos.betweenClosedStream(home.offset(-20, 0, -20), home.offset(20, 0, 20))
                .filter(pos -> level.getBlockState(pos).is(TCBlocks.WARDEN_FIELD.get()))
                .count();
        assertTrue(fields > 100);

        warden.die(level.damageSources().playerAttack(player));
        assertFalse(level.getEntitiesOfClass(SpecialItemEntity.class, warden.getBoundingBox().inflate(2.0),
                item -> item.getItem().is(TCItems.PRIMORDIAL_PEARL.get())).isEmpty());
    }

    @Test
    void anEldritchGolemSlamsFoesBesideItButSparesEldritchMobs() throws ReflectiveOperationException {
        ServerLevel level = level();
        floor(level, new BlockPos(7200, 64, 0), 6);
        LegacyThaumcraftMobEntity golem = spawn(level, TCEntityTypes.ELDRITCH_GOLEM.get(), 7200.5, 64, 0.5);
        Cow cow = spawn(level, EntityType.COW, 7202.5, 64, 0.5);
        cow.setNoAi(true);
        LegacyThaumcraftMobEntity crab = spawn(level, TCEntityTypes.ELDRITCH_CRAB.get(), 7198.5, 64, 0.5);
        crab.setNoAi(true);
        golem.setTarget(cow);

        TCLaunch.launcher().tick(1);
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        assertTrue(cow.getDeltaMovement().x > 0.0);
        assertEquals(crab.getMaxHealth(), crab.getHealth());
    }
}
