/*
 * Spawns a particle that flies from its origin toward a randomly offset point 100 blocks along a
 * direction, slows as it ages and turns from blue to white. It cycles through the atlas tiles from
 * ATLAS_START to 159. Each tick recomputes the velocity toward destination, and stops and ages the
 * particle faster inside an occluding block. updateAppearance then refreshes tile, size and
 * colour. create reads the sprite set that the Provider constructor stores and returns null until
 * a Provider exists.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ScorchParticle extends LegacyAtlasParticle {
    public static final int ATLAS_START = 151;
    public static final int LIFETIME = 50;
    public static final int LEGACY_LIGHT = 210;

    /**
     * Written by the Provider constructor and read by create.
     */
    private static SpriteSet registeredSprites;

    private final Vec3 destination;
    private final float transferScale;

    private ScorchParticle(ClientLevel level, double x, double y, double z, Vec3 direction, float spread,
                           boolean shortRange, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        Vec3 origin = new Vec3(x, y, z);
        // Aim point 100 blocks out for a unit direction, as Provider passes.
        Vec3 target = origin.add(direction.scale(100.0D));
        float randomSpread = shortRange ? 0.5F : spread;
        // Each axis gets an offset in (-randomSpread, randomSpread), taken from the difference of
        // two uniform floats. Short-range particles use 0.5 and ignore spread.
        this.destination = target.add(
                (random.nextFloat() - random.nextFloat()) * randomSpread,
                (random.nextFloat() - random.nextFloat()) * randomSpread,
                (random.nextFloat() - random.nextFloat()) * randomSpread
        );
        // Size factor for updateAppearance: 2.0 to 2.5 for short range, 3.0 to 4.0 otherwise.
        this.transferScale = shortRange ? 2.0F + random.nextFloat() * 0.5F : 3.0F + random.nextFloat();
        this.lifetime = LIFETIME;
        this.hasPhysics = false;
        this.setAlpha(0.66F);
        this.setColor(0.0F, 0.0F, 1.0F);
        this.setAtlasTile16(ATLAS_START);
        // Sets tile, size and colour now, so the particle is drawn correctly before its first
        // tick.
        this.updateAppearance();
    }

    public static Particle create(ClientLevel level, Vec3 origin, Vec3 direction, float spread, boolean shortRange) {
        return registeredSprites == null ? null : new ScorchParticle(level, origin.x, origin.y, origin.z, direction, spread, shortRange, registeredSprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return LEGACY_LIGHT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        Vec3 current = new Vec3(this.x, this.y, this.z);
        Vec3 toTarget = this.destination.subtract(current);
        double distance = toTarget.length();
        // Guards the division below: a particle already at its destination is removed.
        if (distance < 1.0E-5D) {
            this.remove();
            return;
        }

        // The step is the unit direction times 0.8 (1 / 1.25), scaled by remaining life. At age 0
        // of 50 it moves 0.8 blocks per tick and at age 25 it moves 0.4, plus up to 0.035 of
        // jitter on each axis.
        double lifeScale = (this.lifetime - this.age) / (double) this.lifetime;
        Vec3 step = toTarget.scale(1.0D / (distance * 1.25D)).scale(lifeScale);
        this.xd = step.x + (random.nextFloat() * 0.07F - 0.035F);
        this.yd = step.y + (random.nextFloat() * 0.07F - 0.035F);
        this.zd = step.z + (random.nextFloat() * 0.07F - 0.035F);

        // From age 2 on, being inside an occluding block stops the particle and adds 10 to age on
        // top of the usual 1, so it dies within about five such ticks. At ages 0 and 1 a particle
        // inside a block still moves.
        if (this.age > 1 && this.level.getBlockState(BlockPos.containing(this.x, this.y, this.z)).canOcclude()) {
            this.xd = 0.0D;
            this.yd = 0.0D;
            this.zd = 0.0D;
            this.age += 10;
        }
        this.setPos(this.x + this.xd, this.y + this.yd, this.z + this.zd);
        this.age++;
        if (this.age >= this.lifetime) {
            this.remove();
            return;
        }
        this.updateAppearance();
    }

    private void updateAppearance() {
        // Frames run over lifetime minus 9 ticks. With lifetime 50, ages 0 to 41 map to tiles 151
        // to 157 in sixths. The second branch then gives 157 at age 42, 158 from age 45 and 159
        // from age 48, and the clamp keeps the tile within 151..159.
        float animation = this.age / (float) (this.lifetime - 9);
        int frame = (animation <= 1.0F ? ATLAS_START + (int) (animation * 6.0F) : ATLAS_START + 8 - (this.lifetime - this.age) / 3);
        this.setAtlasTile16(Mth.clamp(frame, ATLAS_START, 159));
        float life = this.age / (float) this.lifetime;
        // A short-range particle with transferScale 2 starts at quadSize 0.1 and grows to about
        // 0.49 at age 49.
        this.quadSize = 0.1F * this.transferScale * (life + 0.25F) * 2.0F;
        // Red and green rise from 0 to 1 by age 6 of 50, turning the blue particle white.
        float brightness = Math.min(1.0F, (this.age * 9.0F) / this.lifetime);
        this.setColor(brightness, brightness, 1.0F);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            ScorchParticle.registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The three speed arguments carry a direction, not a velocity. A near-zero vector
            // falls back to straight up before normalizing.
            Vec3 direction = new Vec3(xSpeed, ySpeed, zSpeed);
            if (direction.lengthSqr() < 1.0E-8D) {
                direction = new Vec3(0.0D, 1.0D, 0.0D);
            }
            // Provider particles are always short-range, so the spread of 0 has no effect.
            return new ScorchParticle(level, x, y, z, direction.normalize(), 0.0F, true, this.sprites);
        }
    }
}
