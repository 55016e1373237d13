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

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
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
        double step = Math.min(distance, mob.getSpeed() * speedModifier);
        mob.setPos(mob.position().add(offset.scale(step / distance)));
    }
}
