/*
 * Melee combat for golems that runs while the golem's target passes isValidTarget. Each tick it
 * faces the target, re-issues a move order every 4 to 10 ticks, and strikes when its cooldown is
 * spent and the target is in melee range and visible.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemMeleeAttackGoal extends Goal {
    private final ThaumcraftGolemEntity golem;
    private int attackCooldown;
    private int pathCooldown;

    public GolemMeleeAttackGoal(ThaumcraftGolemEntity golem) {
        this.golem = golem;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        var target = golem.getTarget();
        return target != null && golem.isValidTarget(target);
    }

    @Override public boolean canContinueToUse() {
        // Shares canUse, so combat ends as soon as the target is cleared or becomes invalid.
        return canUse();
    }

    @Override public void start() {
        attackCooldown = 0;
        pathCooldown = 0;
        golem.setAggressive(true);
    }

    @Override
    public void stop() {
        golem.setAggressive(false);
        golem.getNavigation().stop();
    }

    @Override public void tick() {
        var target = golem.getTarget();
        if (target == null || !golem.isValidTarget(target)) return;
        golem.getLookControl().setLookAt(target, 30F, 30F);
        if (--pathCooldown <= 0) {
            golem.getNavigation().moveTo(target, 1.0D);
            // nextInt(7) gives 0 to 6, so repaths come every 4 to 10 ticks, spreading pathfinding
            // across ticks.
            pathCooldown = 4 + golem.getRandom().nextInt(7);
        }

        // The decrement comes before the check, so an attack can land on the tick the cooldown
        // reaches 0.
        if (attackCooldown > 0) attackCooldown--;
        if (attackCooldown <= 0 && golem.isWithinMeleeAttackRange(target) && golem.getSensing().hasLineOfSight(target)) {
            golem.swing(InteractionHand.MAIN_HAND);
            golem.doHurtTarget(target);
            // Advanced golems strike every 18 ticks instead of 20.
            attackCooldown = golem.isAdvanced() ? 18 : 20;
        }
    }

    /**
     * Cooldowns count game ticks only if tick runs every tick.
     */
    @Override public boolean requiresUpdateEveryTick() {
        return true;
    }
}
