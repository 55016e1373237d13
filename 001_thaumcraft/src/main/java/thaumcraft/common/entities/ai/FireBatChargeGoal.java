/*
 * Drives a fire bat's attack flight while it is not hanging and has a live target that is not its
 * owner. Each tick nudges velocity toward a point below the target's eyes, turns the bat to face
 * the target, and strikes when it is within reach. The attackCooldown field counts down between
 * hits.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.FireBatEntity;

/**
 * Aggressive swooping/charging: when the bat has acquired a valid non-owner target it
 * lerps toward a point just below the target's eye and makes melee contact within reach.
 */
public final class FireBatChargeGoal extends Goal {

    private final FireBatEntity bat;
    private int attackCooldown;

    public FireBatChargeGoal(FireBatEntity bat) {
        this.bat = bat;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = bat.getTarget();
        return !bat.isHanging() && target != null && target.isAlive() && !bat.isOwner(target);
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void tick() {
        LivingEntity target = bat.getTarget();
        if (target == null || bat.isOwner(target)) {
            bat.setTarget(null);
            return;
        }
        // The aim point sits 34% of the eye height below the eyes. For an eye height of 1.62, that
        // is about 0.55 lower.
        Vec3 destination = target.getEyePosition().add(0.0, -target.getEyeHeight() * 0.34, 0.0);
        Vec3 toward = destination.subtract(bat.position());
        Vec3 motion = bat.getDeltaMovement();
        // Each axis moves 10% of the way toward a fixed speed that depends only on the sign of the
        // direction: 0.5 horizontally, 0.7 vertically. Distance does not affect speed. For
        // example, motion.x of 0 with the target toward +x becomes 0.05 this tick.
        bat.setDeltaMovement(
                motion.x + (Math.signum(toward.x) * 0.5 - motion.x) * 0.1,
                motion.y + (Math.signum(toward.y) * 0.7 - motion.y) * 0.1,
                motion.z + (Math.signum(toward.z) * 0.5 - motion.z) * 0.1);
        bat.getLookControl().setLookAt(target, 30.0f, 30.0f);
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        // Reach is at least 2.5 and widens for wide targets; a target 3 wide gives 3.3.
        double reach = Math.max(2.5, target.getBbWidth() * 1.1);
        if (attackCooldown <= 0 && bat.distanceTo(target) < reach) {
            bat.doHurtTarget(target);
            bat.playSound(SoundEvents.BAT_HURT, 0.5f, 0.9f + bat.getRandom().nextFloat() * 0.2f);
            // The counter is decremented before the reach check, so the next strike can come 20
            // ticks later at the earliest.
            attackCooldown = 20;
        }
    }
}
