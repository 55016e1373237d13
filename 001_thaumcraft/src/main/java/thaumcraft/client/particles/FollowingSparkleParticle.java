/*
 * Animates a rising sparkle. The provider builds one per spawn, and the constructor lifts the
 * spawn velocity by 0.01 and fixes size, lifetime and a pale tint with full blue. Each tick moves
 * it, damps its speed by a tenth, shrinks it linearly and steps through four tiles.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Bright sparkle left behind by something magical that moves (a following item, an opening
 * portal, a manipulator at work). It keeps the spawn's small drift, floats up a little and
 * shrinks through the sparkle tiles 64 to 67.
 */
public class FollowingSparkleParticle extends LegacyAtlasParticle {
    /**
     * Spawn size, the base for the linear shrink in tick.
     */
    private final float baseSize;

    private FollowingSparkleParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                                     SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.xd = xSpeed;
        this.yd = ySpeed + 0.01D;
        this.zd = zSpeed;
        this.hasPhysics = false;
        this.baseSize = 0.1F + random.nextFloat() * 0.05F;
        this.quadSize = baseSize;
        // Lives 12 to 17 ticks.
        this.lifetime = 12 + random.nextInt(6);
        setColor(0.8F + random.nextFloat() * 0.2F, 0.6F + random.nextFloat() * 0.4F, 1.0F);
        setAtlasTile16(64);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.ADDITIVE;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        move(xd, yd, zd);
        this.xd *= 0.9D;
        this.yd *= 0.9D;
        this.zd *= 0.9D;
        // Linear shrink: with lifetime 12, age 1 gives the full baseSize and the last tick (age
        // 12) gives baseSize/12. It therefore never reaches zero before removal.
        this.quadSize = baseSize * (lifetime - age + 1.0F) / lifetime;
        // age*4/lifetime reaches 4 on the final tick and is clamped to 3, so the tile stays within
        // 64 to 67.
        setAtlasTile16(64 + Math.min(3, age * 4 / lifetime));
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new FollowingSparkleParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
