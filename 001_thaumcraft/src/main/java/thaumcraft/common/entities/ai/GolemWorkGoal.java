/*
 * Runs the golem's core-specific work. canUse chooses when a core's work can begin, and start
 * records the core, resets the golem's work state and does one step at once. tick repeats steps
 * every coreWorkInterval ticks. The goal stops when the core changes, the golem goes inactive or
 * the work is no longer busy, and stop then finishes the work state.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemWorkGoal extends Goal {
    private final ThaumcraftGolemEntity golem;
    private int core = -1;
    private long nextWorkTick;

    public GolemWorkGoal(ThaumcraftGolemEntity golem) {
        this.golem = golem;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Cores below 0, core 4 and core 9 never start this goal.
        if (!golem.isActive() || golem.getCore() < 0 || golem.getCore() == 4 || golem.getCore() == 9) {
            return false;
        }
        return switch (golem.getCore()) {
            // These cores start as soon as the golem carries something. Every other core waits for
            // the golem to report work due.
            case 3, 7, 11 -> !golem.carried().isEmpty();
            default -> golem.isCoreWorkDue();
        };
    }

    @Override
    public boolean canContinueToUse() {
        // Comparing against the core saved in start ends the goal if the golem's core is changed
        // mid-task.
        return golem.isActive() && golem.getCore() == core && golem.isCoreWorkBusy();
    }

    @Override
    public void start() {
        core = golem.getCore();
        nextWorkTick = golem.level().getGameTime();
        golem.resetCoreWorkState(false);
        runWork();
    }

    @Override
    public void tick() {
        if (golem.level().getGameTime() >= nextWorkTick) {
            runWork();
        }
    }

    private void runWork() {
        golem.tickCoreWork();
        // The next step is scheduled from the current game time. An interval of 0 or less makes
        // tick run work on every tick.
        nextWorkTick = golem.level().getGameTime() + golem.coreWorkInterval();
    }

    @Override
    public void stop() {
        core = -1;
        golem.finishCoreWorkState(true);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
