// Stand-in for NeoForge's MobSpawnEvent: the spawn placement check that can force a mob's spawn rules to pass or fail.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

/**
 * This outer class holds nothing here, unlike NeoForge's MobSpawnEvent, which extends EntityEvent
 * and carries the mob, its level and its x, y and z spawn coordinates for its other subclasses.
 */
public abstract class MobSpawnEvent extends Event {
    /** Posted after a spawn type's placement rules ran; a result other than DEFAULT overrides them. */
    public static class SpawnPlacementCheck extends Event {
        public enum Result {
            SUCCEED, DEFAULT, FAIL
        }

        private final EntityType<?> entityType;
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final BlockPos pos;
        private final RandomSource random;
        private final boolean defaultResult;
        private Result result = Result.DEFAULT;

        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos,
                RandomSource random, boolean defaultResult) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
            this.random = random;
            this.defaultResult = defaultResult;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public BlockPos getPos() {
            return pos;
        }

        public RandomSource getRandom() {
            return random;
        }

        public boolean getDefaultResult() {
            return defaultResult;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        public boolean getPlacementCheckResult() {
            return result == Result.DEFAULT ? defaultResult : result == Result.SUCCEED;
        }
    }
}
