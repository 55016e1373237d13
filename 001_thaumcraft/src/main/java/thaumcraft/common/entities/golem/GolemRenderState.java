/*
 * Pure helpers that turn golem state into render values: head rotation in radians, jar and fluid
 * fill levels, smoothed body yaw and marker colours. Nothing is stored, and each method depends
 * only on its arguments.
 */
package thaumcraft.common.entities.golem;

public final class GolemRenderState {
    public static final float RESTING_HEAD_X = 0.57595867F;
    public static final float LEGACY_JAR_MAX_HEIGHT = 10.0F / 16.0F;
    public static final int LEGACY_JAR_CAPACITY = 64;
    public static final float ESSENTIA_JAR_FORWARD_OFFSET = -0.38F;
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    private static final int[] MARKER_COLORS = {
            0xF0F0F0, 0xEB8844, 0xC354CD, 0x6689D3, 0xDECF2A, 0x41CD34,
            0xD88198, 0x434343, 0xA0A0A0, 0x287697, 0x7B2FBE, 0x253192,
            0x51301A, 0x3B511A, 0xB3312C, 0x1E1B1B
    };

    private GolemRenderState() {
    }

    public static HeadPose headPose(int core, boolean sleeping, float bootupPitch,
            float interpolatedHeadYaw, float headPitch) {
        // A negative core, a negative boot-up pitch or sleeping all show the fixed resting head; a
        // positive boot-up pitch overrides head tracking and sets yaw to zero.
        if (core < 0 || bootupPitch < 0.0f || sleeping) {
            return new HeadPose(RESTING_HEAD_X, 0.0f);
        }
        if (bootupPitch > 0.0f) {
            return new HeadPose(bootupPitch * DEG_TO_RAD, 0.0f);
        }
        return new HeadPose(
                headPitch * DEG_TO_RAD,
                interpolatedHeadYaw * DEG_TO_RAD);
    }

    public static boolean carriesVisibleLoad(int upgrade, boolean stack, boolean fluid,
            int essentia) {
        // Upgrade ids 5 and 6 count as a visible load even when nothing is carried.
        return upgrade == 5 || upgrade == 6 || stack || fluid || essentia > 0;
    }

    public static float fillFraction(int amount, int capacity) {
        // Zero or negative inputs give 0, and overfill is capped at 1; for example 30 of 60 gives
        // 0.5.
        if (amount <= 0 || capacity <= 0) {
            return 0.0f;
        }
        return Math.min(1.0f, (float) amount / capacity);
    }

    public static float fluidSurfaceOffset(int amount, int capacity) {
        // The surface never drops below 0.2, so 30 of 60 gives 0.2 + 0.4 = 0.6.
        return 0.2f + 0.8f * fillFraction(amount, capacity);
    }

    /** Scales the carried amount onto a 64 point jar fill. */
    public static int legacyEssentiaAmount(int amount, int capacity) {
        // The cast truncates toward zero, so 30 of 60 gives 32 and 1 of 60 gives 1 (64/60 = 1.07).
        return Math.min(LEGACY_JAR_CAPACITY, Math.max(0,
                (int) (LEGACY_JAR_CAPACITY * fillFraction(amount, capacity))));
    }

    public static float essentiaLiquidHeight(int amount, int capacity) {
        // Maps the 0..64 fill onto 0..10/16 of a block; a fill of 32 gives 0.3125.
        return LEGACY_JAR_MAX_HEIGHT * legacyEssentiaAmount(amount, capacity)
                / LEGACY_JAR_CAPACITY;
    }

    public static float essentiaJarScale(int capacity) {
        // Capacity is clamped to 0..64, so the scale runs from 0.5 to 1.0; capacity 32 gives 0.75.
        return 0.5F + Math.min(LEGACY_JAR_CAPACITY, Math.max(0, capacity)) / 128.0F;
    }

    public static float interpolatedBodyYaw(float previousYaw, float yaw, float partialTick) {
        // Wrapping the delta takes the short way round: from 170 to -170 the delta is 20, and
        // halfway gives 180, which wraps to -180.
        float delta = wrapDegrees(yaw - previousYaw);
        return wrapDegrees(previousYaw + delta * Math.max(0.0f, Math.min(1.0f, partialTick)));
    }

    private static float wrapDegrees(float degrees) {
        // Java's % keeps the sign of its input, so the two corrections bring any value into [-180,
        // 180).
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }

    /** Fixed colours for dye ordinals; any other value pulses over time. */
    public static int markerColor(int color, int entityId, float time) {
        if (color >= 0 && color < MARKER_COLORS.length) {
            return MARKER_COLORS[color];
        }
        // Each channel swings between 0.6 and 1.0 of full, so 153..255, and each has a different
        // period. The entity id shifts the phase, so different markers pulse out of step.
        int r = channel(Math.sin(time / 12.0F + entityId) * 0.2F + 0.8F);
        int g = channel(Math.sin(time / 14.0F + entityId) * 0.2F + 0.8F);
        int b = channel(Math.sin(time / 16.0F + entityId) * 0.2F + 0.8F);
        return (r << 16) | (g << 8) | b;
    }

    private static int channel(double value) {
        return Math.max(0, Math.min(255, (int) (value * 255.0)));
    }

    public record HeadPose(float xRot, float yRot) {
    }
}
