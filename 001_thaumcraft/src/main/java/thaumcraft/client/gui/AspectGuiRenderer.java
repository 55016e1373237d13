/*
 * Draws an aspect's icon as one textured quad tinted by a packed RGB color. It also draws a
 * half-scale number over the lower-right corner of a 16-pixel icon. The two draw overloads fill in
 * defaults and pass to drawTinted, which flushes the GuiGraphics batch and then sets RenderSystem
 * state and submits its own vertices. drawCount works only through the GuiGraphics pose stack and
 * pops what it pushes.
 */
package thaumcraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

import thaumcraft.api.aspects.Aspect;

/** Small helper for drawing Thaumcraft aspect icons and counts in GUIs. */
public final class AspectGuiRenderer {
    private static final int TEXTURE_SIZE = 32;

    private AspectGuiRenderer() {
    }

    /**
     * Defaults are a 16-pixel icon at full alpha in the aspect's own color.
     */
    public static void draw(final GuiGraphics graphics, final Aspect aspect, final int x, final int y) {
        draw(graphics, aspect, x, y, 16, 1.0F);
    }

    /**
     * Draws nothing for a null aspect, a size of zero or less, or an alpha of zero or less;
     * otherwise the aspect's own color() becomes the tint.
     */
    public static void draw(final GuiGraphics graphics, final Aspect aspect, final int x, final int y, final int size, final float alpha) {
        if (aspect == null || size <= 0 || alpha <= 0.0F) {
            return;
        }
        drawTinted(graphics, aspect, x, y, size, aspect.color(), alpha);
    }

    public static void drawTinted(final GuiGraphics graphics, final Aspect aspect, final int x, final int y, final int size, final int color, final float alpha) {
        if (aspect == null || size <= 0 || alpha <= 0.0F) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Flushing first submits GUI draws already batched, so the shader, texture and color set
        // below do not apply to them.
        graphics.flush();
        // Resets the global shader color, so a tint left by earlier code does not multiply the
        // vertex colors.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, aspect.image());
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        final Matrix4f matrix = graphics.pose().last().pose();
        // Color is read as 0xRRGGBB and the top byte is ignored; for example 0xFF8000 gives red
        // 1.0, green about 0.502 and blue 0.
        final float red = ((color >> 16) & 0xFF) / 255.0F;
        final float green = ((color >> 8) & 0xFF) / 255.0F;
        final float blue = (color & 0xFF) / 255.0F;
        // The guard above makes alpha positive, so only values above 1 need clamping.
        final float actualAlpha = Math.min(1.0F, alpha);
        final BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Corners run top-left, bottom-left, bottom-right, top-right with UVs spanning 0 to 1, so
        // the whole texture is stretched over the size-by-size square.
        builder.addVertex(matrix, x, y, 0.0F).setUv(0.0F, 0.0F).setColor(red, green, blue, actualAlpha);
        builder.addVertex(matrix, x, y + size, 0.0F).setUv(0.0F, 1.0F).setColor(red, green, blue, actualAlpha);
        builder.addVertex(matrix, x + size, y + size, 0.0F).setUv(1.0F, 1.0F).setColor(red, green, blue, actualAlpha);
        builder.addVertex(matrix, x + size, y, 0.0F).setUv(1.0F, 0.0F).setColor(red, green, blue, actualAlpha);
        final MeshData mesh = builder.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * A count of zero or less draws nothing.
     */
    public static void drawCount(final GuiGraphics graphics, final Font font, final int amount, final int x, final int y, final int color) {
        if (amount <= 0) {
            return;
        }
        final String text = Integer.toString(amount);
        graphics.pose().pushPose();
        // A z of 200 lifts the number above items drawn at lower depth.
        graphics.pose().translate(x, y, 200.0F);
        graphics.pose().scale(0.5F, 0.5F, 1.0F);
        // At half scale, local 32 equals 16 screen pixels, so the text ends at the icon's right
        // and bottom edges; "12", 12 units wide, starts at local 20, which is screen x+10.
        graphics.drawString(font, text, 32 - font.width(text), 32 - font.lineHeight, color, true);
        graphics.pose().popPose();
    }
}
