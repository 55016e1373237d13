/*
 * Gives the pixel offsets for a soul-heart overlay anchored to the scaled screen, and the rest and
 * animated yaw angles for a pair of wings. While extended, the right wing is the exact negation of
 * the left. While retracted, each wing returns its own fixed rest angle.
 */
package thaumic.tinkerer.common.layout;

public final class LegacyKamiClientLayout {
  public static final int SOUL_HEART_X_OFFSET = 10;
  public static final int SOUL_HEART_Y_OFFSET = 39;
  public static final int SOUL_HEART_BAR_SHIFT = 10;
  public static final int SOUL_HEART_SPACING = 8;
  public static final int SOUL_HEART_FULL_WIDTH = 9;
  public static final int SOUL_HEART_HALF_WIDTH = 7;
  public static final int SOUL_HEART_HEIGHT = 9;

  public static final float LEFT_WING_REST = -0.6108652F;
  public static final float RIGHT_WING_REST = 0.4468043F;
  public static final float WING_SWEEP_DEGREES = 15.0F;

  private LegacyKamiClientLayout() {}

  public static int soulHeartX(int scaledWidth) {
    return scaledWidth / 2 + SOUL_HEART_X_OFFSET;
  }

  public static int soulHeartY(int scaledHeight) {
    return scaledHeight - SOUL_HEART_Y_OFFSET;
  }

  public static float leftWingYaw(int ticksExisted, boolean extended) {
    if (!extended) return LEFT_WING_REST;
    // Math.sin takes the tick count as radians, so the added sweep spans 0 to 30 degrees (0 to
    // about 0.524 rad). At tick 0 the yaw is about -0.611 + 0.262 = -0.349.
    return LEFT_WING_REST + (float) ((Math.sin(ticksExisted) + 1.0D) * Math.PI / 180.0D * WING_SWEEP_DEGREES);
  }

  public static float rightWingYaw(int ticksExisted, boolean extended) {
    return extended ? -leftWingYaw(ticksExisted, true) : RIGHT_WING_REST;
  }
}
