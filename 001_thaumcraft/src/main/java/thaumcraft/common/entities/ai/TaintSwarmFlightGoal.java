/*
 * Steers a taint swarm through the air on every tick, and the goal never stops. With a living
 * target the swarm heads for the target's eyes and attacks when close. Otherwise it wanders to
 * random nearby blocks, which must be air, at most 8 above the surface and inside the tainted land
 * biome. The destination only sets direction: velocity eases toward a fixed speed along each axis,
 * and yaw turns to face the new motion.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.TaintSwarmEntity;
import thaumcraft.common.worldgen.TCBiomes;

public final class TaintSwarmFlightGoal extends Goal {
    private final TaintSwarmEntity swarm;
    /**
     * Current wandering destination. It is dropped whenever validFlightTarget rejects it.
     */
    private BlockPos flightTarget;
    /**
     * Ticks until the next melee attack, counted down at the start of each tick.
     */
    private int attackCooldown;

    public TaintSwarmFlightGoal(TaintSwarmEntity swarm) {
        this.swarm = swarm;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return true;
    }

    @Override
    public void tick() {
        if (attackCooldown > 0) attackCooldown--;

        Vec3 destination;
        LivingEntity target = swarm.getTarget();
        if (target != null && target.isAlive()) {
            destination = target.getEyePosition();
            swarm.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // The swarm attacks within 3 blocks (9 squared), then waits 10 to 14 ticks.
            if (swarm.distanceToSqr(target) < 9.0D && attackCooldown <= 0) {
                swarm.doHurtTarget(target);
                attackCooldown = 10 + swarm.getRandom().nextInt(5);
            }
        } else {
            if (!validFlightTarget()) flightTarget = null;
            // A new point is chosen when the current one is invalid, on a random 1 in 30 roll, or
            // once within 2 blocks (4 squared) of its centre.
            if (flightTarget == null || swarm.getRandom().nextInt(30) == 0
                || flightTarget.distToCenterSqr(swarm.position()) < 4.0D) {
                // Offsets run from -6 to 6 on x and z, weighted toward 0 by taking the difference
                // of two draws, and from -2 to 3 on y. A new point is checked only on the next
                // tick.
                flightTarget = swarm.blockPosition().offset(
                    swarm.getRandom().nextInt(7) - swarm.getRandom().nextInt(7),
                    swarm.getRandom().nextInt(6) - 2,
                    swarm.getRandom().nextInt(7) - swarm.getRandom().nextInt(7));
            }
            destination = Vec3.atCenterOf(flightTarget);
        }

        Vec3 delta = destination.subtract(swarm.position());
        Vec3 motion = swarm.getDeltaMovement();
        // Horizontal speed approaches 0.5 per axis by 1.5% of the gap per tick when getTarget is
        // null, or 2.5% otherwise. For example, motion.x of 0 toward a positive delta becomes
        // 0.0075 or 0.0125. Vertical motion approaches 0.7 by 10%, then is multiplied by 0.6.
        double factor = target == null ? 0.015D : 0.025D;
        swarm.setDeltaMovement(
            motion.x + (Math.signum(delta.x) * 0.5D - motion.x) * factor,
            (motion.y + (Math.signum(delta.y) * 0.7D - motion.y) * 0.1D) * 0.6D,
            motion.z + (Math.signum(delta.z) * 0.5D - motion.z) * factor);
        Vec3 next = swarm.getDeltaMovement();
        // atan2 of z over x gives the heading in degrees, and subtracting 90 converts it to
        // Minecraft yaw, where 0 faces +z.
        swarm.setYRot((float) (Math.atan2(next.z, next.x) * 180.0D / Math.PI) - 90.0F);
    }

    private boolean validFlightTarget() {
        if (flightTarget == null) return false;
        // The surface is the MOTION_BLOCKING heightmap of the point's column, and points more than
        // 8 blocks above it are rejected.
        int surface = swarm.level().getHeight(Heightmap.Types.MOTION_BLOCKING, flightTarget.getX(), flightTarget.getZ());
        return swarm.level().getBlockState(flightTarget).isAir()
            && flightTarget.getY() >= swarm.level().getMinBuildHeight()
            && flightTarget.getY() <= surface + 8
            && swarm.level().getBiome(flightTarget).is(TCBiomes.TAINTED_LAND);
    }
}
