// Stand-in for Mojang's NativeImage: an RGBA image held in a Java int array (ABGR pixels), read from PNG with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) {
                int argb = image.getRGB(x, y);
                result.pixels[y * result.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
            }
        }
        return result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * There is no bounds check here: an x past the width reads into the next row, where Minecraft
     * throws IllegalArgumentException for any point outside the image.
     */
    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /**
     * Sends nothing to OpenGL, unlike Minecraft, where upload writes the pixels into the bound
     * texture.
     */
    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width,
            int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
    }

    @Override
    public void close() {
    }

    public enum Format {
        RGBA(6408),
        RGB(6407),
        LUMINANCE_ALPHA(33319),
        LUMINANCE(6403);

        private final int glFormat;

        Format(int glFormat) {
            this.glFormat = glFormat;
        }

        public int glFormat() {
            return glFormat;
        }
    }

    public enum InternalGlFormat {
        RGBA(6408),
        RGB(6407),
        RG(33319),
        RED(6403);

        private final int glFormat;

        InternalGlFormat(int glFormat) {
            this.glFormat = glFormat;
        }

        public int glFormat() {
            return glFormat;
        }
    }
}
