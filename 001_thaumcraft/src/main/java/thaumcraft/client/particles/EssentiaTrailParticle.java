/*
 * Spawns a full-bright particle that rises, is pulled toward a fixed target and shrinks away once
 * close. A sequence number feeds sin terms in the constructor and in updateScale, so particles
 * with nearby numbers start with offset sway and pulse. The static create methods reuse sprites
 * stored by the Provider's constructor, and LegacyBoreSparkleParticle reads the same sprites
 * through atlasSprites.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Essentia particle drifting toward a target point, drawn from cell 25 of the 16x16 particle atlas.
 */
public final class EssentiaTrailParticle extends LegacyAtlasParticle {
	public static final int ATLAS_CELL = 25;

	/**
	 * Null until a Provider is constructed; create returns null until then.
	 */
	private static SpriteSet registeredSprites;

	private final Vec3 target;
	private final int sequence;
	private float trailScale;

	private EssentiaTrailParticle(ClientLevel world, double x, double y, double z, Vec3 target, int sequence,
			int color, float scale, boolean ignoreBlockCollisions, SpriteSet sprites) {
		super(world, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
		this.target = target;
		this.sequence = sequence;
		this.trailScale = (Mth.sin(sequence / 2.0f) * 0.1f + 1.0f) * scale;

		Vec3 delta = target.subtract(x, y, z);
		int distanceLifetime = Math.max(1, (int)(delta.length() * 30.0D));
		// Lifetime grows with distance: a target 2 blocks away gives 60, so the particle lives 30
		// to 89 ticks unless it is removed earlier.
		this.lifetime = distanceLifetime / 2 + this.random.nextInt(distanceLifetime);
		this.xd = Mth.sin(sequence / 4.0f) * 0.015f + this.random.nextGaussian() * 0.002f;
		this.yd = 0.1f + Mth.sin(sequence / 3.0f) * 0.01f;
		this.zd = Mth.sin(sequence / 2.0f) * 0.015f + this.random.nextGaussian() * 0.002f;
		this.gravity = 0.2f;
		this.hasPhysics = !ignoreBlockCollisions;

		float red = ((color >> 16) & 0xFF) / 255.0f;
		float green = ((color >> 8) & 0xFF) / 255.0f;
		float blue = (color & 0xFF) / 255.0f;
		this.setColor(this.vary(red), this.vary(green), this.vary(blue));
		this.setAlpha(0.5f);
		this.setAtlasTile16(ATLAS_CELL);
		this.updateScale();
	}

	public static Particle create(ClientLevel world, Vec3 start, Vec3 target, int sequence, int color, float scale) {
		return create(world, start, target, sequence, color, scale, false);
	}

	public static Particle create(ClientLevel world, Vec3 start, Vec3 target, int sequence, int color, float scale,
			boolean ignoreBlockCollisions) {
		if(registeredSprites == null) {
			return null;
		}
		return new EssentiaTrailParticle(world, start.x, start.y, start.z, target, sequence, color, scale,
				ignoreBlockCollisions, registeredSprites);
	}

	static SpriteSet atlasSprites() {
		return registeredSprites;
	}

	private float vary(float component) {
		float range = component * 0.2f;
		// Lowers the channel by up to 20%: 0.5 becomes a value in [0.4, 0.5).
		return component - range + this.random.nextFloat() * range;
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
		if(this.age++ >= this.lifetime) {
			this.remove();
			return;
		}
		// gravity is added, not subtracted, so it lifts the particle by 0.002 per tick.
		this.yd += 0.01D * this.gravity;
		this.move(this.xd, this.yd, this.zd);
		this.xd = Mth.clamp(this.xd * 0.985D, -0.05D, 0.05D);
		this.yd = Mth.clamp(this.yd * 0.985D, -0.05D, 0.05D);
		// The pull is added after this clamp, so the next move can step past 0.05 by up to the
		// pull.
		this.zd = Mth.clamp(this.zd * 0.985D, -0.05D, 0.05D);

		Vec3 delta = this.target.subtract(this.x, this.y, this.z);
		double distance = delta.length();
		if(distance < 2.0D) {
			this.trailScale *= 0.98f;
		}
		// Within 2 blocks trailScale loses 2% per tick, so from 1.0 it drops below 0.2 after about
		// 80 ticks; the distance check also keeps the divisions below away from zero.
		if(this.trailScale < 0.2f || distance < 0.00001D) {
			this.remove();
			return;
		}

		// Acceleration is 0.01 at a distance of 1 or more and grows as the target nears, for
		// example 0.02 at 0.5 blocks.
		double acceleration = 0.01D / Math.min(1.0D, distance);
		Vec3 pull = delta.scale(1.0D / distance).scale(acceleration);
		this.xd += pull.x;
		this.yd += pull.y;
		this.zd += pull.z;
		this.updateScale();
	}

	private void updateScale() {
		// The pulse swings between 0.75 and 1.25 with a period of about 31 ticks, shifted in phase
		// by sequence.
		float pulse = Mth.sin((this.age - this.sequence) / 5.0f) * 0.25f + 1.0f;
		this.quadSize = 0.1f * this.trailScale * pulse;
	}

	public static final class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
			// Kept so particles created outside the provider can reuse the atlas sprites.
			registeredSprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel world, double x, double y, double z,
				double targetX, double targetY, double targetZ) {
			// The speed arguments are read as the target point; sequence is random in 0 to 63,
			// while colour and scale are fixed.
			return new EssentiaTrailParticle(world, x, y, z, new Vec3(targetX, targetY, targetZ),
					world.random.nextInt(64), 0xA060FF, 1.0f, false, this.sprites);
		}
	}
}
