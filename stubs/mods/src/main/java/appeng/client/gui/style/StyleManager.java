// Stand-in for AE2's StyleManager: loads a screen style document by path.
package appeng.client.gui.style;

public final class StyleManager {
    private StyleManager() {
    }

    public static ScreenStyle loadStyleDoc(String path) {
        return new ScreenStyle(path);
    }
}
