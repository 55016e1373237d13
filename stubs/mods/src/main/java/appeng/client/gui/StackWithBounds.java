// Stand-in for AE2's StackWithBounds: called members only.
package appeng.client.gui;

public class StackWithBounds {
}
