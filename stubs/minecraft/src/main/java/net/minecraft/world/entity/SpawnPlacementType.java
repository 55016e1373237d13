// Stand-in for Minecraft's SpawnPlacementType: where in a column an entity type may be placed when spawned.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> entityType);
}
