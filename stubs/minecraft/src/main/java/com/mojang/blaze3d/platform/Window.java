// Stand-in for Mojang's Window: the game window; the stand-in has no native window, so its handle is 0.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    public long getWindow() {
        return handle;
    }
}
