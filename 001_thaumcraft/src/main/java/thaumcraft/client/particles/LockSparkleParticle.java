/*
 * Animates a sparkle pulled into the middle of the block it spawns in. The constructor records
 * that block's centre from the spawn position. Each tick moves a share of the remaining distance
 * sized so it arrives on the last tick, while it shrinks and steps through four tiles; the
 * provider drops the spawn speeds.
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
 * Violet sparkle inside an eldritch lock that is opening. It is spawned at a random point of the
 * block and drifts to the block's centre, shrinking through the sparkle tiles 64 to 67.
 */
public class LockSparkleParticle extends LegacyAtlasParticle {
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final float baseSize;

    private LockSparkleParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        // Centre of the block holding the spawn point: x = 3.2 floors to 3, giving 3.5. floor
        // rounds down, so x = -0.2 gives -0.5.
        this.targetX = Mth.floor(x) + 0.5D;
        this.targetY = Mth.floor(y) + 0.5D;
        this.targetZ = Mth.floor(z) + 0.5D;
        // Collision is off, so the block the sparkle sits in does not stop it moving toward the
        // centre.
        this.hasPhysics = false;
        this.baseSize = 0.08F + random.nextFloat() * 0.04F;
        this.quadSize = baseSize;
        // Lives 16 to 23 ticks.
        this.lifetime = 16 + random.nextInt(8);
        setColor(0.6F + random.nextFloat() * 0.2F, 0.2F, 0.8F + random.nextFloat() * 0.2F);
        setAtlasTile16(64);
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
        // Covers the remaining distance evenly over the remaining ticks, so it reaches the centre
        // as it dies.
        int left = Math.max(1, lifetime - age + 1);
        // With lifetime 16, at age 15 left is 2 and half the remaining gap is covered; at age 16
        // left is 1 and the rest is covered. The max keeps the divisor at least 1.
        move((targetX - x) / left, (targetY - y) / left, (targetZ - z) / left);
        this.quadSize = baseSize * (lifetime - age + 1.0F) / lifetime;
        setAtlasTile16(64 + Math.min(3, age * 4 / lifetime));
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new LockSparkleParticle(level, x, y, z, sprites);
        }
    }
}
