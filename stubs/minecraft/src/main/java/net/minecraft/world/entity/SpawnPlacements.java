// Stand-in for Minecraft's SpawnPlacements: the spawn rules per entity type (as set by RegisterSpawnPlacementsEvent), checked with NeoForge's placement check event.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private SpawnPlacements() {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
    }

    public record Data(Heightmap.Types heightmap, SpawnPlacementType placement, SpawnPredicate<?> predicate) {
    }

    /** The table RegisterSpawnPlacementsEvent fills. */
    public static Map<EntityType<?>, Data> entries() {
        return DATA_BY_TYPE;
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement();
    }

    public static Heightmap.Types getHeightmapType(EntityType<?> type) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : data.heightmap();
    }

    /** The type's own rule (true when it has none), then the placement check event, which may override it. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType,
            BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        boolean result = data == null || ((SpawnPredicate<T>) data.predicate()).test(type, level, spawnType, pos, random);
        return NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level, spawnType, pos, random, result))
                .getPlacementCheckResult();
    }
}
