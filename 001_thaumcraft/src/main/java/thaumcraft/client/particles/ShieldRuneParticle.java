/*
 * Shows a rune quad that plays FRAMES sprite frames once over its lifetime and fades out in its
 * last third. When made through create, it follows an entity: each tick it recentres on the
 * entity's bounding box, resizes to 0.4 of its height, and it is removed when the entity is. When
 * made through Provider, it has no target and stays where it spawned, using the yaw, pitch and
 * size carried in the speed arguments. Its grey level is fixed at construction and reapplied every
 * tick.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

public final class ShieldRuneParticle extends OrientedAnimatedParticle {
    public static final int FRAMES = 15;

    /**
     * Stored by the Provider constructor; create returns null until a Provider exists.
     */
    private static SpriteSet registeredSprites;

    private final Entity target;
    private final float brightness;

    private ShieldRuneParticle(ClientLevel level, double x, double y, double z, Entity target, int duration,
                               float yaw, float pitch, float scale, SpriteSet sprites) {
        super(level, x, y, z, sprites);
        this.target = target;
        this.yaw = yaw;
        this.pitch = pitch;
        this.halfWidth = scale;
        this.halfHeight = scale;
        // Lifetime is the duration (at least 2) plus a random extra below half of it, so a
        // duration of 20 gives 20 to 29 ticks. max(1, ...) keeps nextInt's bound positive when the
        // duration is below 2.
        this.lifetime = Math.max(2, duration) + random.nextInt(Math.max(1, duration / 2));
        // Monsters draw at half brightness unless their class's simple name contains "Cultist".
        // Anything else, including a null target, draws at full brightness.
        this.brightness = target instanceof Monster
                && !target.getClass().getSimpleName().contains("Cultist") ? 0.5F : 1.0F;
        this.setColor(this.brightness, this.brightness, this.brightness);
        this.setAlpha(1.0F);
        this.selectFrame(0, FRAMES - 1);
    }

    public static Particle create(ClientLevel level, Entity target, int duration, float yaw, float pitch) {
        if (registeredSprites == null || target == null) {
            return null;
        }
        // A half-size of 0.4 times the entity's height makes the quad span 0.8 of it. It is placed
        // at the entity's horizontal position and at its bounding-box centre height.
        float clientSize = 0.4F * target.getBbHeight();
        Vec3 center = target.getBoundingBox().getCenter();
        return new ShieldRuneParticle(level, target.getX(), center.y, target.getZ(), target, duration, yaw, pitch,
                clientSize, registeredSprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Removal comes on the tick after age reaches lifetime, or as soon as the target entity is
        // removed.
        if (this.age++ >= this.lifetime || (this.target != null && this.target.isRemoved())) {
            this.remove();
            return;
        }

        if (this.target != null) {
            Vec3 center = this.target.getBoundingBox().getCenter();
            this.setPos(this.target.getX(), center.y, this.target.getZ());
            float clientSize = 0.4F * this.target.getBbHeight();
            this.halfWidth = clientSize;
            this.halfHeight = clientSize;
        }

        float progress = this.age / (float) this.lifetime;
        // With 15 frames, progress 0.5 gives frame 7, and the min keeps progress 1.0 on frame 14.
        int frame = Math.min(FRAMES - 1, (int) ((FRAMES - 1) * progress));
        this.selectFrame(frame, FRAMES - 1);
        this.setColor(this.brightness, this.brightness, this.brightness);
        // Alpha stays at 1 until two thirds of the lifetime, then falls linearly: progress 0.9
        // gives 0.3.
        this.setAlpha(Math.min(1.0F, (1.0F - progress) * 3.0F));
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            ShieldRuneParticle.registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double yaw, double pitch, double scale) {
            // The speed arguments are read as yaw, pitch and scale. Scale is made positive with a
            // floor of 0.05, and the duration is fixed at 20.
            return new ShieldRuneParticle(level, x, y, z, null, 20, (float) yaw, (float) pitch,
                    Math.max(0.05F, (float) Math.abs(scale)), this.sprites);
        }
    }
}
