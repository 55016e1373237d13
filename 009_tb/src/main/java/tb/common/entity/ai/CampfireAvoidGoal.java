package tb.common.entity.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * A source-aware evasion goal. Each refresh reuses one goal instance
 * instead of appending new goals to the mob.
 */
public final class CampfireAvoidGoal extends Goal {
	private final PathfinderMob mob;
	private BlockPos source = BlockPos.ZERO;
	private int scareTicks;
	private Vec3 destination;

	public CampfireAvoidGoal(PathfinderMob mob) {
		this.mob = mob;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	/** Restarts fear from {@code source}, reusing at most one goal instance. */
	public static CampfireAvoidGoal refresh(PathfinderMob mob, BlockPos source) {
		CampfireAvoidGoal existing = null;
		// Reuses the first CampfireAvoidGoal already registered on the mob, so repeated scares
		// never stack duplicate goals.
		for (var wrapped : mob.goalSelector.getAvailableGoals()) {
			if (wrapped.getGoal() instanceof CampfireAvoidGoal goal) {
				existing = goal;
				break;
			}
		}
		if (existing == null) {
			existing = new CampfireAvoidGoal(mob);
			mob.goalSelector.addGoal(1, existing);
		}
		existing.source = source.immutable();
		// Each scare resets the timer to 100 ticks; tick() counts it down only while the goal
		// runs.
		existing.scareTicks = 100;
		return existing;
	}

	@Override
	public boolean canUse() {
		if (this.scareTicks <= 0) return false;
		Vec3 center = Vec3.atCenterOf(this.source);
		this.destination = DefaultRandomPos.getPosAway(this.mob, 16, 10, center);
		// Accepts the random spot only if it lies farther from the source than the mob does now,
		// so flight never moves toward the fire.
		return this.destination != null && this.destination.distanceToSqr(center)
				> this.mob.position().distanceToSqr(center);
	}

	@Override
	public boolean canContinueToUse() {
		// Ends when fear runs out or the path finishes; an unreachable path ends the flight early.
		return this.scareTicks > 0 && !this.mob.getNavigation().isDone();
	}

	@Override
	public void start() {
		this.mob.getNavigation().moveTo(
				this.destination.x,
				this.destination.y,
				this.destination.z,
				2.0);
	}

	@Override
	public void tick() {
		this.scareTicks--;
		// Runs at 4.0 within 7 blocks (49 is 7 squared) of the source and at 2.0 farther out.
		this.mob.getNavigation().setSpeedModifier(
				this.mob.distanceToSqr(Vec3.atCenterOf(this.source)) < 49.0 ? 4.0 : 2.0);
	}

	@Override
	public void stop() {
		this.destination = null;
	}

	public BlockPos source() { return this.source; }

	public int scareTicks() { return this.scareTicks; }
}
