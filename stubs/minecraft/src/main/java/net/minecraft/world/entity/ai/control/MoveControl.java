// Stand-in for Minecraft's MoveControl: the point a mob wants to move to and at what speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return operation == Operation.MOVE_TO;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    /** The angle from one yaw toward another, turned by at most the limit (degrees). */
    protected float rotlerp(float from, float to, float limit) {
        float delta = net.minecraft.util.Mth.wrapDegrees(to - from);
        delta = Math.max(-limit, Math.min(limit, delta));
        float result = from + delta;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
        }
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
