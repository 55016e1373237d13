// Stand-in for Mojang's Window: the game window; the stand-in has no native window, so its handle is 0 and its size fixed.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    public long getWindow() {
        return handle;
    }

    /** The stand-in's window size is a plain 854x480 at GUI scale 2. */
    public int getWidth() {
        return 854;
    }

    public int getHeight() {
        return 480;
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public double getGuiScale() {
        return 2.0D;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(getWidth() / getGuiScale());
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getHeight() / getGuiScale());
    }
}
