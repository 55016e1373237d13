package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Slow bubble seeping out of an alchemical furnace's sides. The spawn's three speed values carry
 * the essentia colour as red, green and blue in 0 to 1; the bubble swells as it rises and pops
 * through atlas tiles 16 to 18 at the end, like the crucible's stream bubbles.
 */
public class AlchemySlimyBubbleParticle extends LegacyAtlasParticle {
    private final float baseSize;
    private int tile = 16;

    private AlchemySlimyBubbleParticle(ClientLevel level, double x, double y, double z, double red, double green, double blue,
                                       SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        setColor(Mth.clamp((float) red, 0.0F, 1.0F), Mth.clamp((float) green, 0.0F, 1.0F), Mth.clamp((float) blue, 0.0F, 1.0F));
        setAlpha(0.8F);
        setSize(0.02F, 0.02F);
        this.hasPhysics = false;
        this.baseSize = 0.05F + random.nextFloat() * 0.05F;
        this.quadSize = baseSize;
        this.xd = 0.0D;
        this.yd = 0.002D + random.nextFloat() * 0.003D;
        this.zd = 0.0D;
        this.lifetime = 20 + random.nextInt(20);
        setAtlasTile16(tile);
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
        move(xd, yd, zd);
        // Slime clings: the rise slows a little every tick.
        this.yd *= 0.95D;
        // Grows to twice its size over its life.
        this.quadSize = baseSize * (1.0F + (float) age / lifetime);
        if (lifetime - age <= 2) {
            tile = Math.min(18, tile + 1);
        }
        setAtlasTile16(tile);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double red, double green, double blue) {
            return new AlchemySlimyBubbleParticle(level, x, y, z, red, green, blue, sprites);
        }
    }
}
