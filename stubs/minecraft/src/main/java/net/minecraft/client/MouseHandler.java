// Stand-in for Minecraft's MouseHandler: the cursor position and whether the game holds the mouse.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    /** The cursor moved to that position in the window (GLFW's cursor callback). */
    public void onMove(long window, double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }
}
