/*
 * Drives a sparkle that drifts from a start point toward a fixed target. It grows during its first
 * ten ticks, shrinks within two blocks of the target, and is removed once closer than 0.2. Sprites
 * come from EssentiaTrailParticle, so create returns null until those are available.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class VisSparkleParticle extends LegacyAtlasParticle {
    private final Vec3 target;
    private final float sizeMod;
    private float legacyScale;

    private VisSparkleParticle(ClientLevel level, Vec3 start, Vec3 target, int color, SpriteSet sprites) {
        super(level, start.x, start.y, start.z, 0.0, 0.0, 0.0, sprites);
        this.target = target;
        // The growth divisor is 45 to 59, so the scale reaches at most 9/45 = 0.2 at age 9.
        this.sizeMod = 45.0F + this.random.nextInt(15);
        this.legacyScale = 0.0F;
        this.lifetime = 1000;
        this.xd = this.random.nextGaussian() * 0.01;
        this.yd = this.random.nextGaussian() * 0.01;
        this.zd = this.random.nextGaussian() * 0.01;
        this.hasPhysics = false;
        // Unpacks an RGB int. Bits above the low 24 are ignored.
        this.setColor((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F);
        this.setAlpha(0.5F);
        this.setAtlasTile16(25);
        this.updateScale();
    }

    public static Particle create(ClientLevel level, Vec3 start, Vec3 target, int color) {
        SpriteSet sprites = EssentiaTrailParticle.atlasSprites();
        return sprites == null ? null : new VisSparkleParticle(level, start, target, color, sprites);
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
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.985;
        this.yd *= 0.985;
        this.zd *= 0.985;

        Vec3 delta = this.target.subtract(this.x, this.y, this.z);
        double distance = delta.length();
        if (distance < 2.0) {
            // Shrinks by 5% per tick near the target. During the first ten ticks the growth step
            // below overwrites this.
            this.legacyScale *= 0.95F;
        }
        if (distance < 0.2) {
            this.remove();
            return;
        }
        if (this.age < 10) {
            this.legacyScale = this.age / this.sizeMod;
        }
        // Adds a pull of length 0.1 toward the target. Each velocity axis is then clamped to ±0.1,
        // which caps how fast the sparkle can approach.
        Vec3 pull = delta.scale(0.1 / distance);
        this.xd = Mth.clamp(this.xd + pull.x, -0.1, 0.1);
        this.yd = Mth.clamp(this.yd + pull.y, -0.1, 0.1);
        this.zd = Mth.clamp(this.zd + pull.z, -0.1, 0.1);
        this.updateScale();
    }

    private void updateScale() {
        // The size pulses gently around six times the scale. For a scale of 0.2 it is about 0.12.
        this.quadSize = 0.1F * this.legacyScale * (Mth.sin(this.age / 3.0F) * 0.3F + 6.0F);
    }
}
