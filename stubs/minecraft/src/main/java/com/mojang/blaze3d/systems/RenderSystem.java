// Stand-in for Mojang's RenderSystem: GL state calls do nothing; the matrices are plain JOML values.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    /** The stand-in has one thread, so every caller is on the render thread. */
    public static boolean isOnRenderThreadOrInit() {
        return true;
    }

    /**
     * Runs the call at once, where Minecraft queues it to run later on the render thread.
     */
    public static void recordRenderCall(Runnable call) {
        call.run();
    }

    /**
     * Always the identity matrix in this stub, since nothing here sets it; Minecraft returns the
     * projection last set for rendering.
     */
    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void blendFunc(int source, int dest) {
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest,
            GlStateManager.SourceFactor sourceAlpha, GlStateManager.DestFactor destAlpha) {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void resetTextureMatrix() {
    }
}
