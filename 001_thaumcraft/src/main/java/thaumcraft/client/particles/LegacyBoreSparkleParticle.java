/*
 * Sparkles follow the same seek-and-vanish motion as the bore fragments, but draw cells from the
 * sprites registered for EssentiaTrailParticle and render at full brightness. updateVisuals
 * recomputes size and animation frame from age and legacyScale in the constructor and again at the
 * end of each tick.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Sparkle flying toward a target point, animated over atlas cells 64-67.
 */
public final class LegacyBoreSparkleParticle extends LegacyAtlasParticle {
	private final Vec3 target;
	/**
	 * Base size factor, 0.5 to 1.0 at start.
	 */
	private float legacyScale;

	private LegacyBoreSparkleParticle(ClientLevel world, Vec3 start, Vec3 target, boolean entityStream, SpriteSet sprites) {
		super(world, start.x, start.y, start.z, 0.0D, 0.0D, 0.0D, sprites);
		this.target = target;
		this.legacyScale = this.random.nextFloat() * 0.5f + 0.5f;
		int distanceLifetime = Math.max(1, (int)(start.distanceTo(target) * 3.0D));
		this.lifetime = distanceLifetime / 2 + this.random.nextInt(distanceLifetime);
		this.xd = this.random.nextGaussian() * 0.01D;
		this.yd = this.random.nextGaussian() * 0.01D;
		this.zd = this.random.nextGaussian() * 0.01D;
		this.gravity = 0.2f;
		this.hasPhysics = true;
		// entityStream picks a colour where green dominates; otherwise blue dominates, red is
		// middling and green is fixed at 0.2.
		if(entityStream) {
			this.setColor(0.2f, 0.6f + this.random.nextFloat() * 0.3f, 0.3f);
		} else {
			this.setColor(0.4f + this.random.nextFloat() * 0.2f, 0.2f, 0.6f + this.random.nextFloat() * 0.3f);
		}
		this.setAlpha(1.0f);
		this.updateVisuals();
	}

	public static Particle create(ClientLevel world, Vec3 start, Vec3 target, boolean entityStream) {
		SpriteSet sprites = EssentiaTrailParticle.atlasSprites();
		// Returns null until an EssentiaTrailParticle.Provider has been constructed.
		return sprites == null ? null : new LegacyBoreSparkleParticle(world, start, target, entityStream, sprites);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return LegacyParticleRenderTypes.TRANSLUCENT;
	}

	@Override
	protected int getLightColor(float partialTick) {
		return 0xF000F0;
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

		Vec3 delta = this.target.subtract(this.x, this.y, this.z);
		double distance = delta.length();
		if(distance < 0.000001D) {
			this.remove();
			return;
		}
		double acceleration = 0.3D;
		if(distance < 4.0D) {
			// legacyScale shrinks instead of quadSize because updateVisuals overwrites quadSize at
			// the end of this tick.
			this.legacyScale *= 0.9f;
			acceleration = 0.6D;
		}
		Vec3 pull = delta.scale(acceleration / distance);
		this.xd = Mth.clamp(this.xd + pull.x, -0.35D, 0.35D);
		this.yd = Mth.clamp(this.yd + pull.y, -0.35D, 0.35D);
		this.zd = Mth.clamp(this.zd + pull.z, -0.35D, 0.35D);
		this.updateVisuals();
	}

	private boolean reachedTargetBlock() {
		return Mth.floor(this.x) == Mth.floor(this.target.x)
				&& Mth.floor(this.y) == Mth.floor(this.target.y)
				&& Mth.floor(this.z) == Mth.floor(this.target.z);
	}

	private void updateVisuals() {
		// The frame advances every tick and cycles through four cells.
		this.setAtlasTile16(64 + this.age % 4);
		// The pulse factor runs from 0.5 to 1.5 with a period near 19 ticks, so with legacyScale 1
		// the size swings from 0.05 to 0.15.
		this.quadSize = 0.1f * this.legacyScale * (Mth.sin(this.age / 3.0f) * 0.5f + 1.0f);
	}
}
