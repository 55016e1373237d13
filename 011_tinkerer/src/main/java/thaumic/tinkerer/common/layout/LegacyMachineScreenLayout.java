/*
 * Holds pixel coordinates for several 176x166 machine screens drawn from a 256-square texture
 * atlas: per-screen button specs, label positions and a shared button sprite column. Each
 * ButtonSpec pairs a protocol id with its screen position and the atlas rows used when unselected
 * or selected.
 */
package thaumic.tinkerer.common.layout;

import java.util.List;

public final class LegacyMachineScreenLayout {
  public static final int GUI_WIDTH = 176;
  public static final int GUI_HEIGHT = 166;
  public static final int ATLAS_SIZE = 256;

  public static final int BUTTON_SIZE = 13;
  /**
   * Button sprites sit just right of the 176-wide background in the atlas, so their u equals
   * GUI_WIDTH.
   */
  public static final int BUTTON_U = GUI_WIDTH;
  public static final int BUTTON_OFF_V = 0;
  /**
   * The selected sprite lies one button height (13) below the unselected one.
   */
  public static final int BUTTON_ON_V = 13;

  public static final ButtonSpec TABLET_REDSTONE = new ButtonSpec(0, 81, 60, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, true);
  public static final ButtonSpec TABLET_LEFT = new ButtonSpec(1, 52, 15, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, true);
  public static final ButtonSpec TABLET_RIGHT = new ButtonSpec(2, 111, 15, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, true);
  public static final int TABLET_LEFT_TEXT_RIGHT = 48;
  public static final int TABLET_RIGHT_TEXT_X = 128;
  public static final int TABLET_CLICK_TEXT_Y = 18;
  public static final int TABLET_REDSTONE_TEXT_CENTER = 88;
  public static final int TABLET_REDSTONE_TEXT_Y = 50;

  public static final ButtonSpec MAGNET_ADULT = new ButtonSpec(0, 100, 28, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, false);
  public static final ButtonSpec MAGNET_CHILD = new ButtonSpec(1, 100, 48, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, false);
  public static final int MAGNET_FILTER_CENTER = 62;
  public static final int MAGNET_FILTER_Y = 16;
  public static final int MAGNET_LABEL_X = 120;
  public static final int MAGNET_ADULT_LABEL_Y = 30;
  public static final int MAGNET_CHILD_LABEL_Y = 50;

  /**
   * The buttons stack with no gap: each y is its id times BUTTON_SIZE (0, 13, 26, 39).
   */
  public static final List<ButtonSpec> REMOTE_DISTANCE_BUTTONS = List.of(
      new ButtonSpec(0, 100, 0, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, false),
      new ButtonSpec(1, 100, 13, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, false),
      new ButtonSpec(2, 100, 26, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, false),
      new ButtonSpec(3, 100, 39, BUTTON_U, BUTTON_OFF_V, BUTTON_ON_V, false));
  public static final int REMOTE_LABEL_X = 120;
  /**
   * Each label is drawn at its button's y plus 2, e.g. 15 for the button at y 13.
   */
  public static final int REMOTE_LABEL_Y_OFFSET = 2;

  /**
   * The ON and OFF rows are swapped here, so the unselected state draws v 13 and the selected
   * state draws v 0.
   */
  public static final ButtonSpec WARP_GATE_LOCK = new ButtonSpec(10, 5, 5, BUTTON_U, BUTTON_ON_V, BUTTON_OFF_V, false);
  public static final int WARP_GATE_LABEL_X = 20;
  public static final int WARP_GATE_LABEL_Y = 7;

  private LegacyMachineScreenLayout() {}

  public record ButtonSpec(
      int protocolId, int x, int y, int u, int unselectedV, int selectedV, boolean renderUnselected) {}
}
