package thaumcraft.common.network;

import net.minecraft.util.Mth;

/**
 * HUD and input bounds shared by client and server code.
 */
public final class ClientHudInputContract {
    public static final int HOVER_FUEL_PIXELS = 48;
    public static final int HOVER_FUEL_CAPACITY = 64;
    public static final int RUNIC_RUNE_COUNT = 10;
    public static final int FOCUS_KEY_MAX_LENGTH = 128;

    private ClientHudInputContract() {
    }

    /**
     * Fuel is clamped to 0 to 64 before scaling onto 48 pixels; for example, 32 fuel gives 24
     * pixels.
     */
    public static int hoverFuelPixels(int fuel) {
        return Mth.clamp(Math.round(Mth.clamp(fuel, 0, HOVER_FUEL_CAPACITY)
                / (float) HOVER_FUEL_CAPACITY * HOVER_FUEL_PIXELS), 0, HOVER_FUEL_PIXELS);
    }

    /**
     * Rounds up, so any positive charge shows at least one rune; for example, 1 of 100 gives
     * ceil(0.1) = 1 rune.
     */
    public static int visibleRunes(int charge, int maxCharge) {
        if (charge <= 0 || maxCharge <= 0) {
            return 0;
        }
        return Mth.clamp(Mth.ceil(Mth.clamp(charge, 0, maxCharge)
                / (float) maxCharge * RUNIC_RUNE_COUNT), 0, RUNIC_RUNE_COUNT);
    }

    /**
     * Returns the ring segment under the mouse, or -1 when the mouse is off the ring.
     * Segment 0 is centered straight up and indices run clockwise on screen.
     */
    public static int radialIndex(double mouseX, double mouseY, double centerX,
            double centerY, int choiceCount, double outerRadius, double radiusTolerance) {
        if (choiceCount <= 0 || outerRadius <= 0.0D || radiusTolerance < 0.0D) {
            return -1;
        }
        double deltaX = mouseX - centerX;
        double deltaY = mouseY - centerY;
        double radius = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Only points within the tolerance of the ring's radius count, so the inside of the ring
        // returns -1 as well.
        if (Math.abs(radius - outerRadius) > radiusTolerance) {
            return -1;
        }
        // Adding a quarter turn moves zero to straight up; with screen y pointing down, angles
        // grow clockwise.
        double angle = Math.atan2(deltaY, deltaX) + Math.PI / 2.0D;
        if (angle < 0.0D) {
            angle += Math.PI * 2.0D;
        }
        double segmentWidth = Math.PI * 2.0D / choiceCount;
        // The half-segment shift centres each segment on its angle; floorMod folds the wrap past
        // the top back to 0.
        return Math.floorMod((int) Math.floor((angle + segmentWidth / 2.0D) / segmentWidth), choiceCount);
    }
}
