/*
 * Drives a puff of vent steam that starts at 45% of a random maximum size and grows by 15% each
 * tick. It fades in step with that growth and is removed once it reaches full size. A negative
 * blue argument marks a large vent, which makes the puff four times bigger. The Provider passes
 * its three speed arguments as the colour.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class VentParticle extends LegacyAtlasParticle {

    private final float maxSize;

    private VentParticle(ClientLevel level,
                         double x,
                         double y,
                         double z,
                         double red,
                         double green,
                         double blue,
                         SpriteSet sprites) {
        super(level, x, y, z, 0.0, 0.0, 0.0, sprites);
        // The sign of blue carries the large-vent flag, so its absolute value is used as the
        // colour.
        boolean largeVent = blue < 0.0;
        blue = Math.abs(blue);
        // The maximum size is 0.05 to 0.15, or 0.2 to 0.6 for a large vent.
        this.maxSize = (this.random.nextFloat() * 0.1F + 0.05F) * (largeVent ? 4.0F : 1.0F);
        this.quadSize = this.maxSize * 0.45F;
        this.lifetime = 18 + this.random.nextInt(8);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.setSize(0.02F, 0.02F);
        this.setColor(Mth.clamp((float) red, 0.0F, 1.0F),
                Mth.clamp((float) green, 0.0F, 1.0F),
                Mth.clamp((float) blue, 0.0F, 1.0F));
        this.setAlpha(0.4F);
        this.setAtlasTile16(1);
        this.setLegacyHeading();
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

        // The size check ends the puff long before the 18 to 25 tick lifetime. Growth of 1.15 per
        // tick from 0.45 passes 1.0 after six ticks (about 1.04), so the seventh tick removes it.
        if (this.age++ >= this.lifetime || this.quadSize >= this.maxSize) {
            this.remove();
            return;
        }

        this.yd += 0.0025;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.85;
        this.yd *= 0.85;
        this.zd *= 0.85;

        this.quadSize *= 1.15F;
        // Alpha shrinks as the puff grows. At 0.5175 of full size it is about 0.19, and past full
        // size it is clamped to 0.
        this.setAlpha(0.4F * Math.max(0.0F, (this.maxSize - this.quadSize) / this.maxSize));
        // The tile follows growth. A ratio of 0.5175 gives tile 3, 0.905 gives tile 4, and the
        // final 1.04 gives tile 5.
        int frame = Mth.clamp(1 + (int) (this.quadSize / this.maxSize * 4.0F), 1, 5);
        this.setAtlasTile16(frame);
    }

    /**
     * Picks a random direction from Gaussian samples and scales it to length 0.125. A near-zero
     * sample keeps its tiny size instead of dividing by almost nothing.
     */
    private void setLegacyHeading() {
        double x = this.random.nextGaussian() * 0.075;
        double y = this.random.nextGaussian() * 0.075;
        double z = this.random.nextGaussian() * 0.075;
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-4) {
            length = 1.0;
        }
        this.xd = x / length * 0.125;
        this.yd = y / length * 0.125;
        this.zd = z / length * 0.125;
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
            return new VentParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
