// Stand-in for Minecraft's PathNavigation: leads the mob straight towards a goal point through its move control (no path search on the stand-in level).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    private double speedModifier;
    private boolean canFloat;
    private int tickCount;
    private int progressTick;
    private Vec3 progressPos;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        Vec3 wanted = new Vec3(x, y, z);
        if (target == null || target.distanceToSqr(wanted) > 1.0) {
            progressTick = tickCount;
            progressPos = mob.position();
        }
        this.target = wanted;
        this.speedModifier = speed;
        return true;
    }

    /** A straight route to the block; it ends beside a block that blocks motion, so it reaches one only within an accuracy of 1 or more. */
    public net.minecraft.world.level.pathfinder.Path createPath(net.minecraft.core.BlockPos pos, int accuracy) {
        return new net.minecraft.world.level.pathfinder.Path(pos, accuracy > 0 || !level.getBlockState(pos).blocksMotion());
    }

    public boolean moveTo(net.minecraft.world.level.pathfinder.Path path, double speed) {
        if (path == null) {
            return false;
        }
        net.minecraft.core.BlockPos pos = path.getTarget();
        return moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed);
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    public void stop() {
        target = null;
    }

    public Vec3 getTargetPos() {
        return target;
    }

    /**
     * Hands the goal to the mob's move control, which walks the mob there by its own movement; done once the mob is over or
     * under it (within its half width or half a block across; a mob without gravity also within a block up or down). A mob
     * that has not got a quarter block further in three seconds (a wall, a drop it cannot climb) gives up, as a path found
     * blocked ends.
     */
    public void tick() {
        tickCount++;
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() * 0.5);
        if (dx * dx + dz * dz < reach * reach && (Math.abs(target.y - mob.getY()) < 1.0 || !mob.isNoGravity())) {
            target = null;
            return;
        }
        if (tickCount - progressTick >= 60) {
            if (mob.position().distanceToSqr(progressPos) < 0.0625) {
                target = null;
                return;
            }
            progressTick = tickCount;
            progressPos = mob.position();
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
