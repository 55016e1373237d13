package thaumcraft.client.effects;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import thaumcraft.common.particles.LegacyParticleProfiles;

/**
 * Sound cues for the legacy particle classes: the wisp's randomized tinkle,
 * the sparkle's rarer tinkle, and the swarm's quiet, capped, distance-gated
 * fly sound.
 */
public final class LegacyParticleSounds {
    private static final SoundEvent FLY = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "fly"));
    /**
     * Expiry times in System.nanoTime units, oldest first, one per swarm buzz still counted as
     * playing; the size of this queue is the live-voice count.
     */
    private static final ArrayDeque<Long> SWARM_BUZZ_EXPIRIES = new ArrayDeque<>();

    private LegacyParticleSounds() {
    }

    /**
     * Occasionally plays a faint experience-orb tinkle for a wisp particle.
     */
    public static void tryWispTinkle(ClientLevel level, double x, double y, double z, RandomSource random) {
        // The roll is in 0..2; whether it plays is decided by the profile.
        if (!LegacyParticleProfiles.shouldWispTinkle(random.nextInt(3))) {
            return;
        }

        level.playLocalSound(x, y, z, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.AMBIENT, 0.02F,
                LegacyParticleProfiles.wispTinklePitch(random.nextFloat(), random.nextFloat()), false);
    }

    /**
     * Occasionally plays a faint experience-orb tinkle for a sparkle particle.
     */
    public static void trySparkleTinkle(ClientLevel level, double x, double y, double z, RandomSource random) {
        // The roll is in 0..9, so this cue is rarer than the wisp's 0..2 roll for the same profile
        // logic.
        if (!LegacyParticleProfiles.shouldSparkleTinkle(random.nextInt(10))) {
            return;
        }

        level.playLocalSound(x, y, z, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.AMBIENT, 0.02F,
                LegacyParticleProfiles.sparkleTinklePitch(random.nextFloat(), random.nextFloat()), false);
    }

    /**
     * Occasionally plays the fly sound, only within 8 blocks of the local
     * player and with at most 3 live voices at a time.
     */
    public static void trySwarmBuzz(ClientLevel level, double x, double y, double z, RandomSource random) {
        long now = System.nanoTime();
        // Drop expired entries first so the cap of 3 only counts voices still within their window.
        // Entries are appended in time order, so stopping at the first live one is enough.
        while (!SWARM_BUZZ_EXPIRIES.isEmpty() && SWARM_BUZZ_EXPIRIES.peekFirst() < now) {
            SWARM_BUZZ_EXPIRIES.removeFirst();
        }

        // The cap is checked before the random roll and the player lookup, so a full queue costs
        // no random draw.
        if (SWARM_BUZZ_EXPIRIES.size() >= 3
                || !LegacyParticleProfiles.shouldSwarmBuzz(random.nextInt(50))) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        double range = 8.0;
        // Compares squared distances to avoid a square root: 8 blocks gives a limit of 64.
        if (player == null || player.distanceToSqr(x, y, z) > range * range) {
            return;
        }

        level.playLocalSound(x, y, z, FLY, SoundSource.AMBIENT,
                0.03F, LegacyParticleProfiles.swarmBuzzPitch(random.nextFloat()), false);
        // 1500000000 ns is 1.5 s, about the buzz's length, so each buzz holds a voice slot while it plays.
        SWARM_BUZZ_EXPIRIES.addLast(now + 1500000000L);
    }
}
