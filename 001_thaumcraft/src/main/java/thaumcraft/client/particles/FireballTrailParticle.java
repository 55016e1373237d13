/*
 * Animates a trail puff. The provider builds one per spawn, and the constructor adds a small
 * upward push to the spawn velocity and fixes size, lifetime and an orange-yellow tint. Each tick
 * moves it, damps its speed by a tenth and re-derives colour, size, alpha and tile from the
 * fraction of life used.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Glowing puff left behind explosive orbs and embers. It starts orange-yellow at full size, cools
 * to a dull red while it swells, rises a little and fades out.
 */
public class FireballTrailParticle extends LegacyAtlasParticle {
    /**
     * Starting size, kept so each tick's growth is measured from the spawn size rather than
     * compounded on the previous tick's.
     */
    private final float baseSize;

    private FireballTrailParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                                  SpriteSet sprites) {
        // Speeds go to the superclass as zero and are assigned right after, so the starting
        // velocity is exactly the spawn's plus the lift.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.xd = xSpeed;
        // The extra 0.005 a tick upward makes the puff rise even when spawned still.
        this.yd = ySpeed + 0.005D;
        this.zd = zSpeed;
        this.hasPhysics = false;
        this.baseSize = 0.2F + random.nextFloat() * 0.1F;
        this.quadSize = baseSize;
        this.lifetime = 8 + random.nextInt(6);
        setColor(1.0F, 0.6F + random.nextFloat() * 0.2F, 0.2F);
        setAtlasTile16(0);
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
        // Damping by 0.9 each tick means a speed of 0.1 falls to about 0.059 after five ticks.
        this.xd *= 0.9D;
        this.yd *= 0.9D;
        this.zd *= 0.9D;
        // The life fraction runs from 1/lifetime up to 1 on the last tick, which drives alpha to
        // exactly 0 as the puff dies.
        float life = (float) age / lifetime;
        // Green and blue fall away, leaving red; the puff grows by half and fades.
        setColor(1.0F - life * 0.4F, Math.max(0.1F, gCol * 0.85F), Math.max(0.05F, bCol * 0.85F));
        this.quadSize = baseSize * (1.0F + life * 0.5F);
        setAlpha(1.0F - life);
        // Eight frames across the life: with lifetime 10 and age 5, 5*8/10 = 4. On the last tick
        // age equals lifetime and gives 8, which the min holds at 7.
        setAtlasTile16(Math.min(7, age * 8 / lifetime));
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new FireballTrailParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
