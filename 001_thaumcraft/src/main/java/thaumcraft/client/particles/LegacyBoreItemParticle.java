/*
 * Fragments of an item stack's texture fly toward a target with collisions on and vanish when
 * their lifetime runs out or they enter the target's block. Each tick moves with the current
 * velocity, damps it by 1.5%, then adds a pull toward the target for the next step.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BreakingItemParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Item fragment that flies toward a target point and disappears on reaching its block.
 */
public final class LegacyBoreItemParticle extends BreakingItemParticle {
	private final Vec3 target;

	public LegacyBoreItemParticle(ClientLevel world, Vec3 start, Vec3 target, ItemStack stack, float alpha) {
		super(world, start.x, start.y, start.z, 0.0D, 0.0D, 0.0D, stack);
		this.target = target;
		// Size ranges from 0.04 to 0.07.
		this.quadSize = (this.random.nextFloat() * 0.3f + 0.4f) * 0.1f;
		int distanceLifetime = Math.max(1, (int)(start.distanceTo(target) * 3.0D));
		// A start 4 blocks away gives a base of 12 and a lifetime of 6 to 17 ticks; max(1) keeps
		// the nextInt bound positive when start and target nearly coincide.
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
		// Keeps the normalising divide from blowing up when the fragment sits on the target.
		if(distance < 0.000001D) {
			this.remove();
			return;
		}
		double acceleration = 0.3D;
		if(distance < 4.0D) {
			this.quadSize *= 0.9f;
			acceleration = 0.6D;
		}
		// delta scaled by acceleration / distance has length 0.3, or 0.6 inside 4 blocks, before
		// the per-axis clamp to ±0.35.
		Vec3 pull = delta.scale(acceleration / distance);
		this.xd = Mth.clamp(this.xd + pull.x, -0.35D, 0.35D);
		this.yd = Mth.clamp(this.yd + pull.y, -0.35D, 0.35D);
		this.zd = Mth.clamp(this.zd + pull.z, -0.35D, 0.35D);
	}
}
