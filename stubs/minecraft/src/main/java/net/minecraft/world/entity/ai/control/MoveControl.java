// Stand-in for Minecraft's MoveControl: the point a mob wants to move to and at what speed, walked by the mob's own movement.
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

    /**
     * Turns the wanted point into the mob's own walk: it faces the point and walks forward at its speed, so its movement
     * meets the blocks and gravity; a mob without gravity also climbs or sinks toward it. A walker blocked by a step it
     * cannot walk up, or below a point right above it, jumps.
     */
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getY();
            double dz = wantedZ - mob.getZ();
            double horizontal = dx * dx + dz * dz;
            if (horizontal + dy * dy < 2.5E-7) {
                mob.setZza(0.0F);
                return;
            }
            if (horizontal > 2.5E-7) {
                mob.setYRot(rotlerp(mob.getYRot(), (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0), 90.0F));
            }
            mob.setSpeed((float) (speedModifier * mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)));
            if (mob.isNoGravity()) {
                mob.setYya(Math.abs(dy) < 1.0E-3 ? 0.0F : (float) Math.copySign(mob.getSpeed(), dy));
                if (horizontal < 0.01) {
                    mob.setZza(0.0F);
                }
            } else if (mob.onGround() && (dy > mob.maxUpStep() && horizontal < Math.max(1.0, mob.getBbWidth() * mob.getBbWidth())
                    || mob.horizontalCollision && horizontal > 0.01 && canJumpOnto(dx, dz, Math.sqrt(horizontal)))) {
                mob.getJumpControl().jump();
                operation = Operation.JUMPING;
            }
        } else if (operation == Operation.JUMPING) {
            if (mob.onGround()) {
                operation = Operation.WAIT;
            }
        } else {
            mob.setZza(0.0F);
            mob.setYya(0.0F);
        }
    }

    /** Whether what blocks the way ahead is one block high, with room above it. */
    private boolean canJumpOnto(double dx, double dz, double distance) {
        double reach = mob.getBbWidth() * 0.5 + 0.5;
        net.minecraft.core.BlockPos ahead = net.minecraft.core.BlockPos.containing(mob.getX() + dx / distance * reach, mob.getY() + 1.0,
                mob.getZ() + dz / distance * reach);
        return !mob.level().getBlockState(ahead).blocksMotion() && !mob.level().getBlockState(ahead.above()).blocksMotion();
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
