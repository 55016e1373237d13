/*
 * Draws a short-lived, full-bright rune quad that fades in, fades out and sinks slowly. The
 * provider passes a spawn call's three speed arguments to the constructor as red, green and blue,
 * so the particle never moves sideways. tick fades alpha and steps position without collision, and
 * render rebuilds a rotated, offset quad every frame from the random values fixed at construction.
 */
package thaumcraft.client.particles;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BlockRuneParticle extends TextureSheetParticle {
	/**
	 * Multiplied by 0.04 and subtracted from yd each tick, so the fall speed grows by 0.0012 per
	 * tick: after 20 ticks the rune sinks 0.024 blocks per tick.
	 */
	private static final float RUNE_GRAVITY = 0.03F;
	private final float runeRotation;
	private final float offsetX;
	private final float offsetY;

	private BlockRuneParticle(ClientLevel world, double x, double y, double z, double red, double green, double blue, SpriteSet sprites) {
		super(world, x, y, z, 0.0D, 0.0D, 0.0D);
		this.pickSprite(sprites);

		// A red of exactly zero becomes 1, so a spawn call with zero speeds still gets a full red
		// channel.
		float rune = (float)red;
		if(rune == 0.0f) {
			rune = 1.0f;
		}

		// One of four quarter turns (0, 90, 180 or 270 degrees) about the vertical axis, applied
		// in render.
		this.runeRotation = this.random.nextInt(4) * 90.0f;
		this.offsetX = this.random.nextFloat() * 0.2f;
		this.offsetY = -0.3f + this.random.nextFloat() * 0.6f;
		this.xd = 0.0D;
		this.yd = 0.0D;
		this.zd = 0.0D;
		this.hasPhysics = false;
		this.lifetime = 45;
		this.quadSize = (float)(0.3D * (1.0D + this.random.nextGaussian() * 0.1D));
		this.setSize(0.01f, 0.01f);
		this.setColor(rune, (float)green, (float)blue);
		this.setAlpha(0.0f);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		// With the fixed lifetime of 45 the fade-in lasts 9 ticks: alpha climbs as age/9 to 1 at
		// age 9, then at age 10 switches to (45 - age)/45, about 0.78, and falls linearly to 0.
		float fade = this.lifetime / 5.0f;
		if(this.age <= fade) {
			this.setAlpha(this.age / fade);
		} else {
			this.setAlpha((float)(this.lifetime - this.age) / this.lifetime);
		}

		if(this.age++ >= this.lifetime) {
			this.remove();
			return;
		}
		this.yd -= RUNE_GRAVITY * 0.04D;
		this.setPos(this.x + this.xd, this.y + this.yd, this.z + this.zd);
	}

	@Override
	public void render(VertexConsumer consumer, Camera camera, float partialTick) {
		Vec3 cameraPos = camera.getPosition();
		float rx = (float)(Mth.lerp(partialTick, this.xo, this.x) - cameraPos.x());
		float ry = (float)(Mth.lerp(partialTick, this.yo, this.y) - cameraPos.y());
		float rz = (float)(Mth.lerp(partialTick, this.zo, this.z) - cameraPos.z());
		// Degrees times pi/180 gives radians; the quarter turn about Y is followed by a fixed 90
		// degree turn about Z, and this one rotation places both the offset and every corner.
		Quaternionf rotation = new Quaternionf().rotationY(this.runeRotation * 0.017453292F).rotateZ(Mth.HALF_PI);
		// The -0.51 depth puts the quad slightly more than half a block from the particle position
		// once rotated; transform rewrites plane in place.
		Vector3f plane = new Vector3f(this.offsetX, this.offsetY, -0.51f);
		rotation.transform(plane);

		float size = this.quadSize * 0.5f;
		Vector3f[] quad = new Vector3f[]{
				new Vector3f(-size, size, 0.0f),
				new Vector3f(size, size, 0.0f),
				new Vector3f(size, -size, 0.0f),
				new Vector3f(-size, -size, 0.0f)
		};

		float u0 = this.getU0();
		float u1 = this.getU1();
		float v0 = this.getV0();
		float v1 = this.getV1();
		int red = Mth.clamp((int)(this.rCol * 255.0f), 0, 255);
		int green = Mth.clamp((int)(this.gCol * 255.0f), 0, 255);
		int blue = Mth.clamp((int)(this.bCol * 255.0f), 0, 255);
		// Alpha is scaled to at most 127 rather than 255, so even at full alpha the quad is drawn
		// about half transparent.
		int alpha = Mth.clamp((int)(this.alpha * 127.0f), 0, 127);

		addVertex(consumer, rotation, quad[0], rx, ry, rz, plane, u1, v1, red, green, blue, alpha);
		addVertex(consumer, rotation, quad[1], rx, ry, rz, plane, u1, v0, red, green, blue, alpha);
		addVertex(consumer, rotation, quad[2], rx, ry, rz, plane, u0, v0, red, green, blue, alpha);
		addVertex(consumer, rotation, quad[3], rx, ry, rz, plane, u0, v1, red, green, blue, alpha);
	}

	private static void addVertex(VertexConsumer consumer, Quaternionf rotation, Vector3f corner, float rx, float ry, float rz,
			Vector3f plane, float u, float v, int red, int green, int blue, int alpha) {
		// Rotates the corner in place; render builds new corners every frame, so nothing carries
		// over between frames. 0xF000F0 is full block and sky light.
		rotation.transform(corner);
		consumer.addVertex(
				rx + plane.x + corner.x,
				ry + plane.y + corner.y,
				rz + plane.z + corner.z
		).setUv(u, v).setColor(red, green, blue, alpha).setLight(0xF000F0);
	}

	public static final class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel world, double x, double y, double z,
				double xSpeed, double ySpeed, double zSpeed) {
			// xSpeed, ySpeed and zSpeed arrive as red, green and blue.
			return new BlockRuneParticle(world, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
		}
	}
}
