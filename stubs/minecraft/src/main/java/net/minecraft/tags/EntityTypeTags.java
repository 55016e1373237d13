// Stand-in for Minecraft's EntityTypeTags: the game's entitytype tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Declares just one of Minecraft's entity type tag keys.
 */
public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");

    private EntityTypeTags() {
    }

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
