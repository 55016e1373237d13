/*
 * Gives client code one-call ways to spawn the mod's effect particles. Each method reads the
 * current client level, builds a particle through a factory on the matching particle class or
 * through level.addParticle, and queues it on Minecraft's particle engine. Every method does
 * nothing while no level is loaded, and add skips factories that return null. Shorter overloads
 * pass false for the trailing tinkle or block-collision flag. Random placement uses the level's
 * random source, except in primalBurst, which seeds its own generator so a given seed repeats the
 * same layout.
 */
package thaumcraft.client.effects;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.particles.EssentiaTrailParticle;
import thaumcraft.client.particles.LegacyGenericParticle;
import thaumcraft.client.particles.LegacyPollutionParticleAccess;
import thaumcraft.client.particles.LegacySparkleParticle;
import thaumcraft.client.particles.LegacyWispParticle;
import thaumcraft.client.particles.ScorchParticle;
import thaumcraft.client.particles.ShieldRuneParticle;
import thaumcraft.client.particles.SmokeSpiralParticle;
import thaumcraft.client.particles.SonicParticle;
import thaumcraft.client.particles.SwarmParticle;
import thaumcraft.common.registry.TCParticles;

/**
 * Client-only convenience methods that spawn the legacy effect particles on the
 * Minecraft particle engine.
 */
public final class LegacyParticleEngine {
    private LegacyParticleEngine() {
    }

    /**
     * Spawns one particle at the exact position with the exact velocity; the profile carries all
     * of its appearance.
     */
    public static void generic(Vec3 position, Vec3 velocity, LegacyGenericParticle.Profile profile) {
        ClientLevel level = level();
        if (level != null) {
            add(LegacyGenericParticle.create(level, position.x, position.y, position.z,
                    velocity.x, velocity.y, velocity.z, profile));
        }
    }

