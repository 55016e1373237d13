/*
 * Animates a dripping taint drop. The provider passes the spawn's speed slots through as a colour,
 * and the constructor clamps it and starts the drop still. Each tick the drop first hangs, then
 * speeds downward until it lands or its lifetime ends.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Drop of taint falling from crust that hangs over air. The spawn's three speed values carry its
 * colour (red, green, blue in 0 to 1). It hangs for a few ticks, then falls and is gone when it
 * lands.
 */
public class TaintDropletParticle extends LegacyAtlasParticle {
    /**
     * Counted against age after its increment, so the drop stays put for ages 1 to 8.
     */
    private static final int HANG_TICKS = 8;

    private TaintDropletParticle(ClientLevel level, double x, double y, double z, double red, double green, double blue,
                                 SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        // Clamped because the colour arrives in speed slots, so 1.3 becomes 1.0 and -0.2 becomes
        // 0.
        setColor(Mth.clamp((float) red, 0.0F, 1.0F), Mth.clamp((float) green, 0.0F, 1.0F), Mth.clamp((float) blue, 0.0F, 1.0F));
        // A tiny collision box, so the drop lands close to where its centre meets a surface.
        setSize(0.01F, 0.01F);
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
        this.gravity = 0.06F;
        this.quadSize = 0.05F;
        this.lifetime = 40 + random.nextInt(20);
        setAtlasTile16(113);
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
        // onGround is set by move when the drop hits something below, so it is removed on the tick
        // after landing.
        if (age++ >= lifetime || onGround) {
            remove();
            return;
        }
        if (age <= HANG_TICKS) {
            return;
        }
        // Speed grows by 0.06 a tick and is damped by 0.98 after moving. The drop falls 0.06, then
        // about 0.119, then about 0.177 blocks.
        this.yd -= gravity;
        move(xd, yd, zd);
        this.yd *= 0.98D;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double red, double green, double blue) {
            return new TaintDropletParticle(level, x, y, z, red, green, blue, sprites);
        }
    }
}
