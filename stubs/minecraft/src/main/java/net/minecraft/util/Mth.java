// Stand-in for Minecraft's Mth: small maths helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2F;
    public static final float TWO_PI = PI * 2F;
    public static final float DEG_TO_RAD = PI / 180F;
    public static final float RAD_TO_DEG = 180F / PI;

    private Mth() {
    }

    /**
     * This works exactly through Math.sin, as cos below works through Math.cos, while Minecraft
     * reads a 65536-entry lookup table, so small differences in results are possible.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static double invSqrt(double value) {
        return 1D / Math.sqrt(value);
    }

    public static float invSqrt(float value) {
        return (float) (1D / Math.sqrt(value));
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static long clamp(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /**
     * This passes straight to Math.atan2, while Minecraft's Mth.atan2 is its own table-based
     * approximation.
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360F;
        if (d >= 180F) {
            d -= 360F;
        }
        if (d < -180F) {
            d += 360F;
        }
        return d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360D;
        if (d >= 180D) {
            d -= 360D;
        }
        if (d < -180D) {
            d += 360D;
        }
        return d;
    }

    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static float approach(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? clamp(value + step, value, target) : clamp(value - step, target, value);
    }

    public static float square(float value) {
        return value * value;
    }

    public static double square(double value) {
        return value * value;
    }

    public static int square(int value) {
        return value * value;
    }

    /** HSV (each 0..1) to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6F) % 6;
        float f = hue * 6F - (int) (hue * 6F);
        float p = value * (1F - saturation);
        float q = value * (1F - f * saturation);
        float t = value * (1F - (1F - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return clamp((int) (r * 255F), 0, 255) << 16 | clamp((int) (g * 255F), 0, 255) << 8 | clamp((int) (b * 255F), 0, 255);
    }
}
