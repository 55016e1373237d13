/*
 * Drives per-tick client particle effects for Thaumcraft mobs and falling taint entities.
 * onClientTick resets state whenever the client level is absent or replaced. It then walks every
 * renderable entity, recording its id, firing spawn, landing and jump effects, and topping up
 * swarm particles for mobs that want them. The SWARMS map is shared between maintainSwarm, which
 * adds and trims particles per entity, and the tick's final sweep, which discards dead particles
 * and retires entries for entities that are gone.
 */
package thaumcraft.client.effects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.client.network.LegacyNetworkEffectRuntime;
import thaumcraft.client.particles.SwarmParticle;
import thaumcraft.common.entities.FallingTaintEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.entities.TaintSporeEntity;
import thaumcraft.common.entities.TaintSporeSwarmerEntity;
import thaumcraft.common.entities.ThaumicSlimeEntity;

/**
 * Client-side effects for Thaumcraft mobs.  Entity-anchored swarm particles
 * are tracked per entity id so their count can be kept at the desired size.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class LegacyEntityFxRuntime {
    /**
     * Maps entity id to the swarm particles spawned for it, oldest first, so their count can be
     * compared and trimmed.
     */
    private static final Map<Integer, List<Particle>> SWARMS = new HashMap<>();
    /**
     * Remembers which level the ids in SWARMS belong to, because entity ids are only meaningful
     * within one level.
     */
    private static ClientLevel trackedLevel;

    private LegacyEntityFxRuntime() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            clear();
            return;
        }
        // On a level switch, old ids could collide with new entities, so all tracking is discarded
        // first.
        if (trackedLevel != level) {
            clear();
            trackedLevel = level;
        }

        // Ids of entities rendered this tick. The sweep below uses them to tell live owners from
        // vanished ones.
        Set<Integer> viable = new HashSet<>();
        for (Entity entity : level.entitiesForRendering()) {
            viable.add(entity.getId());
            if (entity instanceof LegacyThaumcraftMobEntity mob)
                tickMob(level, mob);
            // Fires on the first tick of falling and again on every tick the entity is on the
            // ground.
            if (entity instanceof FallingTaintEntity falling
                    && (falling.fallTime() == 1 || falling.onGround()))
                LegacyTaintParticleEffects.taintLand(falling, 10);
        }
        // Dead particles are dropped from every list. An entry is removed only once its entity is
        // gone and no live particles remain, so a vanished entity's swarm stays tracked until it
        // dies out.
        SWARMS.entrySet().removeIf(entry -> {
            entry.getValue().removeIf(particle -> !particle.isAlive());
            return !viable.contains(entry.getKey()) && entry.getValue().isEmpty();
        });
    }

    private static void tickMob(ClientLevel level, LegacyThaumcraftMobEntity mob) {
        LegacyThaumcraftMobKind kind = mob.getLegacyKind();
        // Runs on each of the first five ticks of a tainted mob's life, so it can fire up to five
        // times.
        if (mob.tickCount < 5 && isTaintedEmergence(kind))
            LegacyTaintParticleEffects.sploosh(mob, 10);

        if (mob instanceof ThaumicSlimeEntity slime) {
            // Width is the floor of the square root of the slime size, at least 1. For example,
            // size 9 gives width 3, which gives 9 while launchedTicks is 2, and 24 on landing.
            int width = Math.max(1, (int) Math.sqrt(slime.getSlimeSize()));
            if (slime.isLaunched())
                LegacyTaintParticleEffects.slimeJump(slime, width, width * (slime.launchedTicks() + 1));
            if (slime.landedThisTick())
                LegacyTaintParticleEffects.slimeJump(slime, width, width * 8);
        }

        // The arise effect lasts ten ticks per block of height while on the ground. For example, a
        // height of 2.0 limits it to the first 20 ticks.
        if ((kind == LegacyThaumcraftMobKind.TAINTACLE
                || kind == LegacyThaumcraftMobKind.TAINTACLE_SMALL
                || kind == LegacyThaumcraftMobKind.TAINTACLE_GIANT)
                && mob.tickCount < mob.getBbHeight() * 10F && mob.onGround())
            LegacyTaintParticleEffects.tentacleArise(mob);

        // A result of -1 means the mob has no swarm. A result of 0 still runs maintainSwarm, which
        // trims any existing particles away.
        int desired = desiredSwarmCount(mob);
        if (desired >= 0)
            maintainSwarm(level, mob, desired);
    }

    private static int desiredSwarmCount(LegacyThaumcraftMobEntity mob) {
        if (mob.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SWARM)
            return Math.max(LegacyNetworkEffectRuntime.particleCount(25), 10);
        if (mob instanceof TaintSporeSwarmerEntity swarmer) return Math.max(0, (500 - swarmer.getSpawnCounter()) / 25);
        if (mob instanceof TaintSporeEntity spore) return spore.getSporeSize() / 3;
        return -1;
    }

    /**
     * Trims from the oldest end, calling remove on each excess particle, but adds at most one
     * particle per call. As a result, a swarm shrinks at once but grows by one particle per tick.
     */
    private static void maintainSwarm(ClientLevel level, Entity target, int desired) {
        List<Particle> particles = SWARMS.computeIfAbsent(target.getId(), ignored -> new ArrayList<>());
        particles.removeIf(particle -> !particle.isAlive());
        while (particles.size() > desired)
            particles.removeFirst().remove();
        if (particles.size() >= desired)
            return;

        // Each axis offset is the difference of two floats in [0,1) times 2, so the start lies
        // within 2 blocks of the target on every axis.
        Vec3 start = target.position().add(
                (level.random.nextFloat() - level.random.nextFloat()) * 2F,
                (level.random.nextFloat() - level.random.nextFloat()) * 2F,
                (level.random.nextFloat() - level.random.nextFloat()) * 2F);
        // Full taint swarms pass larger values for the last three SwarmParticle arguments than
        // other swarm-bearing mobs do.
        boolean fullTaint = target instanceof LegacyThaumcraftMobEntity mob
                && mob.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SWARM;
        Particle particle = SwarmParticle.create(level, start, target,
                0.8F + level.random.nextFloat() * 0.2F,
                level.random.nextFloat() * 0.4F,
                1F - level.random.nextFloat() * 0.2F,
                fullTaint ? 0.22F : 0.1F,
                fullTaint ? 15F : 10F,
                fullTaint ? 0.08F : 0F);
        // A null particle is simply not tracked, and the next tick tries again because the count
        // is still short.
        if (particle != null) {
            Minecraft.getInstance().particleEngine.add(particle);
            particles.add(particle);
        }
    }

    /**
     * True for the six tainted animal and villager kinds, which get the emergence splash.
     */
    private static boolean isTaintedEmergence(LegacyThaumcraftMobKind kind) {
        return kind == LegacyThaumcraftMobKind.TAINT_CHICKEN
                || kind == LegacyThaumcraftMobKind.TAINT_COW
                || kind == LegacyThaumcraftMobKind.TAINT_CREEPER
                || kind == LegacyThaumcraftMobKind.TAINT_PIG
                || kind == LegacyThaumcraftMobKind.TAINT_SHEEP
                || kind == LegacyThaumcraftMobKind.TAINT_VILLAGER;
    }

    /**
     * Forgets every tracked list without calling remove on the particles, and resets the level so
     * the next tick adopts whichever level is current.
     */
    private static void clear() {
        SWARMS.clear();
        trackedLevel = null;
    }
}
