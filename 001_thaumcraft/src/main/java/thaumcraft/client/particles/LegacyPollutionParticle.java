/*
 * Drives a rotating particle that drifts with accumulating wind, growing in scale from 0.2 to 0.5
 * and fading from alpha 0.5 to zero over its lifetime. It borrows the sprite set registered by
 * LegacyGenericParticle's provider, so create returns null until that provider exists.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;

final class LegacyPollutionParticle extends LegacyAtlasParticle {
    private static final float START_SCALE = 0.2F;
    private static final float END_SCALE = 0.5F;
    private static final float START_ALPHA = 0.5F;

    private final float rotationSpeed;
    private final double windX;
    private final double windZ;

    private LegacyPollutionParticle(ClientLevel level, double x, double y, double z,
                                    double xSpeed, double ySpeed, double zSpeed,
                                    int lifetime, float rotation, float rotationSpeed,
                                    double windX, double windZ, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        this.lifetime = lifetime;
        this.quadSize = START_SCALE;
        // Rotation and rotation speed arrive in degrees and are stored in radians. oRoll is set to
        // match roll so the first rendered frame does not interpolate from zero.
        this.roll = (float) Math.toRadians(rotation);
        this.oRoll = this.roll;
        this.rotationSpeed = (float) Math.toRadians(rotationSpeed);
        this.windX = windX;
        this.windZ = windZ;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        setColor(1.0F, 0.3F, 0.9F);
        setAlpha(START_ALPHA);
        setAtlasTile32(24);
    }

    static Particle create(ClientLevel level, double x, double y, double z,
                           double xSpeed, double ySpeed, double zSpeed,
                           int lifetime, float rotation, float rotationSpeed,
                           double windX, double windZ) {
        SpriteSet sprites = LegacyGenericParticle.registeredSpritesForAtlas();
        return sprites == null ? null
                : new LegacyPollutionParticle(level, x, y, z, xSpeed, ySpeed, zSpeed,
                lifetime, rotation, rotationSpeed, windX, windZ, sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // oRoll keeps the previous roll so rendering can interpolate between ticks.
        this.oRoll = roll;
        // A lifetime of zero or less removes the particle on its first tick, before the division
        // below is reached.
        if (age++ >= lifetime) {
            remove();
            return;
        }

        roll += rotationSpeed;
        move(xd, yd, zd);
        // Wind is added to velocity after every move and no drag is applied, so speed keeps
        // growing: windX 0.01 adds 0.01 to xd each tick.
        xd += windX;
        zd += windZ;

        // Example: lifetime 40 and age 20 give progress 0.5, a scale of 0.35 and an alpha of 0.25.
        float progress = Mth.clamp((float) age / lifetime, 0.0F, 1.0F);
        quadSize = Mth.lerp(progress, START_SCALE, END_SCALE);
        setAlpha(Mth.lerp(progress, START_ALPHA, 0.0F));
    }
}
