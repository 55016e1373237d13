/*
 * Applies the worldgen config toggles to natural and chunk-generation spawns of the mod's mobs by
 * failing the placement check when a toggle is off. Fire bats must also be in the Nether or spawn
 * on Halloween. The class also offers a randomised light check that can serve as a monster spawn
 * predicate.
 */
package thaumcraft.common.worldgen;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.registry.TCEntityTypes;

@EventBusSubscriber(modid = "thaumcraft")
public final class LegacyWorldgenSpawnRules {
    private LegacyWorldgenSpawnRules() {
    }

    @SubscribeEvent
    public static void checkConfiguredNaturalSpawn(MobSpawnEvent.SpawnPlacementCheck event) {
        // Spawns from spawners, eggs, commands and every other cause are left alone.
        if (event.getSpawnType() != MobSpawnType.NATURAL
                && event.getSpawnType() != MobSpawnType.CHUNK_GENERATION) {
            return;
        }

        EntityType<?> entity = event.getEntityType();
        // Entity types not matched below keep allowed set to true, so the event is left unchanged.
        boolean allowed = true;
        if (entity == TCEntityTypes.BRAINY_ZOMBIE.get()
                || entity == TCEntityTypes.GIANT_BRAINY_ZOMBIE.get()) {
            allowed = TCWorldgenConfig.spawnBrainyZombies();
        } else if (entity == TCEntityTypes.FIRE_BAT.get()) {
            // LocalDate.now reads the server's clock in its default time zone.
            allowed = TCWorldgenConfig.spawnFireBats()
                    && (event.getLevel().getLevel().dimension().equals(Level.NETHER)
                    || isHalloween(LocalDate.now()));
        } else if (entity == TCEntityTypes.WISP.get()) {
            allowed = TCWorldgenConfig.spawnWisps();
        } else if (entity == TCEntityTypes.TAINTACLE.get()) {
            allowed = TCWorldgenConfig.spawnTaintacles();
        } else if (entity == TCEntityTypes.TAINT_SPORE.get()
                || entity == TCEntityTypes.TAINT_SPORE_SWARMER.get()) {
            allowed = TCWorldgenConfig.spawnTaintSpores();
        } else if (entity == TCEntityTypes.PECH.get()) {
            allowed = TCWorldgenConfig.spawnPechs();
        } else if (entity == TCEntityTypes.ELDRITCH_GUARDIAN.get()) {
            allowed = TCWorldgenConfig.spawnElders();
        }

        if (!allowed) {
            // This handler can only veto a spawn; an allowed spawn keeps whatever result the
            // default check or other handlers give.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    public static boolean isHalloween(LocalDate date) {
        return date.getMonthValue() == 10 && date.getDayOfMonth() == 31;
    }

    public static boolean checkLegacyMonsterSpawnRules(
            EntityType<? extends Monster> entity, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Two random gates run before the vanilla check. Sky light 15 passes only when nextInt(32)
        // returns 15 or more, 17 times in 32. Block light 7 passes only on a roll of 7, 1 in 8.
        // Full darkness always passes both.
        if (level.getBrightness(LightLayer.SKY, pos) > random.nextInt(32)) {
            return false;
        }
        if (level.getBrightness(LightLayer.BLOCK, pos) > random.nextInt(8)) {
            return false;
        }
        return Monster.checkAnyLightMonsterSpawnRules(entity, level, spawnType, pos, random);
    }
}
