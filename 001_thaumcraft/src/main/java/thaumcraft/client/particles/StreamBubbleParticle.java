/*
 * Makes a small bubble that rises under a steady per-tick lift, wobbles sideways while lifting,
 * slows by damping and switches to later atlas tiles as it ends. Bubbles from Provider keep the
 * default lift. createCrucible sets the lift from an amount, tints the bubble from a packed RGB
 * colour and returns null until a Provider has stored the sprite set.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public class StreamBubbleParticle extends LegacyAtlasParticle {
    private static SpriteSet registeredSprites;

    /**
     * Added to yd every tick; any positive value also turns on the sideways wobble.
     */
    private double bubbleSpeed = 0.002D;
    /**
     * Current atlas tile index: it starts at 16 and is raised to at most 18 near the end of life.
     */
    private int particle = 16;

    private StreamBubbleParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed,
                                 double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        this.setColor(0.33F, 0.33F, 1.0F);
        this.setAlpha(0.9F);
        this.setSize(0.02F, 0.02F);
        this.hasPhysics = false;
        // Shrinks the default size to between 20% and 50%.
        this.quadSize *= random.nextFloat() * 0.3F + 0.2F;
        // Keeps a fifth of the given velocity, adds up to 0.02 of jitter each way horizontally and
        // up to 0.02 upward.
        this.xd = xSpeed * 0.2D + (Math.random() * 2.0D - 1.0D) * 0.02D;
        this.yd = ySpeed * 0.2D + Math.random() * 0.02D;
        this.zd = zSpeed * 0.2D + (Math.random() * 2.0D - 1.0D) * 0.02D;
        // The divisor lies in [0.2, 1.0), so 8 over it lies in (8, 40] and the lifetime is 11 to
        // 43 ticks, with short lives more likely.
        this.lifetime = (int) (3.0D + 8.0D / (Math.random() * 0.8D + 0.2D));
        this.setAtlasTile16(this.particle);
    }

    public static Particle createCrucible(ClientLevel level, double x, double y, double z, int color, int amount) {
        if (registeredSprites == null) {
            return null;
        }
        StreamBubbleParticle particle = new StreamBubbleParticle(level, x, y, z, 0.0D, 0.0D, 0.0D, registeredSprites);
        // Lift grows with amount: amount 1 gives 0.003 per tick, and amount 0 gives neither lift
        // nor wobble.
        particle.bubbleSpeed = 0.003D * amount;
        // Unpacks 0xRRGGBB into channels from 0 to 1; bits above the low 24 are ignored.
        particle.setColor(((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F);
        return particle;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.yd += this.bubbleSpeed;
        if (this.bubbleSpeed > 0.0D) {
            this.xd += (this.level.random.nextFloat() - this.level.random.nextFloat()) * 0.01F;
            this.zd += (this.level.random.nextFloat() - this.level.random.nextFloat()) * 0.01F;
        }
        this.move(this.xd, this.yd, this.zd);
        // Damping after each move makes the vertical speed settle near 0.85b / 0.15, about 5.7
        // times the lift b. A lift of 0.003 gives about 0.017 blocks per tick.
        this.xd *= 0.85D;
        this.yd *= 0.85D;
        this.zd *= 0.85D;
        // The last three ticks before removal show tiles 17, 18 and 18.
        if (this.lifetime - this.age <= 2) {
            this.particle = Math.min(18, this.particle + 1);
        }
        this.setAtlasTile16(this.particle);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            StreamBubbleParticle.registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // Passes the speed arguments through as the starting velocity, which the constructor
            // scales by 0.2.
            return new StreamBubbleParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
