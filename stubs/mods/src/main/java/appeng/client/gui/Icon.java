// Stand-in for AE2's Icon: the icons of screen widgets (drawing does nothing).
package appeng.client.gui;

public enum Icon {
    BACKGROUND_UPGRADE;

    public appeng.client.gui.style.Blitter getBlitter() {
        return new appeng.client.gui.style.Blitter();
    }
}
