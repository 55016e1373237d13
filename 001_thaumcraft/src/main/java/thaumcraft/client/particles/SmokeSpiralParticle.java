/*
 * Moves a smoke particle along a spiral over a sphere around its spawn point. It starts at the
 * bottom pole, winds twice around the vertical axis and ends at the top pole, and never drops
 * below a floor height. Position is computed from progress (age over lifetime) in
 * updateSpiralPosition each tick rather than from a velocity. Meanwhile the atlas tile steps
 * through ATLAS_FRAMES tiles and alpha fades to zero. create returns null until a Provider has
 * stored the sprite set.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class SmokeSpiralParticle extends LegacyAtlasParticle {
    public static final int ATLAS_START = 1;
    public static final int ATLAS_FRAMES = 5;
    public static final int MIN_LIFETIME = 20;

    private static SpriteSet registeredSprites;

    /**
     * Sphere centre; every position set after construction is an offset from here.
     */
    private final double anchorX;
    private final double anchorY;
    private final double anchorZ;
    private final float radius;
    private final float startAngle;
    /**
     * Floor for Y: any position below minimumY + 0.1 is raised to it.
     */
    private final double minimumY;

    private SmokeSpiralParticle(ClientLevel level, double x, double y, double z, float radius, float startAngle,
                                double minimumY, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.anchorX = x;
        this.anchorY = y;
        this.anchorZ = z;
        this.radius = radius;
        this.startAngle = startAngle;
        this.minimumY = minimumY;
        // 20 to 29 ticks.
        this.lifetime = MIN_LIFETIME + random.nextInt(10);
        this.quadSize = 0.15F;
        this.hasPhysics = false;
        this.setColor(1.0F, 1.0F, 1.0F);
        this.setAlpha(0.66F);
        // Places the particle at the start of the spiral before its first tick.
        this.updateSpiralPosition(0.0F);
    }

    public static Particle create(ClientLevel level, double x, double y, double z, float radius, int startAngle,
                                  int minimumY) {
        return registeredSprites == null
                ? null
                : new SmokeSpiralParticle(level, x, y, z, radius, startAngle, minimumY, registeredSprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Checks the old age, so the last position drawn has progress 1 (the top pole) before the
        // particle is removed.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        float progress = this.age / (float) this.lifetime;
        this.updateSpiralPosition(progress);
        // Progress is split into five equal bands for tiles 1 to 5, and the min keeps progress 1.0
        // on tile 5.
        this.setAtlasTile16(ATLAS_START + Math.min(ATLAS_FRAMES - 1, (int) (progress * ATLAS_FRAMES)));
        // Alpha falls linearly from 0.66 to 0 at the last tick.
        this.setAlpha(0.66F * (this.lifetime - this.age) / this.lifetime);
    }

    private void updateSpiralPosition(float progress) {
        // horizontalAngle covers two turns from startAngle, while verticalAngle sweeps from 90 to
        // -90 degrees. The horizontal radius is 0 at both ends and full at the middle, and offsetY
        // runs from -radius to +radius. At progress 0.5 the angle equals startAngle + 360 and
        // verticalAngle is 0, so the particle sits on the equator at anchorY in the startAngle
        // direction.
        float horizontalAngle = (startAngle + 720.0F * progress) * Mth.DEG_TO_RAD;
        float verticalAngle = (90.0F - 180.0F * progress) * Mth.DEG_TO_RAD;
        double horizontal = Mth.cos(verticalAngle) * this.radius;
        double offsetX = -Mth.sin(horizontalAngle) * horizontal;
        double offsetY = -Mth.sin(verticalAngle) * this.radius;
        double offsetZ = Mth.cos(horizontalAngle) * horizontal;
        this.setPos(this.anchorX + offsetX, Math.max(this.anchorY + offsetY, this.minimumY + 0.1D), this.anchorZ + offsetZ);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            SmokeSpiralParticle.registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The speed arguments carry spiral parameters. xSpeed's magnitude is the radius (1
            // when it is almost 0), ySpeed is the start angle in degrees and zSpeed is the floor
            // height.
            float radius = Math.abs(xSpeed) < 1.0E-5D ? 1.0F : (float) Math.abs(xSpeed);
            // A zSpeed of exactly 0 means the floor is the block Y of the spawn point, so a
            // requested floor of 0 is read as this default.
            double minimumY = zSpeed == 0.0D ? Mth.floor(y) : zSpeed;
            return new SmokeSpiralParticle(level, x, y, z, radius, (float) ySpeed, minimumY, this.sprites);
        }
    }
}
