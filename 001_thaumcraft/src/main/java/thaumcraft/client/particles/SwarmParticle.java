/*
 * Drives a swarm particle that chases a target entity: each tick it updates gravity, moves, checks
 * whether it is stuck, then steers its velocity toward the target's centre, or away from it when
 * the particle is close or the target was just hurt. Steering turns a stored yaw and pitch toward
 * the wanted direction by a limited, random step per tick. The particle then rebuilds a
 * fixed-speed velocity from those angles. Particles can be built in two ways. The static create
 * method targets an entity and only works after a Provider has been constructed, because the
 * Provider stores the shared sprites. Provider particles have no target, so they fade out and
 * fall.
 */
package thaumcraft.client.particles;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.effects.LegacyParticleSounds;

public final class SwarmParticle extends LegacyAtlasParticle {
    public static final int ATLAS_START = 71;
    public static final int ATLAS_FRAMES = 8;
    public static final int DEATH_FADE_TICKS = 50;

    /**
     * Set only by the Provider constructor, so create returns null until a Provider exists.
     */
    private static SpriteSet registeredSprites;

    private final Entity target;
    private final float baseScale;
    private final float speed;
    private final float turnSpeed;
    private final float baseRed;
    private final float baseGreen;
    private final float baseBlue;
    private int deathTimer;
    private int blockedTicks;
    private float yaw;
    private float pitch;

    private SwarmParticle(ClientLevel level,
                         double x,
                          double y,
                          double z,
                          Entity target,
                          float red,
                          float green,
                          float blue,
                          float speed,
                          float turnSpeed,
                          float gravity,
                          SpriteSet sprites) {
        super(level, x, y, z, 0.0, 0.0, 0.0, sprites);
        this.target = target;
        this.speed = speed;
        this.turnSpeed = turnSpeed;
        this.baseRed = red;
        this.baseGreen = green;
        this.baseBlue = blue;
        this.gravity = gravity;
        // Random base size from 0.1 up to 0.15; the tick pulses it around this value.
        this.baseScale = 0.1F * (this.random.nextFloat() * 0.5F + 1.0F);
        this.xd = (this.random.nextFloat() - this.random.nextFloat()) * 0.2F;
        this.yd = (this.random.nextFloat() - this.random.nextFloat()) * 0.2F;
        this.zd = (this.random.nextFloat() - this.random.nextFloat()) * 0.2F;
        this.hasPhysics = true;
        // The lifetime never ends the particle; it is removed only by the death fade or by getting
        // stuck.
        this.lifetime = Integer.MAX_VALUE;
        this.setColor(red, green, blue);
        this.setAlpha(1.0F);
        this.setAtlasTile16(ATLAS_START);
        // Seeds yaw and pitch from the random starting velocity, so the first steer turns from
        // that direction.
        this.updateAngles(new Vec3(this.xd, this.yd, this.zd));
    }

