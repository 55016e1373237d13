/*
 * Draws a tall, narrow, half-grey quad, four times as high as wide, that plays FRAMES sprite
 * frames once. When built through create, it tracks an entity each tick via updateFromTarget,
 * facing where the entity looks and sitting in front of its eyes at a distance scaled by its size,
 * and it is removed with the entity. When built through Provider, it stays fixed with the yaw,
 * pitch and scale passed as speed arguments. create returns null until a Provider has stored the
 * sprite set.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SonicParticle extends OrientedAnimatedParticle {
    public static final int FRAMES = 15;

    private static SpriteSet registeredSprites;

    private final Entity target;

    private SonicParticle(ClientLevel level, double x, double y, double z, Entity target, int duration,
                          float yaw, float pitch, float height, SpriteSet sprites) {
        super(level, x, y, z, sprites);
        this.target = target;
        this.yaw = yaw;
        this.pitch = pitch;
        // Half-width is a quarter of the half-height. The half-height is the full height argument,
        // so the quad is twice that tall.
        this.halfWidth = 0.25F * height;
        this.halfHeight = height;
        // Duration 20 gives 20 to 29 ticks; max(1, ...) keeps nextInt's bound positive.
        this.lifetime = Math.max(2, duration) + random.nextInt(Math.max(1, duration / 2));
        this.setColor(0.5F, 0.5F, 0.5F);
        this.setAlpha(1.0F);
        this.selectFrame(0, FRAMES - 1);
        // Moves and orients the quad from the target at once, so it is in place before the first
        // tick.
        if (target != null) {
            this.updateFromTarget();
        }
    }

    public static Particle create(ClientLevel level, Entity target, int duration) {
        if (registeredSprites == null || target == null) {
            return null;
        }
        // Head yaw for living entities, body yaw otherwise, chosen the same way as in
        // updateFromTarget.
        float yaw = target instanceof LivingEntity living ? living.getYHeadRot() : target.getYRot();
        return new SonicParticle(level, target.getX(), target.getEyeY(), target.getZ(), target,
                duration, yaw, target.getXRot(), target.getBbHeight(), registeredSprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Removal comes on the tick after age reaches lifetime, or once the target is removed.
        if (this.age++ >= this.lifetime || (this.target != null && this.target.isRemoved())) {
            this.remove();
            return;
        }
        if (this.target != null) {
            this.updateFromTarget();
        }
        float progress = this.age / (float) this.lifetime;
        // Frame 0 to 14 in proportion to age; unlike the shield rune, no fade is applied.
        int frame = Math.min(FRAMES - 1, (int) ((FRAMES - 1) * progress));
        this.selectFrame(frame, FRAMES - 1);
    }

    private void updateFromTarget() {
        this.yaw = this.target instanceof LivingEntity living
                ? living.getYHeadRot()
                : this.target.getYRot();
        this.pitch = this.target.getXRot();
        float height = this.target.getBbHeight();
        this.halfWidth = 0.25F * height;
        this.halfHeight = height;
        // Unit look vector from pitch and yaw in degrees.
        Vec3 direction = Vec3.directionFromRotation(this.pitch, this.yaw);
        // Distance ahead of the eyes is two heights plus half the width. An entity 1.8 high and
        // 0.6 wide puts the quad 3.9 blocks out, with half extents of 0.45 by 1.8.
        double distance = 2.0F * height + this.target.getBbWidth() / 2.0F;
        Vec3 center = new Vec3(this.target.getX(), this.target.getEyeY(), this.target.getZ())
                .add(direction.scale(distance));
        this.setPos(center.x, center.y, center.z);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            SonicParticle.registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double yaw, double pitch, double scale) {
            // The speed arguments are read as yaw, pitch and scale. Scale becomes the height, made
            // positive with a floor of 0.1, and the duration is fixed at 20.
            return new SonicParticle(level, x, y, z, null, 20, (float) yaw, (float) pitch,
                    Math.max(0.1F, (float) Math.abs(scale)), this.sprites);
        }
    }
}
