/*
 * Pure helpers for drawing a fading, hue-cycling tool-mode message centred near the bottom of the
 * screen.
 */
package thaumic.tinkerer.common.item;

import java.awt.Color;

/// Shared timing and placement contract for the legacy tool-mode HUD.
public final class LegacyToolModeHudContract {

    /**
     * 400 ticks, which is twenty seconds at the usual 20 ticks per second.
     */
    public static final int DISPLAY_TICKS = 20 * 20;
    public static final int FADE_TICKS = 10;
    public static final int MAX_OPACITY = 160;
    public static final int BOTTOM_OFFSET = 72;

    private LegacyToolModeHudContract() {
    }

    public static int opacity(int remainingTicks) {
        // Rises over the last FADE_TICKS ticks and is capped: 5 ticks left gives 128, while 7
        // gives 179, which returns 160.
        int opacity = (int) (remainingTicks * 256.0F / FADE_TICKS);
        return Math.min(opacity, MAX_OPACITY);
    }

    public static int rainbowArgb(int elapsedTicks, int opacity) {
        // Hue follows the cosine of elapsed ticks divided by 250, so the colour drifts slowly and
        // repeats.
        int color = Color.getHSBColor((float) Math.cos(elapsedTicks / 250.0D), 0.6F, 1.0F).getRGB();
        return color + (opacity << 24);
    }

    public static int centeredX(int screenWidth, int textWidth) {
        return (screenWidth - textWidth) / 2;
    }

    public static int baselineY(int screenHeight) {
        return screenHeight - BOTTOM_OFFSET;
    }
}
