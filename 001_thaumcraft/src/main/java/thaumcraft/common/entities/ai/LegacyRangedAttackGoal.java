/*
 * Runs a mob's ranged attack against its current target in one of two modes. The one-argument
 * constructor makes the mob decide for itself each tick whether to attack. The long-range
 * constructor walks toward the target until it is within the attack radius and has been seen for
 * 20 ticks. It then fires when a countdown ends, with a delay that scales with distance.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

public final class LegacyRangedAttackGoal extends Goal {
    private final LegacyThaumcraftMobEntity mob;
    private final boolean longRangeMode;
    private final double minimumDistanceSqr;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final int attackIntervalMax;
    private final float attackRadius;
    private final float attackRadiusSqr;

    @Nullable
    private LivingEntity target;
    private int attackTime = -1;
    private int seeTime;

    /**
     * No control flags are set and all numbers stay 0. tick only ever uses them in long-range
     * mode.
     */
    public LegacyRangedAttackGoal(LegacyThaumcraftMobEntity mob) {
        this.mob = mob;
        this.longRangeMode = false;
        this.minimumDistanceSqr = 0.0D;
        this.speedModifier = 0.0D;
        this.attackIntervalMin = 0;
        this.attackIntervalMax = 0;
        this.attackRadius = 0.0F;
        this.attackRadiusSqr = 0.0F;
    }

    public LegacyRangedAttackGoal(LegacyThaumcraftMobEntity mob, double minimumDistance, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
        this.mob = mob;
        this.longRangeMode = true;
        // Distances are compared squared. A minimum distance of 4 gives a squared distance of 16.
        this.minimumDistanceSqr = minimumDistance * minimumDistance;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackIntervalMax = attackIntervalMax;
        this.attackRadius = attackRadius;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = mob.getTarget();
        if (candidate == null) {
            return false;
        }
        // A dead target is cleared from the mob itself, not only from this goal.
        if (!candidate.isAlive()) {
            mob.setTarget(null);
            return false;
        }
        target = candidate;
        return !longRangeMode || targetDistanceSqr(candidate) >= minimumDistanceSqr;
    }

    @Override
    public boolean canContinueToUse() {
        if (!longRangeMode) {
            return canUse();
        }
        // In long-range mode the goal keeps running while a path is in progress, even if the
        // target has come closer than the minimum distance.
        return canUse() || !mob.getNavigation().isDone();
    }

    @Override
    public void stop() {
        target = null;
        seeTime = 0;
        attackTime = -1;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        // Without long-range settings the mob decides itself when to attack.
        if (!longRangeMode) {
            mob.tryLegacyRangedAttack();
            return;
        }
        LivingEntity currentTarget = target;
        if (currentTarget == null) {
            return;
        }
        double distanceSqr = targetDistanceSqr(currentTarget);
        boolean canSee = mob.getSensing().hasLineOfSight(currentTarget);
        if (canSee) {
            seeTime++;
        } else {
            seeTime = 0;
        }
        // The mob stops only after seeing the target for 20 ticks in a row while within the
        // radius. Otherwise it keeps walking toward the target.
        if (distanceSqr <= attackRadiusSqr && seeTime >= 20) {
            mob.getNavigation().stop();
        } else {
            mob.getNavigation().moveTo(currentTarget, speedModifier);
        }

        mob.getLookControl().setLookAt(currentTarget, 30.0F, 30.0F);
        // When the countdown hits 0 but the target is out of range or unseen, no shot is fired.
        // The next tick then drops attackTime below 0 and the else branch sets a new delay.
        if (--attackTime == 0) {
            if (distanceSqr > attackRadiusSqr || !canSee) {
                return;
            }
            float distanceFactor = (float) Math.sqrt(distanceSqr) / attackRadius;
            mob.tryLegacyRangedAttack();
            // The delay grows with distance. With radius 10, distance 5, min 20 and max 60, the
            // factor is 0.5 and the next shot comes in 40 ticks.
            attackTime = Mth.floor(distanceFactor * (attackIntervalMax - attackIntervalMin) + attackIntervalMin);
        } else if (attackTime < 0) {
            // Covers the first tick after stop (attackTime -1) and a skipped shot, so a delay is
            // set before any attack.
            float distanceFactor = (float) Math.sqrt(distanceSqr) / attackRadius;
            attackTime = Mth.floor(distanceFactor * (attackIntervalMax - attackIntervalMin) + attackIntervalMin);
        }
    }

    private double targetDistanceSqr(LivingEntity currentTarget) {
        // Measured to the bottom of the target's bounding box, not its eye height.
        return mob.distanceToSqr(currentTarget.getX(), currentTarget.getBoundingBox().minY, currentTarget.getZ());
    }
}
