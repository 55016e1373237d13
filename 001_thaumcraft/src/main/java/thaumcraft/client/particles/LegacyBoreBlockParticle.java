/*
 * Block fragments move with collisions on and vanish when their lifetime ends or they enter the
 * target's block. Each tick moves first, then damps velocity by 1.5%, then adds the pull toward
 * the target, so the pull only takes effect on the following step.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Block fragment that flies toward a target point and disappears on reaching its block.
 */
public final class LegacyBoreBlockParticle extends TerrainParticle {
	private final Vec3 target;

	public LegacyBoreBlockParticle(ClientLevel world, Vec3 start, Vec3 target, BlockState state, float alpha) {
		super(world, start.x, start.y, start.z, 0.0D, 0.0D, 0.0D, state, BlockPos.containing(start));
		this.target = target;
		this.quadSize = (this.random.nextFloat() * 0.3f + 0.4f) * 0.1f;
		// Lifetime scales with distance: 10 blocks gives 30, so 15 to 44 ticks.
		int distanceLifetime = Math.max(1, (int)(start.distanceTo(target) * 3.0D));
		this.lifetime = distanceLifetime / 2 + this.random.nextInt(distanceLifetime);
		this.xd = this.random.nextGaussian() * 0.01D;
		this.yd = this.random.nextGaussian() * 0.01D;
		this.zd = this.random.nextGaussian() * 0.01D;
		this.gravity = 0.2f;
		this.hasPhysics = true;
		this.setAlpha(Mth.clamp(alpha, 0.0f, 1.0f));
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		if(this.age++ >= this.lifetime || reachedTargetBlock()) {
			this.remove();
			return;
		}

		this.move(this.xd, this.yd, this.zd);
		this.xd *= 0.985D;
		this.yd *= 0.985D;
		this.zd *= 0.985D;
		this.accelerateTowardTarget();
	}

	private boolean reachedTargetBlock() {
		return Mth.floor(this.x) == Mth.floor(this.target.x)
				&& Mth.floor(this.y) == Mth.floor(this.target.y)
				&& Mth.floor(this.z) == Mth.floor(this.target.z);
	}

	private void accelerateTowardTarget() {
		Vec3 delta = this.target.subtract(this.x, this.y, this.z);
		double distance = delta.length();
		// Guards the divide by distance below.
		if(distance < 0.000001D) {
			this.remove();
			return;
		}
		double acceleration = 0.3D;
		// Inside 4 blocks the pull doubles and the fragment shrinks by 10% per tick.
		if(distance < 4.0D) {
			this.quadSize *= 0.9f;
			acceleration = 0.6D;
		}
		Vec3 pull = delta.scale(acceleration / distance);
		this.xd = Mth.clamp(this.xd + pull.x, -0.35D, 0.35D);
		this.yd = Mth.clamp(this.yd + pull.y, -0.35D, 0.35D);
		// Per-axis clamp: for a target straight above at distance 10 the pull is 0.3 per tick, so
		// yd reaches the 0.35 cap on the second tick.
		this.zd = Mth.clamp(this.zd + pull.z, -0.35D, 0.35D);
	}
}
