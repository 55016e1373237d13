/*
 * Steers a watcher toward the wanted point each tick while its navigation still has a path. It
 * turns the body at most 30 degrees per tick and eases speed toward the requested value. It adds a
 * small sine-wave drift sideways and vertically and aims the look control ahead along the
 * direction of travel. Gazing is on only while this steering runs and is switched off on every
 * other path, so the flag follows actual movement.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

import thaumcraft.common.entities.WatcherEntity;

public final class WatcherMoveControl extends MoveControl {
    private final WatcherEntity watcher;

    public WatcherMoveControl(WatcherEntity watcher) {
        super(watcher);
        this.watcher = watcher;
    }

    @Override
    public void tick() {
        // Both checks are needed because this tick never resets the operation. After navigation
        // finishes, the operation can still read MOVE_TO, and the else branch then stops the mob
        // instead of steering toward a stale point.
        if (this.operation == Operation.MOVE_TO && !this.watcher.getNavigation().isDone()) {
            double dx = this.wantedX - this.watcher.getX();
            double dy = this.wantedY - this.watcher.getY();
            double dz = this.wantedZ - this.watcher.getZ();
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A near-zero distance would divide by zero below, so the mob simply stops.
            if (length < 1.0E-6) {
                this.watcher.setSpeed(0.0F);
                this.watcher.setGazing(false);
                return;
            }

            dy /= length;
            float targetYaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90.0F;
            this.watcher.setYRot(this.rotlerp(this.watcher.getYRot(), targetYaw, 30.0F));
            this.watcher.yBodyRot = this.watcher.getYRot();

            float targetSpeed = (float) (this.speedModifier * this.watcher.getAttributeValue(Attributes.MOVEMENT_SPEED));
            // Speed moves one eighth of the way to the target each tick: from 0 toward 0.4 it goes
            // to 0.05, then to 0.09375.
            this.watcher.setSpeed(this.watcher.getSpeed() + (targetSpeed - this.watcher.getSpeed()) * 0.125F);

            // Adding the entity id shifts the phase, so neighbouring watchers do not sway in step.
            // The amplitude is 0.05 per tick.
            double offset = Math.sin((this.watcher.tickCount + this.watcher.getId()) * 0.5) * 0.05;
            double yawRadians = this.watcher.getYRot() * 0.017453292F;
            double cos = Math.cos(yawRadians);
            double sin = Math.sin(yawRadians);
            this.watcher.setDeltaMovement(this.watcher.getDeltaMovement().add(offset * cos, 0.0, offset * sin));

            offset = Math.sin((this.watcher.tickCount + this.watcher.getId()) * 0.75) * 0.05;
            // A second, faster sine is combined with a climb term proportional to current speed
            // and the vertical direction, so height follows the target.
            this.watcher.setDeltaMovement(this.watcher.getDeltaMovement().add(0.0, offset * (sin + cos) * 0.25 + this.watcher.getSpeed() * dy * 0.1, 0.0));

            double lookX = this.watcher.getX() + dx / length * 2.0;
            double lookY = this.watcher.getEyeY() + dy / length;
            double lookZ = this.watcher.getZ() + dz / length * 2.0;
            this.watcher.getLookControl().setLookAt(lookX, lookY, lookZ, 10.0F, 40.0F);
            this.watcher.setGazing(true);
        } else {
            this.watcher.setSpeed(0.0F);
            this.watcher.setGazing(false);
        }
    }
}
