/*
 * Builds atlas particles whose frames, timing, colour, motion and blending come from a Profile
 * record. Callers either go through create, which clamps the profile, or through Provider, which
 * uses Profile.DEFAULT. The static sprite set is written when a Provider is constructed and is
 * read by create here and by the pollution particle, so both return null until then. Each tick
 * waits out the delay while invisible, then advances the frame, applies gravity and drag,
 * optionally shrinks, and fades at the edges of the active span.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class LegacyGenericParticle extends LegacyAtlasParticle {
    private static SpriteSet registeredSprites;

    private final Profile profile;
    private final float initialScale;

    private LegacyGenericParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed,
                                  Profile profile, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        this.profile = profile;
        this.initialScale = profile.scale();
        this.quadSize = initialScale;
        // The delay is added to the lifetime, so the visible, active span still lasts
        // profile.lifetime ticks after the hidden wait.
        this.lifetime = profile.lifetime() + profile.delay();
        this.gravity = profile.gravity();
        this.hasPhysics = profile.physics();
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        setColor(profile.red(), profile.green(), profile.blue());
        // A delayed particle starts at alpha 0, and tick holds it there without moving or changing
        // frame until the delay has passed.
        setAlpha(profile.delay() == 0 ? profile.alpha() : 0.0F);
        setAtlasTile16(profile.startFrame());
    }

    public static Particle create(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed,
                                  Profile profile) {
        // The profile is clamped here so frameCount and frameTime are at least 1 before tick
        // divides by them.
        return registeredSprites == null ? null
                : new LegacyGenericParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, profile.normalized(), registeredSprites);
    }

    static SpriteSet registeredSpritesForAtlas() {
        return registeredSprites;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return profile.additive() ? LegacyParticleRenderTypes.ADDITIVE : LegacyParticleRenderTypes.TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Returns a fixed packed light value instead of the world light sampled by the superclass.
        return profile.fullBright() ? 0xF000F0 : super.getLightColor(partialTick);
    }

    @Override
    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // age is compared before it is incremented, so a lifetime of 20 gives 20 updating ticks
        // and removal on the 21st call.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        if (age <= profile.delay()) {
            setAlpha(0.0F);
            return;
        }

        int activeAge = age - profile.delay();
        int activeLifetime = Math.max(1, lifetime - profile.delay());
        int frameStep = activeAge / profile.frameTime();
        // Looping: frameTime 2, frameCount 4, activeAge 7 gives 7/2 = 3, so frame 3. Otherwise
        // frames spread over the active life and stop at the last one: frameCount 4, activeAge 10,
        // activeLifetime 20 gives 40/20 = frame 2.
        int frame = profile.loop()
                ? frameStep % profile.frameCount()
                : Math.min(profile.frameCount() - 1, (int) ((float) (profile.frameCount() * activeAge) / activeLifetime));
        setAtlasTile16(profile.startFrame() + frame);

        // Gravity changes velocity before the move, and drag is applied after it, so drag shapes
        // the next tick's step.
        this.yd -= 0.04D * gravity;
        move(xd, yd, zd);
        this.xd *= profile.drag();
        this.yd *= profile.drag();
        this.zd *= profile.drag();

        // Share of active life left: with activeLifetime 20 it is 1.0 at activeAge 1 and 0.05 at
        // activeAge 20.
        float lifeLeft = Math.max(0.0F, (activeLifetime - activeAge + 1.0F) / activeLifetime);
        this.quadSize = initialScale * (profile.shrink() ? lifeLeft : 1.0F);
        // Alpha is halved on the first active tick and on the last two.
        float edgeFade = activeAge > 1 && activeAge < activeLifetime - 1 ? 1.0F : 0.5F;
        setAlpha(profile.alpha() * edgeFade);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            // DEFAULT already lies inside the ranges enforced by normalized, so it is used without
            // clamping.
            return new LegacyGenericParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, Profile.DEFAULT, sprites);
        }
    }

    public record Profile(
            int startFrame,
            int frameCount,
            int frameTime,
            int lifetime,
            int delay,
            float scale,
            float red,
            float green,
            float blue,
            float alpha,
            float gravity,
            float drag,
            boolean loop,
            boolean shrink,
            boolean physics,
            boolean fullBright,
            boolean additive
    ) {
        public static final Profile DEFAULT = new Profile(
                0, 1, 1, 20, 0, 0.10F, 1.0F, 1.0F, 1.0F, 1.0F,
                0.0F, 0.98F, false, false, false, false, false
        );

        /**
         * Start frame goes to 0-255, colour, alpha and drag to 0-1, counts, frame time and
         * lifetime to at least 1, delay to at least 0, and scale to at least 0.001. Gravity and
         * the flags pass through unchanged.
         */
        private Profile normalized() {
            return new Profile(
                    Mth.clamp(startFrame, 0, 255),
                    Math.max(1, frameCount),
                    Math.max(1, frameTime),
                    Math.max(1, lifetime),
                    Math.max(0, delay),
                    Math.max(0.001F, scale),
                    Mth.clamp(red, 0.0F, 1.0F),
                    Mth.clamp(green, 0.0F, 1.0F),
                    Mth.clamp(blue, 0.0F, 1.0F),
                    Mth.clamp(alpha, 0.0F, 1.0F),
                    gravity,
                    Mth.clamp(drag, 0.0F, 1.0F),
                    loop,
                    shrink,
                    physics,
                    fullBright,
                    additive
            );
        }
    }
}
