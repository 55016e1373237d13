// Stand-in for Minecraft's Camera: where the view is and which entity it follows; placed at that entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Follows the entity from its eyes (or from behind when detached). */
    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        if (entity != null) {
            this.position = entity.getEyePosition();
            this.xRot = entity.getXRot();
            this.yRot = entity.getYRot();
            this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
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

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
