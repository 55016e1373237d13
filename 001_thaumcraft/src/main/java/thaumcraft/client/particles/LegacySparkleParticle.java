/*
 * Creates short-lived sparkle particles that shrink and step through four atlas tiles while
 * drifting under gravity and damping. Provider and NitorProvider feed the three speed arguments
 * into the constructor differently, and the static create methods build the particle directly. The
 * static sprite set is written only by Provider's constructor, so create and createColored return
 * null until one has been built. A colour type chooses a randomised palette and whether blending
 * is additive, and createColored replaces that palette with an exact clamped colour.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.effects.LegacyParticleSounds;

public final class LegacySparkleParticle extends LegacyAtlasParticle {
    private static SpriteSet registeredSprites;

    private final float baseSize;
    private final boolean additive;
    private boolean tinkle;

    private LegacySparkleParticle(ClientLevel level, double x, double y, double z,
                                  double encodedColor, double encodedSize, double encodedGravity, SpriteSet sprites) {
        this(level, x, y, z, encodedColor, encodedSize, encodedGravity, 6, sprites);
    }

    private LegacySparkleParticle(ClientLevel level, double x, double y, double z,
                                  double encodedColor, double encodedSize, double encodedGravity,
                                  int multiplier, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        // The colour type is rounded and clamped to 0-7, so out-of-range values fall into the
        // nearest branch of setLegacyColor. Type 7 reaches the default branch. Only type 5 renders
        // translucent instead of additive.
        int colorType = Mth.clamp((int) Math.round(encodedColor), 0, 7);
        this.additive = colorType != 5;
        // Size is floored at 0.01 before scaling, so a size of 1 gives a base quad of 0.1.
        this.baseSize = Math.max(0.01F, (float) encodedSize) * 0.10F;
        this.quadSize = baseSize;
        this.gravity = (float) encodedGravity;
        // The default multiplier of 6 gives 18 ticks, and NitorProvider's 3 gives 9.
        this.lifetime = 3 * Math.max(1, multiplier);
        this.hasPhysics = false;
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
        setLegacyColor(colorType);
        setAtlasTile16(64);
    }

    public static Particle create(ClientLevel level, Vec3 position, float size, int colorType,
                                  float gravity, boolean tinkle) {
        if (registeredSprites == null) {
            return null;
        }
        LegacySparkleParticle particle = new LegacySparkleParticle(level, position.x, position.y, position.z,
                colorType, size, gravity, registeredSprites);
        particle.tinkle = tinkle;
        return particle;
    }

    public static Particle createColored(ClientLevel level, Vec3 position, float size,
                                         float red, float green, float blue, float gravity) {
        if (registeredSprites == null) {
            return null;
        }
        LegacySparkleParticle particle = new LegacySparkleParticle(level, position.x, position.y, position.z,
                0.0D, size, gravity, registeredSprites);
        // Colour type 0 was used for construction, so this particle stays additive and its random
        // palette is overwritten by the clamped colour.
        particle.setColor(Mth.clamp(red, 0.0F, 1.0F), Mth.clamp(green, 0.0F, 1.0F), Mth.clamp(blue, 0.0F, 1.0F));
        return particle;
    }

    private void setLegacyColor(int type) {
        switch (type) {
            case 0 -> setColor(0.75F + random.nextFloat() * 0.25F, 0.25F + random.nextFloat() * 0.25F, 0.75F + random.nextFloat() * 0.25F);
            case 1 -> setColor(0.5F + random.nextFloat() * 0.3F, 0.5F + random.nextFloat() * 0.3F, 0.2F);
            case 2 -> setColor(0.2F, 0.2F, 0.7F + random.nextFloat() * 0.3F);
            case 3 -> setColor(0.2F, 0.7F + random.nextFloat() * 0.3F, 0.2F);
            case 4 -> setColor(0.7F + random.nextFloat() * 0.3F, 0.2F, 0.2F);
            case 5 -> setColor(random.nextFloat() * 0.1F, random.nextFloat() * 0.1F, random.nextFloat() * 0.1F);
            case 6 -> setColor(0.8F + random.nextFloat() * 0.2F, 0.8F + random.nextFloat() * 0.2F, 0.8F + random.nextFloat() * 0.2F);
            default -> setColor(0.2F, 0.5F + random.nextFloat() * 0.3F, 0.6F + random.nextFloat() * 0.3F);
        }
        setAlpha(1.0F);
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
            LegacyParticleSounds.trySparkleTinkle(level, x, y, z, random);
        }
        if (age++ >= lifetime) {
            remove();
            return;
        }

        this.yd -= 0.04D * gravity;
        move(xd, yd, zd);
        // Velocity is damped by the same factor on every axis after each move.
        this.xd *= 0.908F;
        this.yd *= 0.908F;
        this.zd *= 0.908F;
        // Size falls linearly: with lifetime 18 it is the full base size at age 1 and 1/18 of it
        // at age 18.
        this.quadSize = baseSize * (lifetime - age + 1.0F) / lifetime;
        // The tile advances every 6 ticks and stops at 67: ages 0-5 give 64, 6-11 give 65, 12-17
        // give 66, and 18 gives 67. A 9-tick Nitor sparkle only reaches 65.
        setAtlasTile16(64 + Math.min(3, age / 6));
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        /**
         * Constructing a provider also stores its sprite set in the static field used by create
         * and createColored.
         */
        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            // The speed arguments carry colour type, size and gravity, and the particle starts at
            // rest.
            return new LegacySparkleParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    public static final class NitorProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public NitorProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
            // Fixed colour type 6, size 1, gravity 0.05 and multiplier 3 give a 9-tick sparkle.
            // This provider does not register its sprites for the static factories.
            LegacySparkleParticle particle = new LegacySparkleParticle(level, x, y, z, 6.0D, 1.0D, 0.05D, 3, sprites);
            // The given speed is spread over the lifetime: xSpeed 0.9 gives an initial xd of 0.1,
            // which damping and gravity then alter.
            particle.xd = xSpeed / particle.lifetime;
            particle.yd = ySpeed / particle.lifetime;
            particle.zd = zSpeed / particle.lifetime;
            return particle;
        }
    }
}
