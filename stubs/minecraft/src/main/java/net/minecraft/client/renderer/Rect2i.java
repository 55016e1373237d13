// Stand-in for Minecraft's Rect2i: a screen rectangle (position and size).
package net.minecraft.client.renderer;

public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
