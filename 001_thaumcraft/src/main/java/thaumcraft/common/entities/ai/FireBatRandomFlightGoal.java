/*
 * Random wandering for a fire bat that has no target and is not hanging. It keeps a block as a
 * waypoint and steers toward a point 0.4 below that block's centre, picking a fresh waypoint when
 * needed. Steering blends velocity toward fixed per-axis speeds, then eases yaw toward the new
 * heading.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.FireBatEntity;

/**
 * Wanders toward random nearby points while it has no target.
 */
public final class FireBatRandomFlightGoal extends Goal {

    private final FireBatEntity bat;
    /**
     * The waypoint persists across ticks, and across restarts of the goal, because nothing clears
     * it.
     */
    private BlockPos target;

    public FireBatRandomFlightGoal(FireBatEntity bat) {
        this.bat = bat;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return !bat.isHanging() && bat.getTarget() == null;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void tick() {
        // A new waypoint is picked in any of these cases: there is none yet, it is not air, it is
        // less than one block above the world floor, it is within 2 blocks (distSqr below 4), or a
        // 1-in-30 roll succeeds.
        if (target == null || !bat.level().isEmptyBlock(target)
                || target.getY() < bat.level().getMinBuildHeight() + 1
                || bat.getRandom().nextInt(30) == 0
                || target.distSqr(bat.blockPosition()) < 4.0) {
            // Each horizontal offset is the difference of two 0..6 rolls, giving -6..6 weighted
            // toward 0. The vertical offset ranges from -2 to 3, which biases wandering upward.
            target = bat.blockPosition().offset(
                    bat.getRandom().nextInt(7) - bat.getRandom().nextInt(7),
                    bat.getRandom().nextInt(6) - 2,
                    bat.getRandom().nextInt(7) - bat.getRandom().nextInt(7));
        }
        steer(target.getCenter().add(0.0, -0.4, 0.0));
    }

    private void steer(Vec3 destination) {
        Vec3 toward = destination.subtract(bat.position());
        Vec3 motion = bat.getDeltaMovement();
        bat.setDeltaMovement(
                motion.x + (Math.signum(toward.x) * 0.5 - motion.x) * 0.1,
                motion.y + (Math.signum(toward.y) * 0.7 - motion.y) * 0.1,
                motion.z + (Math.signum(toward.z) * 0.5 - motion.z) * 0.1);
        // atan2(z, x) gives the heading in degrees. Subtracting 90 converts it to yaw, where 0
        // faces +z: motion along +z gives 90 - 90 = 0.
        float yaw = (float) (Math.atan2(bat.getDeltaMovement().z, bat.getDeltaMovement().x) * 180.0 / Math.PI) - 90.0f;
        // Turns a quarter of the remaining way toward that heading each tick. Copying the result
        // to body rotation keeps the body aligned with it.
        bat.setYRot(Mth.rotLerp(0.25f, bat.getYRot(), yaw));
        bat.yBodyRot = bat.getYRot();
    }
}
