/*
 * Creates glowing wisp particles that either shrink over their life, or grow and then shrink while
 * being steered toward a living target entity. The static factories cover the targeted, palette
 * and exact-colour cases. Provider decodes colour type, size and gravity from the speed arguments.
 * DirectedProvider and its two Nitor wrappers use fixed settings and turn the given speed into
 * per-tick velocity. Only Provider's constructor fills the static sprite set, so the static
 * factories return null until it has run.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.effects.LegacyParticleSounds;

public final class LegacyWispParticle extends LegacyAtlasParticle {
    private static SpriteSet registeredSprites;

    private final float baseSize;
    private final boolean additive;
    private Entity target;
    /**
     * When true the size falls linearly toward zero. When false it rises to full size at half-life
     * and falls back, a shape the targeted factory always uses.
     */
    private boolean shrink = true;
    private boolean tinkle;

    private LegacyWispParticle(ClientLevel level, double x, double y, double z,
                               double encodedType, double encodedSize, double encodedGravity, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        int colorType = Mth.clamp((int) Math.round(encodedType), 0, 7);
        this.additive = colorType != 5;
        // Size is floored at 0.01 and scaled by 0.2, so size 1 gives a base quad of 0.2.
        this.baseSize = Math.max(0.01F, (float) encodedSize) * 0.20F;
        this.quadSize = baseSize;
        this.gravity = (float) encodedGravity;
        // The random divisor lies in [0.7, 1.0), so the lifetime falls between 36 and 51 ticks.
        this.lifetime = (int) (36.0D / (random.nextDouble() * 0.3D + 0.7D));
        this.hasPhysics = false;
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
        // The collision box is set to 0.1 on each side, which matters for the paths that enable
        // hasPhysics.
        setSize(0.1F, 0.1F);
        setLegacyColor(colorType);
        setAtlasRegion(0.0F, 0.875F, 0.1249375F, 0.9999375F);
    }

    public static Particle createTargeted(ClientLevel level, Vec3 start, Entity target, float size, int colorType) {
        return createTargeted(level, start, target, size, colorType, false);
    }

    public static Particle createTargeted(ClientLevel level, Vec3 start, Entity target, float size, int colorType, boolean tinkle) {
        // Without a target there is nothing to steer toward, so no particle is created.
        if (registeredSprites == null || target == null) {
            return null;
        }
        LegacyWispParticle particle = new LegacyWispParticle(level, start.x, start.y, start.z, colorType, size, 0.0D, registeredSprites);
        particle.target = target;
        // Gravity is zero and shrink is off here, so a targeted wisp grows and then fades while
        // being pulled.
        particle.shrink = false;
        particle.tinkle = tinkle;
        return particle;
    }

    public static Particle create(ClientLevel level, Vec3 position, float size, int colorType,
                                  boolean shrink, float gravity, boolean tinkle) {
        if (registeredSprites == null) {
            return null;
        }
        LegacyWispParticle particle = new LegacyWispParticle(level, position.x, position.y, position.z,
                colorType, size, gravity, registeredSprites);
        particle.shrink = shrink;
        particle.tinkle = tinkle;
        return particle;
    }

    public static Particle createColored(ClientLevel level, Vec3 position, float size,
                                         float red, float green, float blue, boolean shrink,
                                         float gravity, boolean tinkle) {
        if (registeredSprites == null) {
            return null;
        }
        LegacyWispParticle particle = new LegacyWispParticle(level, position.x, position.y, position.z,
                0.0D, size, gravity, registeredSprites);
        // A red of exactly zero is replaced by 1 before clamping. Green and blue are only clamped.
        particle.setColor(Mth.clamp(red == 0.0F ? 1.0F : red, 0.0F, 1.0F), Mth.clamp(green, 0.0F, 1.0F), Mth.clamp(blue, 0.0F, 1.0F));
        particle.shrink = shrink;
        particle.tinkle = tinkle;
        // Only this factory and DirectedProvider turn on hasPhysics for wisps.
        particle.hasPhysics = true;
        return particle;
    }

    /**
     * Mirrors the sparkle palettes for types 0-6. Type 7 uses its own palette, and every type
     * starts at alpha 0.5.
     */
    private void setLegacyColor(int type) {
        switch (type) {
            case 0 -> setColor(0.75F + random.nextFloat() * 0.25F, 0.25F + random.nextFloat() * 0.25F, 0.75F + random.nextFloat() * 0.25F);
            case 1 -> setColor(0.5F + random.nextFloat() * 0.3F, 0.5F + random.nextFloat() * 0.3F, 0.2F);
            case 2 -> setColor(0.2F, 0.2F, 0.7F + random.nextFloat() * 0.3F);
            case 3 -> setColor(0.2F, 0.7F + random.nextFloat() * 0.3F, 0.2F);
            case 4 -> setColor(0.7F + random.nextFloat() * 0.3F, 0.2F, 0.2F);
            case 5 -> setColor(random.nextFloat() * 0.1F, random.nextFloat() * 0.1F, random.nextFloat() * 0.1F);
            case 6 -> setColor(0.8F + random.nextFloat() * 0.2F, 0.8F + random.nextFloat() * 0.2F, 0.8F + random.nextFloat() * 0.2F);
            default -> setColor(0.7F + random.nextFloat() * 0.3F, 0.5F + random.nextFloat() * 0.2F, 0.3F + random.nextFloat() * 0.1F);
        }
        setAlpha(0.5F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return additive ? LegacyParticleRenderTypes.ADDITIVE : LegacyParticleRenderTypes.TRANSLUCENT;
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
        // The sound is attempted only on the first tick, before age is incremented.
        if (age == 0 && tinkle) {
            LegacyParticleSounds.tryWispTinkle(level, x, y, z, random);
        }
        if (age++ >= lifetime) {
            remove();
            return;
        }

        if (shrink) {
            // Reaches zero on the final tick: with lifetime 40 it is 39/40 of the base at age 1
            // and 0 at age 40.
            quadSize = baseSize * (lifetime - age) / lifetime;
        } else {
            // Triangle profile: with lifetime 40 and halfLife 20, ages 10, 20, 30 and 40 give 0.5,
            // 1, 0.5 and 0 times the base size. The outer max keeps the result from going
            // negative.
            float halfLife = Math.max(1.0F, lifetime / 2.0F);
            float ageScale = age / halfLife;
            quadSize = baseSize * Math.max(0.0F, ageScale <= 1.0F ? ageScale : 2.0F - ageScale);
        }
        this.yd -= 0.04D * gravity;
        move(xd, yd, zd);

        // While the target lives, velocity is damped and then pulled toward the target. The pull
        // takes effect on the next tick's move.
        if (target != null && target.isAlive()) {
            this.xd *= 0.985D;
            this.yd *= 0.985D;
            this.zd *= 0.985D;
            // The aim point is half the target's bounding-box height above its position.
            Vec3 delta = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(x, y, z);
            // The pull is skipped when the particle is almost on the aim point, where normalizing
            // the near-zero vector would give no usable direction.
            if (delta.lengthSqr() > 1.0E-8D) {
                Vec3 pull = delta.normalize().scale(0.20D);
                // Each axis is clamped to ±0.2, which caps the speed however long the pull
                // accumulates.
                this.xd = Mth.clamp(xd + pull.x, -0.20D, 0.20D);
                this.yd = Mth.clamp(yd + pull.y, -0.20D, 0.20D);
                this.zd = Mth.clamp(zd + pull.z, -0.20D, 0.20D);
            }
        } else {
            // Without a living target the wisp just coasts with slightly stronger damping.
            this.xd *= 0.98D;
            this.yd *= 0.98D;
            this.zd *= 0.98D;
        }
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            // Constructing a provider also stores its sprite set in the static field used by the
            // static factories.
            registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            // The speed arguments carry colour type, size and gravity, and the wisp starts at
            // rest.
            return new LegacyWispParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    public static final class DirectedProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float size;
        private final int colorType;
        private final float gravity;

        /**
         * Size, colour type and gravity are fixed per instance, and the speed arguments are used
         * as total displacement over the lifetime. This provider does not register its sprites for
         * the static factories.
         */
        public DirectedProvider(SpriteSet sprites, float size, int colorType, float gravity) {
            this.sprites = sprites;
            this.size = size;
            this.colorType = colorType;
            this.gravity = gravity;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            LegacyWispParticle particle = new LegacyWispParticle(level, x, y, z, colorType, size, gravity, sprites);
            particle.shrink = true;
            particle.hasPhysics = true;
            if (particle.lifetime > 0) {
                // Example: lifetime 40 and xSpeed 2 give an initial xd of 0.05, which the 0.98
                // damping and gravity then alter.
                particle.xd = xSpeed / particle.lifetime;
                particle.yd = ySpeed / particle.lifetime;
                particle.zd = zSpeed / particle.lifetime;
            }
            return particle;
        }
    }

    public static final class NitorLargeProvider implements ParticleProvider<SimpleParticleType> {
        private final DirectedProvider delegate;

        public NitorLargeProvider(SpriteSet sprites) {
            // Size 0.5 gives a base quad of 0.1. Negative gravity raises yd by 0.001 each tick, so
            // the wisp drifts upward.
            this.delegate = new DirectedProvider(sprites, 0.5F, 4, -0.025F);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            return delegate.createParticle(type, level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }

    public static final class NitorSmallProvider implements ParticleProvider<SimpleParticleType> {
        private final DirectedProvider delegate;

        public NitorSmallProvider(SpriteSet sprites) {
            // Size 0.25 gives a base quad of 0.05. Gravity of -0.02 adds 0.0008 to yd each tick.
            this.delegate = new DirectedProvider(sprites, 0.25F, 1, -0.02F);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            return delegate.createParticle(type, level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
