/*
 * Spawns a full-bright sparkle that stays hidden for a random delay, then fades in, drifts and
 * plays a nine-frame animation before fading out. The spawn call's speed arguments are read as a
 * base colour and jittered per channel; the actual velocity is a small random drift set in the
 * constructor.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public class EarthSparkleParticle extends LegacyAtlasParticle {
	/**
	 * 0 to 9 invisible ticks; set before the constructor body runs, so the lifetime below already
	 * includes it, giving 5 to 12 visible ticks.
	 */
	private final int delay = this.random.nextInt(10);

	private EarthSparkleParticle(ClientLevel world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
			SpriteSet sprites) {
		super(world, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
		this.lifetime = 5 + this.random.nextInt(8) + this.delay;
		this.hasPhysics = false;
		this.quadSize *= 0.7f + this.random.nextFloat() * 0.4f;
		this.setSize(0.02f, 0.02f);
		this.setAlpha(0.0f);
		float red = colorFromSource(xSpeed);
		float green = colorFromSource(ySpeed);
		float blue = colorFromSource(zSpeed);
		this.setColor(red, green, blue);
		this.xd = (this.random.nextDouble() - 0.5D) * 0.01D;
		this.yd = this.random.nextDouble() * 0.02D;
		this.zd = (this.random.nextDouble() - 0.5D) * 0.01D;
		this.setAtlasTile16(112);
	}

	private float colorFromSource(double color) {
		// Shifts the channel by a random amount in [-0.2, 0.2) and clamps to [0, 1]: a source of
		// 0.5 gives 0.3 to 0.7.
		return Math.max(0.0f, Math.min(1.0f, (float)color - 0.2f + this.random.nextFloat() * 0.4f));
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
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
		if(this.age < this.delay) {
			this.setAlpha(0.0f);
			return;
		}

		int visibleAge = this.age - this.delay;
		int visibleLifetime = Math.max(1, this.lifetime - this.delay);
		// life runs 0 to 1 over the visible part only. Alpha ramps to 0.9 over the first 20% and
		// back to 0 over the last 28%: life 0.1 gives 0.45, and life 0.86 gives 0.9 * 0.14 / 0.28
		// = 0.45.
		float life = (float)visibleAge / visibleLifetime;
		float alpha = 0.9f;
		if(life < 0.2f) {
			alpha *= life / 0.2f;
		} else if(life > 0.72f) {
			alpha *= Math.max(0.0f, (1.0f - life) / 0.28f);
		}
		this.setAlpha(alpha);

		this.move(this.xd, this.yd, this.zd);
		this.xd *= 0.9D;
		this.yd *= 0.9D;
		this.zd *= 0.9D;
		// Nine frames, cells 112 to 120 on the 16-column grid; the cap at 8 keeps life values near
		// 1 on the last frame.
		int frame = Math.min(8, (int)(life * 9.0f));
		this.setAtlasTile16(112 + frame);
	}

	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel world, double x, double y, double z,
				double xSpeed, double ySpeed, double zSpeed) {
			return new EarthSparkleParticle(world, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
		}
	}
}
