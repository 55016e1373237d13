// Stand-in for Minecraft's FastColor: packing and unpacking of 32-bit colours (ARGB and ABGR byte orders).
package net.minecraft.util;

/**
 * Only a few of Minecraft's FastColor helpers exist here; ARGB32 offers just opaque.
 */
public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        public static int opaque(int color) {
            return color | 0xFF000000;
        }
    }

    public static final class ABGR32 {
        private ABGR32() {}

        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int red(int color) {
            return color & 255;
        }

        public static int green(int color) {
            return color >> 8 & 255;
        }

        public static int blue(int color) {
            return color >> 16 & 255;
        }

        public static int color(int alpha, int blue, int green, int red) {
            return alpha << 24 | blue << 16 | green << 8 | red;
        }
    }
}
