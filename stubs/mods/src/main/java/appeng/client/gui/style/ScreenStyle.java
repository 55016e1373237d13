// Stand-in for AE2's ScreenStyle: a screen's style document (only its path is kept; drawing does nothing).
package appeng.client.gui.style;

public record ScreenStyle(String path) {
}
