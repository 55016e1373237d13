/*
 * Turns focus network messages into legacy Thaumcraft particles and beams. A single instance is
 * installed into TTNetwork during client setup, and each callback does nothing without a client
 * level. smelt keeps one persistent beam per wielding entity, updating it on each message and
 * recreating it when the beam renderer no longer accepts the stored id. Stored ids are discarded
 * whenever the client level object changes. Smelt wisps are placed from a Random seeded by the
 * message, so equal seeds give equal layouts.
 */
package thaumic.tinkerer.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.FirstPersonWandTipTracker;
import thaumcraft.client.effects.LegacyBeamEffectRenderer;
import thaumcraft.client.effects.LegacyEffects;
import thaumcraft.client.effects.LegacyParticleEngine;

import thaumic.tinkerer.common.network.TTNetwork;

/** Client renderer for the {@link TTNetwork} focus effect messages. */
final class TTFocusEffects implements TTNetwork.FocusEffects {
    /**
     * The only instance, handed to TTNetwork by install().
     */
    private static final TTFocusEffects INSTANCE = new TTFocusEffects();

    /** Smelt beam per focus, keyed by the wielder's entity id. */
    private final Map<Integer, Integer> smeltBeams = new HashMap<>();
    /**
     * The level for which smeltBeams holds ids; it is compared by identity, not equality.
     */
    private ClientLevel activeLevel;

    private TTFocusEffects() {
    }

    static void install() {
        TTNetwork.installFocusEffects(INSTANCE);
    }

    @Override
    public void dislocationBursts(List<Vec3> positions) {
        for (Vec3 position : positions) {
            LegacyEffects.nodeBurst(position, 0.2F);
        }
    }

    @Override
    public void smelt(int sourceEntityId, BlockPos target, boolean active, boolean completion, long seed) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        // A different level object makes every stored beam id stale, so the map is cleared before
        // any lookup.
        if (activeLevel != level) {
            activeLevel = level;
            smeltBeams.clear();
        }
        // Completion and active wisps draw in turn from this one Random, so the active wisps'
        // positions depend on whether completion ran first.
        Random random = new Random(seed);
        // Completion: a larger puff. Active: a lighter background flicker.
        if (completion) {
            spawnSmeltWisps(target, 25, random);
        }
        if (active) {
            spawnSmeltWisps(target, 2, random);
        }
        // Wisps are spawned even when this client does not know the source; only the beam needs
        // it.
        Entity source = level.getEntity(sourceEntityId);
        if (source == null || !source.isAlive()) {
            return;
        }
        Vec3 destination = Vec3.atCenterOf(target);
        Vec3 origin = wandBeamStart(minecraft, source);
        Integer beamId = smeltBeams.get(sourceEntityId);
        // A missing entry, or updateBeam returning false because the id is no longer live, creates
        // a fresh beam.
        if (beamId == null || !LegacyBeamEffectRenderer.updateBeam(beamId, origin, destination)) {
            int created =
                    LegacyEffects.beam(
                            origin,
                            destination,
                            0xFF0000,
                            8,
                            LegacyBeamEffectRenderer.Style.FLUX,
                            1.0F,
                            0.0F,
                            true,
                            true
                    );
            // A negative id means no beam was created, so nothing is stored and the next message
            // tries again.
            if (created >= 0) {
                smeltBeams.put(sourceEntityId, created);
            }
        }
    }

    @Override
    public void mendingSparkle(float x, float y, float z) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        // Sparkle chance scales with the particle setting.
        ParticleStatus status = minecraft.options.particles().get();
        // The switch covers all three settings. With ALL, nextInt(6) < 4 gives a 4-in-6 chance,
        // DECREASED gives 2 in 6, and MINIMAL never spawns.
        int spawnChancePerPoint =
                switch (status) {
                    case ALL -> 4;
                    case DECREASED -> 2;
                    case MINIMAL -> 0;
                };
        if (level.random.nextInt(6) < spawnChancePerPoint) {
            LegacyParticleEngine.sparkle(new Vec3(x, y, z), 0, 1.5F, 0.0F, false);
        }
    }

    /** Random wisps inside the target block. */
    private static void spawnSmeltWisps(BlockPos target, int count, Random random) {
        // For target (10, 64, -3), each wisp lands inside the block cell: x in [10, 11), y in [64,
        // 65), z in [-3, -2). Size falls in [0, 0.5) and gravity in (-0.1, 0].
        for (int index = 0; index < count; index++) {
            Vec3 position =
                    new Vec3(
                            target.getX() + random.nextDouble(),
                            target.getY() + random.nextDouble(),
                            target.getZ() + random.nextDouble()
                    );
            float size = (float) random.nextDouble() / 2.0F;
            float gravity = (float) -random.nextDouble() / 10.0F;
            LegacyParticleEngine.wisp(position, size, 4, true, gravity, false);
        }
    }

    /**
     * Prefers the tip position captured by FirstPersonWandTipTracker. Non-living sources, or a
     * null capture, fall back to an estimate built from position, yaw and look direction.
     */
    private static Vec3 wandBeamStart(Minecraft minecraft, Entity source) {
        if (source instanceof LivingEntity living) {
            Vec3 capturedTip = FirstPersonWandTipTracker.resolve(living, 1.0F);
            if (capturedTip != null) {
                return capturedTip;
            }
        }
        // Estimated wand tip; raised to mid-body when the source isn't the camera entity.
        double thirdPersonOffset =
                minecraft.getCameraEntity() != null && minecraft.getCameraEntity().getId() != source.getId()
                        ? source.getBbHeight() / 2.0 + 0.25
                        : 0.0;
        // Converts degrees to radians.
        float yaw = source.getYRot() * 0.017453292F;
        Vec3 look = source.getLookAngle();
        // A camera entity at yaw 0 looking level along +z gives x - 0.066, y - 0.06 and z + 0.3.
        return new Vec3(
                source.getX() - Mth.cos(yaw) * 0.066 + look.x * 0.3,
                source.getY() + thirdPersonOffset - 0.06 + look.y * 0.3,
                source.getZ() - Mth.sin(yaw) * 0.04 + look.z * 0.3
        );
    }
}
