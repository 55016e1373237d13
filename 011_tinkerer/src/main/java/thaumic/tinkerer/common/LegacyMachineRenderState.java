/*
 * Pure static helpers that turn signal strength, tick counts, wall-clock milliseconds, facing,
 * crop age and aspects into animation and layout values for machine renderers. No state is kept,
 * so every result depends only on its arguments and calls can be made per frame in any order. The
 * warp helpers return a record bundling one orbiting cube's position, rotation axis and alpha.
 */
package thaumic.tinkerer.common;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import thaumcraft.api.aspects.Aspect;

public final class LegacyMachineRenderState {
    public static final int MAGNET_RING_DRAWS = 6;
    public static final int MAGNET_RING_LIGHT = 0xE1;
    public static final int MAGNET_RING_ALPHA = 230;
    public static final int WARP_TRAILS = 6;
    public static final int WARP_CUBES_PER_TRAIL = 12;
    public static final int WARP_HEAD_ALPHA = 0xFF;
    public static final int WARP_TRAIL_ALPHA = 0x33;
    public static final float CROP_MIN_Y = -0.0625f;
    public static final float CROP_MAX_Y = 0.9375f;
    public static final float CROP_INNER_MIN = 0.25f;
    public static final float CROP_INNER_MAX = 0.75f;
    public static final float CROP_UV_MIN = 0f;
    public static final float CROP_UV_MAX = 1f;
    public static final float ITEM_MODEL_CENTER = 0.5f;

    private LegacyMachineRenderState() {}

    public static float magnetRingScale(int signal) {
        // Zero yields 0; any other signal adds 0.4, so signal 15 gives 0.7 + 0.4 = 1.1.
        return signal / 15f * 0.7f + (signal == 0 ? 0f : 0.4f);
    }

    public static float magnetRingDrawScale(int signal, int draw) {
        // Each further draw raises the scale one power higher: at scale 1.1, draw 0 gives 1.1 and
        // draw 1 gives 1.21, while scales below 1 shrink.
        return (float) Math.pow(magnetRingScale(signal), draw + 1);
    }

    public static double magnetRingSpacing(long milliseconds) {
        // Swings between 0.1 and 0.28.
        return (Math.cos(milliseconds / 500.0) + 1.0) * 0.09 + 0.1;
    }

    public static float restorerBob(int ticks) {
        return Mth.sin(ticks / 10f) * 0.1f;
    }

    public static float restorerSpin(int ticks) {
        // Turns 0.75 degrees per tick, wrapped below 360 for non-negative ticks.
        return ticks * 0.75f % 360f;
    }

    public static float restorerRotation(Direction facing) {
        return switch (facing) {
            case NORTH -> 0f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            // EAST, UP and DOWN all fall through to 90.
            default -> 90f;
        };
    }

    public static float enchanterWandOffset(long milliseconds) {
        // Stays between -0.22 and -0.02.
        return (float) ((Math.cos(milliseconds / 1000.0) - 1.2) / 10.0);
    }

    public static float enchanterWandWobble(long milliseconds) {
        return (float) Math.cos(milliseconds / 500.0) * 5f;
    }

    public static int cropStage(int age) {
        // Halves the age, but 6 becomes 5 first, so ages 4 to 6 all give 2 and 7 or more gives 3.
        return age >= 7 ? 3 : (age == 6 ? 5 : age) >> 1;
    }

    public static float centeredItemCoordinate(
            float minimum,
            float transformedItemScale) {
        // Scales the distance from the centre: minimum 0.25 at scale 0.5 gives 0.375.
        return ITEM_MODEL_CENTER
                + (minimum - ITEM_MODEL_CENTER) * transformedItemScale;
    }

    public static int cropTint(Aspect aspect) {
        // Null and primal aspects both give white.
        return aspect == null || aspect.isPrimal() ? 0xFFFFFF : aspect.color();
    }

    public static WarpCube warpCube(int playerTicks, int trail, int index) {
        // Each later trail lags 0.75 ticks behind the one before.
        double ticks = playerTicks - trail * 0.75;
        // Moves 4 degrees per tick plus 30 per index, so 12 cubes span 360 degrees.
        float degrees = (int) ((ticks / 0.25 % 360) + 30 * index);
        double radians = degrees * Math.PI / 180.0;

        float radiusX = (float) (0.7 + 0.1 * Math.sin(ticks / 6.0));
        float radiusZ = (float) (0.7 + 0.1 * Math.cos(ticks / 6.0));
        float x = (float) (radiusX * Math.cos(radians));
        float z = (float) (radiusZ * Math.sin(radians));
        float y = (float) Math.cos((ticks + 50 * index) / 5.0f) / 10f;
        float axisX = (float) Math.sin(ticks * 0.25) / 2f;
        float axisY = (float) Math.max(0.6, Math.sin(ticks * 0.1) / 2.0 + 0.5);
        float axisZ = (float) Math.cos(ticks * 0.25) / 2f;
        return new WarpCube(
                x,
                y,
                z,
                degrees,
                axisX,
                axisY,
                axisZ,
                trail == 0 ? WARP_HEAD_ALPHA : WARP_TRAIL_ALPHA);
    }

    public record WarpCube(
            float x,
            float y,
            float z,
            float degrees,
            float axisX,
            float axisY,
            float axisZ,
            int alpha) {
    }
}