    /**
     * Returns null when no sprites are registered or the start point is beyond the view range of
     * the camera. The range is 32 blocks on FAST graphics and 64 otherwise. For example, a start
     * 40 blocks away on FAST gives 1600 > 1024, so no particle.
     */
    public static Particle create(ClientLevel level,
                                  Vec3 start,
                                  Entity target,
                                  float red,
                                  float green,
                                  float blue,
                                  float speed,
                                  float turnSpeed,
                                  float gravity) {
        if (registeredSprites == null) {
            return null;
        }
        Entity camera = Minecraft.getInstance().getCameraEntity();
        int visibleDistance = Minecraft.getInstance().options.graphicsMode().get()
                == GraphicsStatus.FAST ? 32 : 64;
        if (camera != null && camera.distanceToSqr(start) > visibleDistance * visibleDistance) {
            return null;
        }
        return new SwarmParticle(level, start.x, start.y, start.z, target,
                red, green, blue, speed, turnSpeed, gravity, registeredSprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // A fixed light value, so the particle's brightness ignores light at its position.
        return 0xF000F0;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.age++;

        // A null or dead target puts the particle into its death phase. Provider particles start
        // in it.
        boolean targetAlive = target != null && target.isAlive();
        boolean hurt = targetAlive && target instanceof LivingEntity living && living.hurtTime > 0;
        if (!targetAlive) {
            this.deathTimer++;
            // In the death phase the particle sinks by half the gravity each tick and is removed
            // after 50 ticks. With the Provider's 0.1 gravity, yd drops by 0.05 per tick.
            this.yd -= this.gravity / 2.0F;
            if (this.deathTimer > DEATH_FADE_TICKS) {
                this.remove();
                return;
            }
        } else {
            // This velocity only feeds the move below, because steer replaces the velocity
            // afterwards while the target lives.
            this.yd += this.gravity;
        }

        double oldX = this.x;
        double oldY = this.y;
        double oldZ = this.z;
        // Squared speeds are compared so no square root is needed.
        double intendedMotion = this.xd * this.xd + this.yd * this.yd + this.zd * this.zd;
        this.move(this.xd, this.yd, this.zd);
        double actualMotion = Mth.square(this.x - oldX)
                + Mth.square(this.y - oldY)
                + Mth.square(this.z - oldZ);
        // A tick counts as blocked when the particle moved less than 5% of its intended squared
        // distance. At speed 0.2, the intended value is 0.04, so less than 0.002 counts. More than
        // 5 blocked ticks in a row remove it. Free ticks lower the counter by one, never below
        // zero.
        if (targetAlive && intendedMotion > 1.0E-4 && actualMotion < intendedMotion * 0.05) {
            if (++this.blockedTicks > 5) {
                this.remove();
                return;
            }
        } else {
            this.blockedTicks = Math.max(0, this.blockedTicks - 1);
        }

        this.xd *= 0.985;
        this.yd *= 0.985;
        this.zd *= 0.985;

        if (targetAlive) {
            Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            Vec3 desired = targetCenter.subtract(this.x, this.y, this.z);
            // This compares squared distance to the target's width. A 0.6-wide target flips the
            // direction inside about 0.77 blocks. A hurt target also repels the swarm.
            if (desired.lengthSqr() <= target.getBbWidth() || hurt) {
                desired = desired.scale(-1.0);
            }
            steer(desired);
        }

        // Cycles through 8 tiles starting at 71, one per tick.
        this.setAtlasTile16(ATLAS_START + (this.age % ATLAS_FRAMES));
        this.quadSize = this.baseScale * (Mth.sin(this.age / 3.0F) * 0.25F + 1.0F);
        // Full alpha while the target lives. In the death phase it falls linearly, for example to
        // 0.5 after 25 ticks and 0 at 50.
        this.setAlpha(Math.max(0.0F, (DEATH_FADE_TICKS - this.deathTimer) / (float) DEATH_FADE_TICKS));
        // A hurt target halves green and blue, giving a redder tint while it is hurt.
        this.setColor(this.baseRed, hurt ? this.baseGreen * 0.5F : this.baseGreen,
                hurt ? this.baseBlue * 0.5F : this.baseBlue);
        LegacyParticleSounds.trySwarmBuzz(this.level, this.x, this.y, this.z, this.random);
    }

    /**
     * Turns yaw and pitch toward the wanted direction, then sets the velocity to that heading with
     * a small random jitter. The result always has length speed.
     */
    private void steer(Vec3 desired) {
        if (desired.lengthSqr() < 1.0E-8) {
            return;
        }
        desired = desired.normalize();
        // Yaw uses the same atan2 form as updateAngles and is offset by 90 degrees. The heading
        // formula below rebuilds the same direction from it.
        float desiredYaw = (float) (Mth.atan2(desired.z, desired.x) * 57.2957763671875) - 90.0F;
        float desiredPitch = (float) -(Mth.atan2(desired.y, Math.sqrt(desired.x * desired.x + desired.z * desired.z))
                * 57.2957763671875);
        // Each turn step is random between halfTurn and twice halfTurn degrees, with halfTurn at
        // least 1. The Provider's turnSpeed of 10 gives steps of 5 to 10 degrees per tick.
        float halfTurn = Math.max(1.0F, this.turnSpeed / 2.0F);
        this.yaw = approachAngle(this.yaw, desiredYaw, halfTurn + this.random.nextFloat() * halfTurn);
        this.pitch = approachAngle(this.pitch, desiredPitch, halfTurn + this.random.nextFloat() * halfTurn);

        float yawRadians = this.yaw * (float) (Math.PI / 180.0);
        float pitchRadians = this.pitch * (float) (Math.PI / 180.0);
        Vec3 heading = new Vec3(
                -Mth.sin(yawRadians) * Mth.cos(pitchRadians),
                -Mth.sin(pitchRadians),
                Mth.cos(yawRadians) * Mth.cos(pitchRadians)
        );
        // Gaussian noise with standard deviation 0.1125 per axis wobbles the path. Normalising
        // afterwards keeps the speed fixed.
        heading = heading.add(
                this.random.nextGaussian() * 0.1125,
                this.random.nextGaussian() * 0.1125,
                this.random.nextGaussian() * 0.1125
        ).normalize().scale(this.speed);
        this.xd = heading.x;
        this.yd = heading.y;
        this.zd = heading.z;
    }

    private void updateAngles(Vec3 direction) {
        if (direction.lengthSqr() < 1.0E-8) {
            return;
        }
        this.yaw = (float) (Mth.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0F;
        this.pitch = (float) -(Mth.atan2(direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z))
                * 57.2957763671875);
    }

    /**
     * wrapDegrees makes the turn take the short way round. With current 170 and target -170, the
     * difference -340 wraps to 20, and the step is then clamped to at most maximum.
     */
    private static float approachAngle(float current, float target, float maximum) {
        return current + Mth.clamp(Mth.wrapDegrees(target - current), -maximum, maximum);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
            // Publishes the sprites for the static create method.
            registeredSprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type,
                                       ClientLevel level,
                                       double x,
                                       double y,
                                       double z,
                                       double red,
                                       double green,
                                       double blue) {
            // Particles from the particle system get no target, so they only fall and fade. The
            // three velocity arguments are used as colour and clamped to 0 to 1.
            return new SwarmParticle(level, x, y, z, null,
                    Mth.clamp((float) red, 0.0F, 1.0F),
                    Mth.clamp((float) green, 0.0F, 1.0F),
                    Mth.clamp((float) blue, 0.0F, 1.0F),
                    0.2F, 10.0F, 0.1F, this.sprites);
        }
    }
}
