/*
 * Drives an angry Pech that is not trading toward its current target and attacks it on a cooldown.
 * canContinueToUse reuses the canUse test, so the goal ends as soon as anger drops, trading starts
 * or the target dies. Each tick the Pech faces the target. Pech type 0 chases and strikes in
 * melee, and any other type keeps its distance and fires ranged attacks.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.PechEntity;

public final class PechCombatGoal extends Goal {
    private final PechEntity pech;
    /**
     * Ticks left before the next attack. It counts down only while tick runs and is not reset in
     * start, so it carries over between activations.
     */
    private int attackCooldown;

    public PechCombatGoal(PechEntity pech) {
        this.pech = pech;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = pech.getTarget();
        return pech.anger() > 0 && !pech.isTrading() && target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void tick() {
        LivingEntity target = pech.getTarget();
        if (target == null) return;
        if (attackCooldown > 0) attackCooldown--;
        pech.getLookControl().setLookAt(target, 30.0F, 30.0F);
        double distSqr = pech.distanceToSqr(target);
        if (pech.getPechType() == 0) {
            pech.getNavigation().moveTo(target, 0.6D);
            // 2.5 is a squared distance, about 1.58 blocks. Each hit resets the cooldown to 20
            // ticks.
            if (distSqr < 2.5D && attackCooldown <= 0) {
                pech.doHurtTarget(target);
                attackCooldown = 20;
            }
        } else {
            // Beyond 10 blocks (100 squared) the Pech closes in, and within that it stands still.
            // It fires out to 15 blocks (225 squared).
            if (distSqr > 100.0D) pech.getNavigation().moveTo(target, 0.6D);
            else pech.getNavigation().stop();
            if (distSqr <= 225.0D && attackCooldown <= 0) {
                pech.performRangedAttack(target, 1.0F);
                // The delay is computed from the true distance, the square root of the squared
                // value, for example 144 gives 12.
                attackCooldown = pech.nextAttackDelay(Math.sqrt(distSqr));
            }
        }
    }

    @Override
    public void stop() {
        pech.getNavigation().stop();
    }
}
