// Stand-in for Mojang's RenderTarget: a frame buffer of a size; binding does nothing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
    }

    public void bindWrite(boolean setViewport) {
    }
}
