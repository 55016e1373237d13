// Stand-in for Minecraft's Camera: where the view is and which entity it follows; placed at that entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /** Follows the entity from its eyes (or from behind when detached). */
    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        if (entity != null) {
            this.position = entity.getEyePosition();
            this.rotation.rotationYXZ((float) Math.PI - entity.getYRot() * ((float) Math.PI / 180F),
                    -entity.getXRot() * ((float) Math.PI / 180F), 0.0F);
        }
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
