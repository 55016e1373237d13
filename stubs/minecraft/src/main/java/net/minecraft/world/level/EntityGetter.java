// Stand-in for Minecraft's EntityGetter: finds the entities and players a level holds.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Keeps every entity, spectators included, whereas Minecraft's two-argument form filters
        // spectators out.
        return getEntitiesOfClass(type, box, entity -> true);
    }

    List<? extends Player> players();

    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** The nearest player within the distance (any distance when negative), skipping creative ones when asked. */
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean notCreative) {
        Player nearest = null;
        double best = distance < 0.0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            if (notCreative && player.isCreative() || player.isSpectator()) {
                continue;
            }
            double d = player.distanceToSqr(x, y, z);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }
}
