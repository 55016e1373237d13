// Stand-in for Minecraft's ServerLevelAccessor: an accessor that can name its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    /** Adds the entity and every passenger riding it. */
    default void addFreshEntityWithPassengers(net.minecraft.world.entity.Entity entity) {
        getLevel().addFreshEntity(entity);
        for (net.minecraft.world.entity.Entity passenger : entity.getPassengers()) {
            addFreshEntityWithPassengers(passenger);
        }
    }
}
