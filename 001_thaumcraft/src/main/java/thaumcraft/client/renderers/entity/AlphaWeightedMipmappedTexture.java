/*
 * Loads a texture image and builds its whole mipmap chain on the CPU, halving each level with an
 * alpha-weighted 2x2 box filter, then uploads every level to OpenGL. Weighting colour by alpha
 * stops fully or partly transparent texels from bleeding their colour into visible edges at
 * smaller levels. Loading can run off the render thread, so the GL upload is either done at once
 * or queued for the render thread. The upload closes every level image once it finishes, whether
 * or not it succeeds.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FastColor;

final class AlphaWeightedMipmappedTexture extends AbstractTexture {
    private static final int CHANNEL_MAX = 0xFF;

    private static final int GL_TEXTURE_2D = 0x0DE1;
    private static final int GL_TEXTURE_BASE_LEVEL = 0x813C;
    private static final int GL_TEXTURE_MAX_LEVEL = 0x813D;
    private static final int GL_TEXTURE_MIN_LOD = 0x813A;
    private static final int GL_TEXTURE_MAX_LOD = 0x813B;
    private static final int GL_TEXTURE_LOD_BIAS = 0x8501;
    private static final int GL_UNSIGNED_BYTE = 0x1401;

    /**
     * Resource path of the source image, read on each load.
     */
    private final ResourceLocation source;

    AlphaWeightedMipmappedTexture(ResourceLocation source) {
        this.source = source;
    }

    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        Resource resource = resourceManager.getResourceOrThrow(this.source);
        NativeImage base;
        try (InputStream input = resource.open()) {
            base = NativeImage.read(input);
        }

        NativeImage[] levels = generateLevels(base);
        // GL calls are only legal on the render thread, so work from any other thread is queued.
        if (RenderSystem.isOnRenderThreadOrInit()) {
            upload(levels);
            return;
        }

        // Defer GL texture creation to the render thread.
        RenderSystem.recordRenderCall(() -> upload(levels));
    }

    private static NativeImage[] generateLevels(NativeImage base) {
        // floor(log2) of the larger side sets the number of extra levels, for example 64x16 gives
        // 6: 64x16, 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1.
        int maxLevel = 31 - Integer.numberOfLeadingZeros(Math.max(base.getWidth(), base.getHeight()));
        NativeImage[] levels = new NativeImage[maxLevel + 1];
        levels[0] = base;
        for (int level = 1; level <= maxLevel; level++) {
            // Each level is built from the one above it, so the filtering compounds down the
            // chain.
            levels[level] = downsample(levels[level - 1]);
        }
        return levels;
    }

    private static NativeImage downsample(NativeImage source) {
        // Clamping to 1 lets the longer side keep halving after the shorter one reaches 1 texel;
        // for odd sizes the last row or column is dropped, so a width of 5 gives 2 and only reads
        // columns 0 to 3.
        int width = Math.max(1, source.getWidth() >> 1);
        int height = Math.max(1, source.getHeight() >> 1);
        NativeImage result = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                result.setPixelRGBA(x, y, alphaWeightedAverage(source, x * 2, y * 2));
            }
        }
        return result;
    }

    /**
     * Sums alpha and alpha-weighted colour over the 2x2 block starting at (sourceX, sourceY). Four
     * samples of 255*255 each stay well inside int range.
     */
    private static int alphaWeightedAverage(NativeImage image, int sourceX, int sourceY) {
        int alphaSum = 0;
        int redSum = 0;
        int greenSum = 0;
        int blueSum = 0;

        // A dimension of 1 texel can only supply one sample along that axis;
        // the average divides by the number of samples actually read.
        int sampleWidth = image.getWidth() > 1 ? 2 : 1;
        int sampleHeight = image.getHeight() > 1 ? 2 : 1;
        int sampleCount = sampleWidth * sampleHeight;

        for (int offsetY = 0; offsetY < sampleHeight; offsetY++) {
            for (int offsetX = 0; offsetX < sampleWidth; offsetX++) {
                int pixel = image.getPixelRGBA(sourceX + offsetX, sourceY + offsetY);
                int alpha = FastColor.ABGR32.alpha(pixel);
                alphaSum += alpha;
                redSum += FastColor.ABGR32.red(pixel) * alpha;
                greenSum += FastColor.ABGR32.green(pixel) * alpha;
                blueSum += FastColor.ABGR32.blue(pixel) * alpha;
            }
        }

        // Alpha is a rounded plain mean, so alphas 255, 255, 0 and 0 give (510 + 2) / 4 = 128.
        int alpha = (alphaSum + sampleCount / 2) / sampleCount;
        if (alphaSum == 0) {
            // Every sample is fully transparent: use transparent white rather
            // than transparent black.
            return FastColor.ABGR32.color(0, CHANNEL_MAX, CHANNEL_MAX, CHANNEL_MAX);
        }

        // Colour is the alpha-weighted mean, rounded to nearest. A red of 200 at alpha 255 beside
        // three transparent texels stays 200 rather than falling to 50. The builder takes blue
        // before red, so the sums are passed in that order.
        int rounding = alphaSum / 2;
        return FastColor.ABGR32.color(
                alpha,
                (blueSum + rounding) / alphaSum,
                (greenSum + rounding) / alphaSum,
                (redSum + rounding) / alphaSum);
    }

    /**
     * Allocates every level first, then fills them, then turns on blur and mipmap filtering. The
     * finally block frees the native image memory even when an upload throws.
     */
    private void upload(NativeImage[] levels) {
        try {
            prepareImage(levels);
            for (int level = 0; level < levels.length; level++) {
                NativeImage image = levels[level];
                image.upload(level, 0, 0, 0, 0,
                        image.getWidth(), image.getHeight(), true, false, true, false);
            }
            setFilter(true, true);
        } finally {
            for (NativeImage image : levels) {
                image.close();
            }
        }
    }

    private void prepareImage(NativeImage[] levels) {
        int maxLevel = levels.length - 1;
        // Binding comes first because the parameters and allocations below apply to the bound
        // texture.
        this.bind();
        // Limiting the base and max level to the range actually built lets GL treat the texture as
        // complete with exactly these mip levels.
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, maxLevel);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_BASE_LEVEL, 0);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_LOD, 0);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAX_LOD, maxLevel);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_LOD_BIAS, 0.0F);
        for (int level = 0; level < levels.length; level++) {
            NativeImage image = levels[level];
            // Reserves storage for each level with no data, and upload then fills it.
            GlStateManager._texImage2D(
                    GL_TEXTURE_2D,
                    level,
                    NativeImage.InternalGlFormat.RGBA.glFormat(),
                    image.getWidth(),
                    image.getHeight(),
                    0,
                    NativeImage.Format.RGBA.glFormat(),
                    GL_UNSIGNED_BYTE,
                    null);
        }
    }
}
