// Stand-in for NeoForge's EntityTeleportEvent: posted before an entity teleports; cancelling it keeps the entity in place.
package net.neoforged.neoforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    private Vec3 target;

    protected EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.target = new Vec3(targetX, targetY, targetZ);
    }

    public Vec3 getTarget() {
        return target;
    }

    public void setTarget(Vec3 target) {
        this.target = target;
    }

    /** A player lands a thrown ender pearl. */
    public static class EnderPearl extends EntityTeleportEvent {
        private final ServerPlayer player;
        private final ThrownEnderpearl pearlEntity;

        /**
         * Unlike NeoForge's event, there is no hit result and no fall damage to read or change;
         * only the player, the target and the pearl are kept.
         */
        public EnderPearl(ServerPlayer player, double targetX, double targetY, double targetZ, ThrownEnderpearl pearlEntity) {
            super(player, targetX, targetY, targetZ);
            this.player = player;
            this.pearlEntity = pearlEntity;
        }

        public ServerPlayer getPlayer() {
            return player;
        }

        public ThrownEnderpearl getPearlEntity() {
            return pearlEntity;
        }
    }
}
