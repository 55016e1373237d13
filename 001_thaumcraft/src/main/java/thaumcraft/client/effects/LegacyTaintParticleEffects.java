/*
 * Builds taint particles on the client, either from a server payload in render or from entity
 * events such as sploosh, slimeJump, taintLand and tentacleArise. Every emitter checks that it is
 * running on a ClientLevel, builds LegacyTaintBreakingParticle instances through the private
 * builders, and hands each to the particle engine through add. The level's shared random drives
 * positions, tint, scale and lifetime, so particles in one burst differ from each other. render
 * and sploosh scale their base count through LegacyNetworkEffectRuntime.particleCount; the ring
 * emitters use the count they are given as it is.
 */
package thaumcraft.client.effects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.network.LegacyNetworkEffectRuntime;
import thaumcraft.client.particles.LegacyTaintBreakingParticle;
import thaumcraft.common.network.LegacyFxPayloads;
import thaumcraft.common.registry.TCItems;

/**
 * Client-side taint particle emitters: splooshes, explosions, bottle breaks,
 * slime jumps, landings and tentacle arisings. The slime-coloured ones are
 * {@link LegacyTaintBreakingParticle}s with the slime ball as the
 * (recolorable) atlas icon.
 */
public final class LegacyTaintParticleEffects {
    private LegacyTaintParticleEffects() {
    }

    /** Renders a taint burst received from the server. */
    public static void render(LegacyFxPayloads.TaintBurstPayload payload) {
        // A payload can arrive when no level is loaded, so there is nothing to spawn into.
        ClientLevel world = Minecraft.getInstance().level;
        if (world == null) {
            return;
        }

        Vec3 pos = new Vec3(payload.x(), payload.y(), payload.z());
        // The payload's base count is scaled here, so the loops below may run fewer or more times
        // than baseCount.
        int count = LegacyNetworkEffectRuntime.particleCount(payload.baseCount());
        // Type 2 (bottle) also gets the explosion spray, then falls through to bottleBreak below.
        // Types other than 0, 1 and 2 spawn nothing.
        if (payload.effectType() == 1 || payload.effectType() == 2) { // explosion or bottle
            for (int i = 0; i < count; i++) {
                add(explosion(world, pos, payload.height()));
            }
        } else if (payload.effectType() == 0) { // splooshes
            for (int i = 0; i < count; i++) {
                add(sploosh(world, pos, payload.height()));
            }
        }
        if (payload.effectType() == 2) {
            bottleBreak(world, pos);
        }
    }

    /** Splooshes of taint around the entity, up to its height. */
    public static void sploosh(Entity entity, int baseCount) {
        // Only a client level owns a particle engine; on any other level the call does nothing.
        if (!(entity.level() instanceof ClientLevel world)) {
            return;
        }
        int count = LegacyNetworkEffectRuntime.particleCount(baseCount);
        for (int i = 0; i < count; i++) {
            add(sploosh(world, entity.position(), entity.getBbHeight()));
        }
    }

    /** Slime particles in a ring around the jumping entity. */
    public static void slimeJump(Entity entity, int size, int count) {
        if (!(entity.level() instanceof ClientLevel world)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            RandomSource random = world.random;
            float angle = random.nextFloat() * Mth.TWO_PI;
            // Ring radius runs from a quarter to half of size; for size 2 that is 0.5 to 1 block
            // from the entity's centre.
            float radius = (random.nextFloat() * 0.5f + 0.5f) * size * 0.5f;
            double x = entity.getX() + Mth.sin(angle) * radius;
            double y = entity.getBoundingBox().getCenter().y;
            double z = entity.getZ() + Mth.cos(angle) * radius;
            add(new LegacyTaintBreakingParticle(world, x, y, z, new ItemStack(Items.SLIME_BALL),
                    0.0, 0.0, 0.0, 0.7f, 0.0f, 1.0f, 0.4f, lifetime(random)));
        }
    }

    /** Slime particles in a ring around the landing entity. */
    public static void taintLand(Entity entity, int count) {
        if (!(entity.level() instanceof ClientLevel world)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            RandomSource random = world.random;
            float angle = random.nextFloat() * Mth.TWO_PI;
            // Unlike slimeJump, the radius ignores entity size and always falls between 0.5 and 1
            // block.
            float radius = random.nextFloat() * 0.5f + 0.5f;
            double x = entity.getX() + Mth.sin(angle) * radius;
            double y = entity.getBoundingBox().getCenter().y;
            double z = entity.getZ() + Mth.cos(angle) * radius;
            add(new LegacyTaintBreakingParticle(world, x, y, z, new ItemStack(Items.SLIME_BALL),
                    0.0, 0.0, 0.0, 0.1f, 0.0f, 0.1f, 0.4f, lifetime(random)));
        }
    }

