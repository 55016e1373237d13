// Stand-in for Minecraft's BaseSpawner: the entity a mob spawner makes, held as its type id.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

public class BaseSpawner {
    private ResourceLocation entityId;

    public void setEntityId(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        entityId = EntityType.getKey(type);
    }

    public ResourceLocation getEntityId() {
        return entityId;
    }

    public void load(CompoundTag tag) {
        // Reads SpawnData as an id string, whereas Minecraft stores it as a compound of entity
        // data.
        entityId = tag.contains("SpawnData") ? ResourceLocation.tryParse(tag.getString("SpawnData")) : null;
    }

    public CompoundTag save(CompoundTag tag) {
        if (entityId != null) {
            tag.putString("SpawnData", entityId.toString());
        }
        return tag;
    }
}