    /**
     * blockOrigin is taken as a block's minimum corner; the particle appears in the inner 0.2..0.8
     * of that block on each axis.
     */
    public static void pollution(Vec3 blockOrigin) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        RandomSource random = level.random;
        double x = blockOrigin.x + 0.2F + random.nextFloat() * 0.6F;
        double y = blockOrigin.y + 0.2F + random.nextFloat() * 0.6F;
        double z = blockOrigin.z + 0.2F + random.nextFloat() * 0.6F;
        // A difference of two uniform values spreads horizontal drift over -0.005..0.005, most
        // often near zero, alongside a fixed upward speed of 0.02.
        double xSpeed = (random.nextFloat() - random.nextFloat()) * 0.005D;
        double zSpeed = (random.nextFloat() - random.nextFloat()) * 0.005D;
        // Lifetime is 400..499 ticks, and the spin direction is a coin flip.
        int lifetime = 400 + random.nextInt(100);
        float rotation = random.nextFloat() * 360.0F;
        float rotationSpeed = random.nextBoolean() ? -1.0F : 1.0F;
        // The Nether maps to -1, the End to 1 and every other dimension to 0, which sets the sign
        // of the wind angle.
        int dimension = level.dimension() == Level.NETHER ? -1 : level.dimension() == Level.END ? 1 : 0;
        // nextInt is drawn even when the factor is 0. In the overworld the angle is 0, so the wind
        // is 0.0001 along +x; in the Nether it is -40..-49 degrees, which turns the wind toward
        // +z.
        float windAngle = (float) Math.toRadians(dimension * (40 + random.nextInt(10)));
        double windX = Math.cos(windAngle) * 0.0001D;
        double windZ = -Math.sin(windAngle) * 0.0001D;
        add(LegacyPollutionParticleAccess.create(level, x, y, z, xSpeed, 0.02D, zSpeed,
                lifetime, rotation, rotationSpeed, windX, windZ));
    }

    public static void smokeSpiral(Vec3 position, float radius, int startAngle, int minimumY) {
        ClientLevel level = level();
        if (level != null) {
            add(SmokeSpiralParticle.create(level, position.x, position.y, position.z,
                    radius, startAngle, minimumY));
        }
    }

    /**
     * Targeted wisp without the tinkle flag.
     */
    public static void wisp(Vec3 start, Entity target, float size, int colorType) {
        wisp(start, target, size, colorType, false);
    }

    public static void wisp(Vec3 start, Entity target, float size, int colorType, boolean tinkle) {
        ClientLevel level = level();
        if (level != null) {
            add(LegacyWispParticle.createTargeted(level, start, target, size, colorType, tinkle));
        }
    }

    public static void wisp(Vec3 position, float size, int colorType, boolean shrink, float gravity,
            boolean tinkle) {
        ClientLevel level = level();
        if (level != null) {
            add(LegacyWispParticle.create(level, position, size, colorType, shrink, gravity, tinkle));
        }
    }

    public static void wispColored(Vec3 position, float size, float red, float green, float blue,
            boolean shrink, float gravity, boolean tinkle) {
        ClientLevel level = level();
        if (level != null) {
            add(LegacyWispParticle.createColored(level, position, size, red, green, blue,
                    shrink, gravity, tinkle));
        }
    }

    /**
     * Trail that collides with blocks, since ignoreBlockCollisions is passed as false.
     */
    public static void essentiaTrail(Vec3 start, Vec3 target, int sequence, int color, float scale) {
        essentiaTrail(start, target, sequence, color, scale, false);
    }

    public static void essentiaTrail(Vec3 start, Vec3 target, int sequence, int color, float scale,
            boolean ignoreBlockCollisions) {
        ClientLevel level = level();
        if (level != null) {
            add(EssentiaTrailParticle.create(level, start, target, sequence, color, scale,
                    ignoreBlockCollisions));
        }
    }

    public static void scorch(Vec3 start, Vec3 direction, float spread, boolean lance) {
        ClientLevel level = level();
        if (level != null) {
            add(ScorchParticle.create(level, start, direction, spread, lance));
        }
    }

    public static void swarm(Vec3 start, Entity target, float red, float green, float blue,
            float speed, float turnSpeed, float gravity) {
        ClientLevel level = level();
        if (level != null) {
            add(SwarmParticle.create(level, start, target, red, green, blue, speed, turnSpeed, gravity));
        }
    }

    public static void shieldRunes(Entity target, int age, float yaw, float pitch) {
        ClientLevel level = level();
        if (level != null) {
            add(ShieldRuneParticle.create(level, target, age, yaw, pitch));
        }
    }

    public static void sonic(Entity target, int age) {
        ClientLevel level = level();
        if (level != null) {
            add(SonicParticle.create(level, target, age));
        }
    }

    /**
     * Burst without the tinkle flag.
     */
    public static void sparkleBurst(Vec3 position, int colorType, float size, float gravity, int count,
            float spread) {
        sparkleBurst(position, colorType, size, gravity, count, spread, false);
    }

    public static void sparkle(Vec3 position, int colorType, float size, float gravity, boolean tinkle) {
        ClientLevel level = level();
        if (level != null) {
            add(LegacySparkleParticle.create(level, position, size, colorType, gravity, tinkle));
        }
    }

    public static void sparkleBurst(Vec3 position, int colorType, float size, float gravity, int count,
            float spread, boolean tinkle) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        // A count of zero or less spawns nothing; each sparkle lands within spread of the position
        // on each axis, clustered toward the centre.
        for (int index = 0; index < count; index++) {
            Vec3 particlePosition = position.add(difference(level, spread),
                    difference(level, spread), difference(level, spread));
            add(LegacySparkleParticle.create(level, particlePosition, size, colorType, gravity, tinkle));
        }
    }

    public static void shockEndpoint(Vec3 position) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        // Five sparkles go through level.addParticle, which puts the fixed and randomised numbers
        // into the velocity slots for that particle type's provider to read.
        for (int index = 0; index < 5; index++) {
            level.addParticle(TCParticles.LEGACY_SPARKLE.get(), position.x + difference(level, 0.3F),
                    position.y + difference(level, 0.3F), position.z + difference(level, 0.3F),
                    2.0D, 2.0D + level.random.nextFloat(), 0.05D + level.random.nextFloat() * 0.05D);
        }
    }

    public static void primalBurst(Vec3 position, float size, long seed) {
        ClientLevel level = level();
        if (level == null) {
            return;
        }
        // Seeded, so every client given the same seed places the six starting points identically.
        Random random = new Random(seed);
        for (int direction = 0; direction < 6; direction++) {
            // Each offset lies within -0.5..0.5, clustered near zero.
            double fx = (random.nextFloat() - random.nextFloat()) * 0.5F;
            double fy = (random.nextFloat() - random.nextFloat()) * 0.5F;
            double fz = (random.nextFloat() - random.nextFloat()) * 0.5F;
            Vec3 start = position.add(fx, fy, fz);
            // Every registered primal wisp type spawns at each start point, so six starts times
            // the list size gives the particle count. The velocity slots carry an absolute point
            // ten times the offset out from the centre; an offset of 0.2, for example, passes the
            // centre plus 2.0.
            for (int color = 0; color < TCParticles.PRIMAL_BURST_WISPS.size(); color++) {
                level.addParticle(TCParticles.PRIMAL_BURST_WISPS.get(color).get(), start.x, start.y, start.z,
                        position.x + fx * 10.0D, position.y + fy * 10.0D, position.z + fz * 10.0D);
            }
        }
    }

    /**
     * Null when no world is loaded, which every public method checks before spawning.
     */
    private static ClientLevel level() {
        return Minecraft.getInstance().level;
    }

    /**
     * Null particles from a factory are dropped instead of being queued.
     */
    private static void add(Particle particle) {
        if (particle != null) {
            Minecraft.getInstance().particleEngine.add(particle);
        }
    }

    /**
     * Returns a value in -spread..spread that is most likely near zero, because it is the
     * difference of two uniform draws.
     */
    private static double difference(ClientLevel level, float spread) {
        return (level.random.nextFloat() - level.random.nextFloat()) * spread;
    }
}
