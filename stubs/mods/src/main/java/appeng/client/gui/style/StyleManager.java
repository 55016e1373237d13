// Stand-in for AE2's StyleManager: called members only.
package appeng.client.gui.style;

public class StyleManager {
}
