/*
 * Drives a golem's ranged attacks. The goal runs while the golem's target is valid and at least 3
 * blocks away. Each tick it faces and walks toward the target and counts down a timer. When the
 * timer runs out, the target is in sight and within 80% of the golem's work range, it fires and
 * restarts the timer.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemRangedAttackGoal extends Goal {
    private final ThaumcraftGolemEntity golem;
    private int attackTime = -1;

    public GolemRangedAttackGoal(ThaumcraftGolemEntity golem) {
        this.golem = golem;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = golem.getTarget();
        // 9 is 3 squared, so the goal only runs against targets at least 3 blocks away.
        return target != null && golem.distanceToSqr(target) >= 9 && golem.isValidTarget(target);
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        // Starting at half the interval makes the first shot come sooner: with no upgrade, 15
        // ticks instead of 30.
        attackTime = attackInterval() / 2;
    }

    @Override
    public void stop() {
        attackTime = -1;
        golem.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = golem.getTarget();
        if (target == null || !golem.isValidTarget(target)) {
            return;
        }

        golem.getLookControl().setLookAt(target, 30, 30);
        golem.getNavigation().moveTo(target, 1.0D);
        attackTime--;
        // The range check compares squared distances. With a work range of 10, the target must be
        // within 8 blocks, a squared distance of 64.
        if (attackTime <= 0 && golem.getSensing().hasLineOfSight(target) && golem.distanceToSqr(target) <= Math.pow(golem.workRange() * 0.8D, 2)) {
            golem.performRangedAttack(target, 1.0F);
            // The timer resets only after a shot. If the shot is blocked, the counter stays at or
            // below zero and the golem fires on the first tick the conditions hold.
            attackTime = attackInterval();
        }
    }

    private int attackInterval() {
        // Each level of upgrade 0 cuts 8 ticks from the interval, with a floor of 4. Level 2 gives
        // 30 - 16 = 14, and level 4 gives max(4, -2) = 4.
        return Math.max(4, 30 - golem.getUpgradeAmount(0) * 8);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
