/*
 * Animates a falling ice splinter. The provider builds one per spawn, and the constructor keeps
 * the spawn velocity and sets gravity. Each tick pulls it down, moves it, damps its speed and
 * fades alpha to zero by the last tick, drawn in the alpha-blended layer so the fade shows.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Splinter of ice thrown off when a frost shard breaks: pale blue, flung with the spawn's speed,
 * pulled down and fading out.
 */
public class FrostShardFragmentParticle extends LegacyAtlasParticle {
    private FrostShardFragmentParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                                       SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // Scales the 0.04 downward pull applied in tick.
        this.gravity = 1.0F;
        this.quadSize = 0.05F + random.nextFloat() * 0.05F;
        this.lifetime = 10 + random.nextInt(10);
        setColor(0.7F + random.nextFloat() * 0.1F, 0.85F + random.nextFloat() * 0.1F, 1.0F);
        setAtlasTile16(64);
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
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Gravity is applied before the move. A fragment spawned with 0.1 upward moves up 0.06,
        // then about 0.019, and falls from the third tick.
        this.yd -= 0.04D * gravity;
        move(xd, yd, zd);
        this.xd *= 0.98D;
        this.yd *= 0.98D;
        this.zd *= 0.98D;
        // Alpha falls linearly from 1 - 1/lifetime on the first tick to 0 on the final one.
        setAlpha(1.0F - (float) age / lifetime);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new FrostShardFragmentParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
