// Stand-in for Minecraft's PathNavigation: walks the mob straight towards a goal point (no path search on the stand-in level).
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

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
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

    /** One step of at most the mob's speed towards the goal; done within half a block. */
    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 offset = target.subtract(mob.position());
        double distance = offset.length();
        if (distance < 0.5) {
            target = null;
            return;
        }
        // The step is the mob's movement speed attribute times the speed asked for, as its move control would walk.
        double step = Math.min(distance, mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) * speedModifier);
        mob.setPos(mob.position().add(offset.scale(step / distance)));
    }
}
