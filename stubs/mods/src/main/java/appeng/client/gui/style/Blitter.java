// Stand-in for AE2's Blitter: draws part of a texture at a place (drawing does nothing here).
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;

public final class Blitter {
    private int x;
    private int y;

    public Blitter dest(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public void blit(GuiGraphics guiGraphics) {
    }
}
