// Stand-in for AE2's ActionButton: called members only.
package appeng.client.gui.widgets;

public class ActionButton {
}
