/*
 * Sets the creeper's swell state each tick: 1 to swell while its remembered target is close
 * enough, -1 otherwise. The goal starts when the creeper is already swelling or its target is
 * within 3 blocks. start halts navigation and captures the target, which stop clears.
 * requiresUpdateEveryTick makes tick run on every game tick.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.TaintCreeperEntity;

public final class TaintCreeperSwellGoal extends Goal {
    private final TaintCreeperEntity creeper;
    private LivingEntity target;

    public TaintCreeperSwellGoal(TaintCreeperEntity creeper) {
        this.creeper = creeper;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity attack = creeper.getTarget();
        return creeper.creeperState() > 0 || attack != null && creeper.distanceToSqr(attack) < 9.0D;
    }

    @Override
    public void start() {
        creeper.getNavigation().stop();
        target = creeper.getTarget();
    }

    @Override
    public void stop() {
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (target == null) {
            creeper.setCreeperState(-1);
            return;
        }
        double distance = creeper.distanceToSqr(target);
        // Swelling needs the target within 7 blocks (49 squared). Between 3 and 7 blocks it also
        // needs line of sight, while under 3 blocks (9 squared) sight is not checked.
        if (distance > 49.0D || distance >= 9.0D && !creeper.hasLineOfSight(target)) creeper.setCreeperState(-1);
        else creeper.setCreeperState(1);
    }
}
