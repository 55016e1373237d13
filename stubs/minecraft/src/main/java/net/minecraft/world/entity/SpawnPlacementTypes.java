// Stand-in for Minecraft's SpawnPlacementTypes: on the ground (a sturdy top below, room at the spot) or anywhere.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, entityType) -> true;
    SpawnPlacementType ON_GROUND = (level, pos, entityType) ->
            level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                    && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
}
