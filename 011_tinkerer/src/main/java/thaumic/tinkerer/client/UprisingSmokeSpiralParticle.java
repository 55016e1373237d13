/*
 * Smoke particle whose position is recomputed from its age each tick, never from velocity. Over
 * its life it makes two full turns around an anchor while climbing from radius below it to radius
 * above it, widest at the anchor's height. Its height is clamped to just above a minimum Y. It
 * steps through five tiles of a 16×16 grid inside its sprite and fades linearly from alpha 0.66 to
 * zero. The provider decodes the three spawn speed arguments as radius, start angle and minimum Y.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import thaumcraft.client.particles.LegacyParticleRenderTypes;

/// Client-only smoke particle that spirals around an anchor point over its lifetime,
/// kept above a minimum height and fading out as it ages.
public final class UprisingSmokeSpiralParticle extends TextureSheetParticle {
    /**
     * Packed RGB, split into three 0-1 colour channels in the constructor.
     */
    public static final int LEGACY_COLOR = 0x09E2FF;
    public static final float LEGACY_RADIUS = 2.0F;

    /**
     * Animation frames are grid tiles 1 through 5 of the sprite's 16×16 cell grid.
     */
    private static final int ATLAS_START = 1;
    private static final int ATLAS_FRAMES = 5;
    private static final int MIN_LIFETIME = 20;

    /**
     * The spiral's centre. Every position is derived from these plus the age, so the particle
     * never drifts.
     */
    private final double anchorX;
    private final double anchorY;
    private final double anchorZ;
    private final float radius;
    private final float startAngle;
    private final double minimumY;

    /**
     * Sub-rectangle of the current sprite as 0-1 fractions, converted to atlas UVs by the
     * getU0/getU1/getV0/getV1 overrides.
     */
    private float atlasU0;
    private float atlasU1;
    private float atlasV0;
    private float atlasV1;

    private UprisingSmokeSpiralParticle(ClientLevel level, double x, double y, double z,
                                        float radius, float startAngle, double minimumY,
                                        SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        pickSprite(sprites);
        this.anchorX = x;
        this.anchorY = y;
        this.anchorZ = z;
        this.radius = radius;
        this.startAngle = startAngle;
        this.minimumY = minimumY;
        // Lifetime is 20 to 29 ticks.
        this.lifetime = MIN_LIFETIME + random.nextInt(10);
        this.quadSize = 0.15F;
        this.hasPhysics = false;

        setColor(((LEGACY_COLOR >> 16) & 255) / 255.0F,
                ((LEGACY_COLOR >> 8) & 255) / 255.0F,
                (LEGACY_COLOR & 255) / 255.0F);
        setAlpha(0.66F);
        setAtlasTile16(ATLAS_START);
        // Moves the particle to its progress-0 point, radius directly below the anchor, before it
        // is first drawn.
        updateSpiralPosition(0.0F);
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
        // Post-increment compares the old age, so the particle is removed on the tick its age
        // reaches the lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Example: lifetime 20 at age 10 gives progress 0.5, frame min(4, 2) = 2 (tile 3) and
        // alpha 0.66 × 10/20 = 0.33. At progress 1 the frame index 5 is clamped to 4.
        float progress = (float) age / (float) lifetime;
        updateSpiralPosition(progress);
        setAtlasTile16(ATLAS_START + Math.min(ATLAS_FRAMES - 1,
                (int) (progress * ATLAS_FRAMES)));
        setAlpha(0.66F * (float) (lifetime - age) / (float) lifetime);
    }

    private void updateSpiralPosition(float progress) {
        // The horizontal angle runs 720 degrees and the vertical angle runs from 90 to -90
        // degrees. At progress 0.5 the vertical angle is 0, so the offset is the full radius
        // sideways at anchor height, facing the start direction again after one turn.
        float horizontalAngle = (startAngle + 720.0F * progress) * Mth.DEG_TO_RAD;
        float verticalAngle = (90.0F - 180.0F * progress) * Mth.DEG_TO_RAD;
        double horizontal = Mth.cos(verticalAngle) * radius;
        double offsetX = -Mth.sin(horizontalAngle) * horizontal;
        double offsetY = -Mth.sin(verticalAngle) * radius;
        double offsetZ = Mth.cos(horizontalAngle) * horizontal;
        // Only Y is clamped, so a spiral reaching below minimumY + 0.1 flattens there while X and
        // Z keep turning.
        setPos(anchorX + offsetX,
                Math.max(anchorY + offsetY, minimumY + 0.1D),
                anchorZ + offsetZ);
    }

    /**
     * Converts a tile number to a cell of a 16-wide grid: tile 3 gives U from 3/16 to 4/16 and V
     * from 0 to 1/16. The tiny shrink keeps sampling from bleeding into the next cell.
     */
    private void setAtlasTile16(int tile) {
        float cell = 1.0F / 16.0F;
        float shrink = 6.25E-5F;
        atlasU0 = (tile % 16) * cell;
        atlasU1 = ((tile % 16) + 1) * cell - shrink;
        atlasV0 = (tile / 16) * cell;
        atlasV1 = ((tile / 16) + 1) * cell - shrink;
    }

    @Override
    protected float getU0() {
        return sprite.getU(atlasU0);
    }

    @Override
    protected float getU1() {
        return sprite.getU(atlasU1);
    }

    @Override
    protected float getV0() {
        return sprite.getV(atlasV0);
    }

    @Override
    protected float getV1() {
        return sprite.getV(atlasV1);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double encodedRadius, double encodedAngle,
                                       double encodedMinimumY) {
            // Speed X carries the radius: its sign is dropped, and values within 1e-5 of zero fall
            // back to LEGACY_RADIUS. Speed Y is the start angle in degrees, and speed Z is the
            // minimum Y.
            float radius = Math.abs(encodedRadius) < 1.0E-5D
                    ? LEGACY_RADIUS : (float) Math.abs(encodedRadius);
            return new UprisingSmokeSpiralParticle(level, x, y, z, radius, (float) encodedAngle,
                    encodedMinimumY, sprites);
        }
    }
}
