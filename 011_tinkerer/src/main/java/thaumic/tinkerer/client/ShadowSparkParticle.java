/*
 * The Provider builds each spark at the spawn position and ignores the speeds it is given. The
 * constructor fixes the sprite, lifetime, size and colour. Each tick then scales size and alpha
 * down until the spark removes itself.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import thaumcraft.client.particles.LegacyParticleRenderTypes;

/// Client-only spark left along a shadowbeam's path: it hangs in place, tinted purple, and
/// shrinks and fades out over its short lifetime.
public final class ShadowSparkParticle extends TextureSheetParticle {
    /**
     * Packed as 0xRRGGBB; the constructor unpacks it to red 138, green 43 and blue 226, each
     * divided by 255.
     */
    public static final int LEGACY_COLOR = 0x8A2BE2;
    private static final int MIN_LIFETIME = 10;
    private static final float START_SIZE = 0.1F;

    private ShadowSparkParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        pickSprite(sprites);
        // Lifetime is 10 to 14 ticks.
        this.lifetime = MIN_LIFETIME + random.nextInt(5);
        this.quadSize = START_SIZE;
        this.hasPhysics = false;
        setColor(((LEGACY_COLOR >> 16) & 255) / 255.0F,
                ((LEGACY_COLOR >> 8) & 255) / 255.0F,
                (LEGACY_COLOR & 255) / 255.0F);
        setAlpha(0.8F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.TRANSLUCENT;
    }

    @Override
    public void tick() {
        // The previous position is set to the current one each tick, so render interpolation stays
        // at the spawn point.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // The check reads age before the increment. With lifetime 12, the last drawn tick has age
        // 12 and remaining 0, and the following tick removes the spark.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // Size and alpha fall in a straight line to nothing as age reaches lifetime.
        float remaining = (float) (lifetime - age) / (float) lifetime;
        // With lifetime 12 at age 3, remaining is 9/12 = 0.75, so the size is 0.075 and the alpha
        // 0.6.
        this.quadSize = START_SIZE * remaining;
        setAlpha(0.8F * remaining);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new ShadowSparkParticle(level, x, y, z, sprites);
        }
    }
}
