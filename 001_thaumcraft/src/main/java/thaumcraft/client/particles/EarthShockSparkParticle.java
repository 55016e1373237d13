/*
 * Spawns and animates a short-lived spark. The provider builds one per spawn request, and the
 * constructor fixes a random size, lifetime and tint. Each tick replaces the velocity with a fresh
 * random kick and re-rolls both alpha and atlas tile, drawn in the additive legacy layer at full
 * light.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Crackling spark over the ground a shock orb has electrified. It jitters in place with a new
 * random kick every tick and flickers between bright and dim pale yellow until it dies.
 */
public class EarthShockSparkParticle extends LegacyAtlasParticle {
    private EarthShockSparkParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                                    SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.hasPhysics = false;
        // Size is 0.05 to just under 0.1, and lifetime is 4 to 7 ticks.
        this.quadSize = 0.05F + random.nextFloat() * 0.05F;
        this.lifetime = 4 + random.nextInt(4);
        setColor(1.0F, 1.0F, 0.6F + random.nextFloat() * 0.4F);
        setAtlasTile16(64);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.ADDITIVE;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Maximum block and sky light in packed form, so the spark shows at full brightness in the
        // dark.
        return 0xF000F0;
    }

    @Override
    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // Post-increment: with lifetime 4 the spark moves on the ticks where age was 0 to 3, and
        // is removed on the fifth.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // The difference of two uniform floats lies in (-1, 1), so each axis moves up to ±0.05
        // blocks a tick. The velocity is replaced, not added to, so speed never builds up across
        // ticks.
        this.xd = (random.nextFloat() - random.nextFloat()) * 0.05D;
        this.yd = (random.nextFloat() - random.nextFloat()) * 0.05D;
        this.zd = (random.nextFloat() - random.nextFloat()) * 0.05D;
        move(xd, yd, zd);
        setAlpha(random.nextBoolean() ? 1.0F : 0.4F);
        // One of tiles 64 to 67 is picked at random each tick, together with the alpha flicker
        // above.
        setAtlasTile16(64 + random.nextInt(4));
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new EarthShockSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
