/*
 * Drives a smoke puff whose position is computed each tick from a fixed origin along a spiral, not
 * from velocity. It circles twice around the vertical axis while rising from one radius below the
 * origin to one radius above it. Its y value never goes below minY + 0.1. The Provider passes its
 * speed arguments as radius, start angle and minimum y. A start angle of 1000 or more selects an
 * alternate tint and has 1000 taken off.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class ZephyrSmokeParticle extends LegacyAtlasParticle {
    private final double originX;
    private final double originY;
    private final double originZ;
    private final float radius;
    private final int start;
    private final int minY;

    private ZephyrSmokeParticle(ClientLevel level,
                                double x,
                                double y,
                                double z,
                                double radius,
                                double start,
                                double minY,
                                SpriteSet sprites) {
        super(level, x, y, z, 0.0, 0.0, 0.0, sprites);
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.radius = (float) radius;
        // For example, 1090 gives warden smoke with a start angle of 90 degrees.
        boolean wardenSmoke = start >= 1000.0;
        this.start = (int) (wardenSmoke ? start - 1000.0 : start);
        this.minY = (int) minY;
        this.gravity = -0.01F;
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        this.quadSize = 0.15F;
        this.lifetime = 20 + level.random.nextInt(10);
        this.hasPhysics = false;
        this.setSize(0.01F, 0.01F);
        if (wardenSmoke) {
            this.setColor(0.13333334F, 0.06666667F, 0.18431373F);
        } else {
            this.setColor(0.8666667F, 0.8666667F, 0.8666667F);
        }
        this.setAlpha(0.66F);
        this.setAtlasTile16(1);
        // At age 0, progress is 0, so the puff starts directly below the origin at one radius
        // down, clamped to minY + 0.1.
        this.updateSpiralPosition(0.0F);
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
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // Alpha falls linearly from 0.66 to 0 over the lifetime.
        this.setAlpha(0.66F * ((float) (this.lifetime - this.age) / this.lifetime));
        // The tile advances over five steps of the lifetime. With lifetime 25 and age 10, 50 / 25
        // gives 2, so tile 3 is used.
        int frame = Math.min(4, this.age * 5 / Math.max(1, this.lifetime));
        this.setAtlasTile16(1 + frame);
        this.updateSpiralPosition(0.0F);
    }

    private void updateSpiralPosition(float partialTick) {
        // Progress runs from 0 to 1 over the lifetime. r1 sweeps 720 degrees past the start angle,
        // and r2 goes from 90 to -90.
        float progress = (this.age + partialTick) / this.lifetime;
        float r1 = this.start + 720.0F * progress;
        float r2 = 90.0F - 180.0F * progress;
        // cos(r2) is 0 at both ends and 1 halfway, so the circle widens to the full radius in the
        // middle of the climb and closes again at the top.
        float mX = -Mth.sin(r1 * (float) (Math.PI / 180.0)) * Mth.cos(r2 * (float) (Math.PI / 180.0)) * this.radius;
        float mZ = Mth.cos(r1 * (float) (Math.PI / 180.0)) * Mth.cos(r2 * (float) (Math.PI / 180.0)) * this.radius;
        float mY = -Mth.sin(r2 * (float) (Math.PI / 180.0)) * this.radius;
        // The position is set directly, so xd, yd and zd do not move the particle.
        this.setPos(this.originX + mX, Math.max(this.originY + mY, this.minY + 0.1), this.originZ + mZ);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type,
                                       ClientLevel level,
                                       double x,
                                       double y,
                                       double z,
                                       double xSpeed,
                                       double ySpeed,
                                       double zSpeed) {
            return new ZephyrSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
