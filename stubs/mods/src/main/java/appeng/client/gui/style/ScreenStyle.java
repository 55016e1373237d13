// Stand-in for AE2's ScreenStyle: called members only.
package appeng.client.gui.style;

public class ScreenStyle {
}
