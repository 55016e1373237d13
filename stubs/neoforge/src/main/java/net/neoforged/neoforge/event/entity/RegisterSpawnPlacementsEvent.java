// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: mods set or combine the spawn placement rules of entity types.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation {
        /** Both the old and the new predicate must pass. */
        AND,
        /** Either predicate may pass. */
        OR,
        /** The new predicate and placement replace the old ones. */
        REPLACE
    }

    private final Map<EntityType<?>, SpawnPlacements.Data> entries;

    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, SpawnPlacements.Data> entries) {
        this.entries = entries;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.Data old = entries.get(entityType);
        if (old == null || operation == Operation.REPLACE) {
            entries.put(entityType, new SpawnPlacements.Data(heightmap, placementType, predicate));
            return;
        }
        SpawnPlacements.SpawnPredicate<T> previous = (SpawnPlacements.SpawnPredicate<T>) old.predicate();
        SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.AND
                ? (type, level, spawnType, pos, random) -> previous.test(type, level, spawnType, pos, random) && predicate.test(type, level, spawnType, pos, random)
                : (type, level, spawnType, pos, random) -> previous.test(type, level, spawnType, pos, random) || predicate.test(type, level, spawnType, pos, random);
        entries.put(entityType, new SpawnPlacements.Data(old.heightmap(), old.placement(), combined));
    }
}
