/*
 * Walks an active golem back to its home block when it has no core work in progress and is more
 * than about 1.7 blocks away. canUse picks the destination and start paths to it. Every 20 ticks,
 * tick checks whether the golem moved: if it did not, it tries a random nearby spot, and if the
 * path is finished it re-paths. Failed paths set a growing delay, which canUse counts down and
 * which also ends the goal through canContinueToUse.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemReturnHomeGoal extends Goal {
    private final ThaumcraftGolemEntity golem;
    private double moveX;
    private double moveY;
    private double moveZ;
    /**
     * Ticks left before canUse may try again. It is only counted down inside canUse, so it runs
     * while the selector polls that method.
     */
    private int pathingDelay;
    /**
     * The backoff after each failed path grows 5, 10, …, 50 and then stays at 50. A successful
     * path resets it to 5.
     */
    private int pathingDelayIncrement = 5;
    /**
     * Ticks until the next progress check against previousPos.
     */
    private int stuckCheck;
    private BlockPos previousPos = BlockPos.ZERO;

    public GolemReturnHomeGoal(ThaumcraftGolemEntity golem) {
        this.golem = golem;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!golem.isActive() || !golem.hasHome() || golem.isCoreWorkBusy()) {
            return false;
        }
        if (pathingDelay > 0) {
            pathingDelay--;
        }
        BlockPos home = golem.home();
        // 3.0 is a squared distance, so the golem counts as home within about 1.73 blocks of the
        // home block's centre.
        if (pathingDelay > 0 || golem.distanceToSqr(home.getX() + 0.5D, home.getY() + 0.5D, home.getZ() + 0.5D) < 3.0D) {
            return false;
        }

        BlockPos destination = golem.navigationPositionForWork(home);
        moveX = destination.getX() + 0.5D;
        // Y is not centred, unlike X and Z, so the target is the block's floor.
        moveY = destination.getY();
        moveZ = destination.getZ() + 0.5D;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        BlockPos home = golem.home();
        return golem.isActive()
                && !golem.isCoreWorkBusy()
                && pathingDelay <= 0
                && golem.distanceToSqr(home.getX() + 0.5D, home.getY() + 0.5D, home.getZ() + 0.5D) >= 3.0D;
    }

    @Override
    public void start() {
        stuckCheck = 20;
        previousPos = golem.blockPosition();
        tryPath(moveX, moveY, moveZ);
    }

    @Override
    public void tick() {
        if (golem.isCoreWorkBusy()) {
            return;
        }
        stuckCheck--;
        if (stuckCheck > 0) {
            return;
        }
        BlockPos current = golem.blockPosition();
        if (previousPos.equals(current)) {
            // No progress since the last check: try a nearby random spot to get unstuck.
            Vec3 escape = DefaultRandomPos.getPos(golem, 3, 2);
            if (escape != null) {
                // An escape spot that fails to path still sets the backoff and ends the goal on
                // the next check.
                tryPath(escape.x, escape.y, escape.z);
            } else {
                tryPath(moveX, moveY, moveZ);
            }
        } else if (golem.getNavigation().isDone()) {
            tryPath(moveX, moveY, moveZ);
        }
        // The position is saved every 20 ticks, so each check compares against where the golem was
        // one interval earlier.
        previousPos = current;
        stuckCheck = 20;
    }

    private void tryPath(double x, double y, double z) {
        if (!golem.getNavigation().moveTo(x, y, z, 1.0D)) {
            // For example, the first failure sets a 5-tick delay and raises the next delay to 10.
            // After nine failures in a row, every delay is 50.
            pathingDelay = pathingDelayIncrement;
            if (pathingDelayIncrement < 50) {
                pathingDelayIncrement += 5;
            }
        } else {
            pathingDelayIncrement = 5;
        }
    }

    @Override
    public void stop() {
        golem.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
