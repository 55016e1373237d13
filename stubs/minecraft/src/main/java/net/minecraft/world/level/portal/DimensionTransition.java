// Stand-in for Minecraft's DimensionTransition: where an entity changing dimension arrives, and what runs after.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
        PostDimensionTransition postDimensionTransition) {
    /** The portal sound is client-side: nothing to play. */
    public static final PostDimensionTransition PLAY_PORTAL_SOUND = entity -> {
    };
    public static final PostDimensionTransition DO_NOTHING = entity -> {
    };

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);
    }
}