    /**
     * Slime particles around the entity's feet, plus block particles of the
     * block beneath it when that block is not air.
     */
    public static void tentacleArise(Entity entity) {
        if (!(entity.level() instanceof ClientLevel world)) {
            return;
        }
        // One block below the entity's feet decides whether block-dust particles join the slime.
        BlockPos below = BlockPos.containing(entity.getX(), entity.getY() - 1.0, entity.getZ());
        BlockState block = world.getBlockState(below);
        // Taller entities get more particles: a height of 1.5 gives ceil(3.0) = 3, and a very
        // short entity still gets 1.
        int count = Math.max(1, Mth.ceil(2.0f * entity.getBbHeight()));
        for (int i = 0; i < count; i++) {
            RandomSource random = world.random;
            // The angle range scales with height, so a height of 1.5 spreads particles over 0 to
            // 1.5π radians, not a full circle.
            float angle = random.nextFloat() * Mth.PI * entity.getBbHeight();
            float radius = (random.nextFloat() * 0.5f + 0.5f) * entity.getBbHeight() * 0.25f;
            double x = entity.getX() + Mth.sin(angle) * radius;
            double y = entity.getY();
            double z = entity.getZ() + Mth.cos(angle) * radius;
            add(new LegacyTaintBreakingParticle(world, x, y, z, new ItemStack(Items.SLIME_BALL),
                    0.0, 0.0, 0.0, 0.4f, 0.0f, 0.4f, 0.5f, lifetime(random)));
            // Air has no texture to break, so only solid ground adds block particles, each at its
            // own random angle and radius.
            if (!block.isAir()) {
                angle = random.nextFloat() * Mth.PI * entity.getBbHeight();
                radius = (random.nextFloat() * 0.5f + 0.5f) * entity.getBbHeight() * 0.25f;
                world.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, block),
                        entity.getX() + Mth.sin(angle) * radius, entity.getY(),
                        entity.getZ() + Mth.cos(angle) * radius, 0.0, 0.0, 0.0);
            }
        }
    }

    // Single-particle builders used by the emitters above.

    private static LegacyTaintBreakingParticle sploosh(ClientLevel world, Vec3 pos, float height) {
        RandomSource random = world.random;
        // Picks a point on a ring 0.5 to 1 block around pos, at a random height between pos.y and
        // pos.y + height.
        float angle = random.nextFloat() * Mth.TWO_PI;
        float radius = random.nextFloat() * 0.5f + 0.5f;
        double x = pos.x + Mth.sin(angle) * radius;
        double y = pos.y + random.nextFloat() * height;
        double z = pos.z + Mth.cos(angle) * radius;
        // A coin flip picks between two looks: a smaller, redder particle (scale 0.4) or a larger,
        // darker one (scale 0.6).
        boolean swirl = random.nextBoolean();
        float r = swirl ? 0.6f : 0.3f;
        float g = 0.0f;
        float b = 0.3f;
        float scale = swirl ? 0.4f : 0.6f;
        return new LegacyTaintBreakingParticle(world, x, y, z, new ItemStack(Items.SLIME_BALL),
                0.0, 0.0, 0.0, r, g, b, scale, lifetime(random));
    }

    private static LegacyTaintBreakingParticle explosion(ClientLevel world, Vec3 pos, float height) {
        RandomSource random = world.random;
        // Draws a random direction from the unit cube, normalizes it, and then sets its speed
        // separately.
        double mx = random.nextDouble() * 2.0 - 1.0;
        double my = random.nextDouble() * 2.0 - 1.0;
        double mz = random.nextDouble() * 2.0 - 1.0;
        // The lower bound keeps the division below finite if all three components come out as
        // zero.
        double dist = Math.max(1.0E-6D, Math.sqrt(mx * mx + my * my + mz * mz));
        // Speed falls between 0.15 and 0.45 before the 0.964 factor. The extra 0.1 on my gives the
        // spray an upward bias.
        float mag = (float) (random.nextDouble() + random.nextDouble() + 1.0) * 0.15f;
        mx = mx / dist * mag * 0.964;
        my = my / dist * mag * 0.964 + 0.1D;
        mz = mz / dist * mag * 0.964;
        boolean swirl = random.nextBoolean();
        float r = swirl ? 0.6f : 0.3f;
        float g = 0.0f;
        float b = 0.3f;
        float scale = swirl ? 0.4f : 0.6f;
        return new LegacyTaintBreakingParticle(world, pos.x, pos.y + random.nextFloat() * height, pos.z,
                new ItemStack(Items.SLIME_BALL), mx, my, mz, r, g, b, scale, lifetime(random));
    }

    private static void bottleBreak(ClientLevel world, Vec3 pos) {
        RandomSource random = world.random;
        // Eight bottle-icon shards at full white tint, with Gaussian sideways drift and an upward
        // push of 0 to 0.2.
        for (int i = 0; i < 8; i++) {
            add(new LegacyTaintBreakingParticle(world, pos.x, pos.y, pos.z,
                    new ItemStack(TCItems.BOTTLED_TAINT.get()),
                    random.nextGaussian() * 0.15, random.nextDouble() * 0.2, random.nextGaussian() * 0.15,
                    1.0f, 1.0f, 1.0f, 1.0f, lifetime(random)));
        }
        // The break sound plays once per call, at a pitch between 0.9 and 1.0.
        world.playLocalSound(pos.x, pos.y, pos.z, SoundEvents.SPLASH_POTION_BREAK, SoundSource.PLAYERS,
                1.0f, 0.9f + random.nextFloat() * 0.1f, false);
    }

    private static int lifetime(RandomSource random) {
        float timeMp = 0.1f;
        // The divisor falls between 0.1 and 1.0, so the lifetime runs from about 660 ticks down to
        // 66. For example, a random value of 0.5 gives 66 / 0.55 = 120.
        return (int) (66.0f / (random.nextFloat() * 0.9f + timeMp));
    }

    private static void add(Particle particle) {
        // These are ready-built particle objects, so they go straight to the particle engine and
        // not through world.addParticle, which takes particle options.
        Minecraft.getInstance().particleEngine.add(particle);
    }
}
