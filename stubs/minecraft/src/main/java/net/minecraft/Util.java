// Stand-in for Minecraft's Util: the game's millisecond clock.
package net.minecraft;

public final class Util {
    private Util() {}

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
