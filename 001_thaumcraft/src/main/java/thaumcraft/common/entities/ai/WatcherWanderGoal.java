/*
 * Lets an untargeted watcher wander to a random nearby spot. It starts either by a one-in-ten
 * chance per check or at once after forceWander, and holds the MOVE flag while the path runs.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.WatcherEntity;

public final class WatcherWanderGoal extends Goal {
    private final WatcherEntity watcher;
    private boolean forced;

    public WatcherWanderGoal(WatcherEntity watcher) {
        this.watcher = watcher;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    /**
     * The request stays pending until the next start, even across checks where a target blocks the
     * goal.
     */
    public void forceWander() {
        this.forced = true;
    }

    @Override
    public boolean canUse() {
        return this.watcher.getTarget() == null
                && (this.forced || this.watcher.getRandom().nextInt(10) == 0);
    }

    @Override
    public void start() {
        this.forced = false;
        // The spot is searched up to 10 blocks horizontally and 7 vertically. On null no path is
        // set, and canContinueToUse ends the goal as soon as navigation reports done.
        Vec3 destination = DefaultRandomPos.getPos(this.watcher, 10, 7);
        if (destination != null) {
            this.watcher.getNavigation().moveTo(destination.x, destination.y, destination.z, 1.0);
        }
    }

    @Override
    public boolean canContinueToUse() {
        return this.watcher.getTarget() == null && !this.watcher.getNavigation().isDone();
    }
}
