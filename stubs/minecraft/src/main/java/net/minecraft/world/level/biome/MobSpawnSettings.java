// Stand-in for Minecraft's MobSpawnSettings: the mobs that spawn in a biome, by spawn group (read from the biome JSON's "spawners").
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Keeps only the per-category spawner lists; the game's settings also hold spawn costs and a
 * creature spawn probability.
 */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());

    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    private MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, WeightedRandomList.create(List.of()));
    }

    /** Reads {"creature": [{"type": "minecraft:cow", "weight": 8, "minCount": 4, "maxCount": 4}], ...}. */
    public static MobSpawnSettings fromJson(JsonObject json) {
        Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);
        for (MobCategory category : MobCategory.values()) {
            String name = category.name().toLowerCase(java.util.Locale.ROOT);
            if (!json.has(name)) {
                continue;
            }
            List<SpawnerData> entries = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray(name)) {
                JsonObject entry = element.getAsJsonObject();
                // Unknown entity types are skipped, where the game's codec rejects the whole
                // biome.
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(entry.get("type").getAsString())).orElse(null);
                if (type != null) {
                    entries.add(new SpawnerData(type, entry.get("weight").getAsInt(), entry.get("minCount").getAsInt(), entry.get("maxCount").getAsInt()));
                }
            }
            spawners.put(category, WeightedRandomList.create(entries));
        }
        return new MobSpawnSettings(spawners);
    }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int weight;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }
}
