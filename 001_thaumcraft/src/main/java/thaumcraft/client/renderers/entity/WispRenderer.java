/*
 * Draws a wisp as two camera-facing quads from one texture atlas: a tinted glow that animates and
 * pulses, and a smaller white core. Each frame, render picks an animation cell from the tick
 * count, turns the pose to face the camera and hands both quads to quad. quad writes four corners
 * through vertex, which applies colour, light and normal. The superclass render runs last, after
 * the pose is popped.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.entities.WispEntity;

/**
 * Draws a wisp as the legacy mob renderer draws its wisps (a camera-facing, pulsing, animated
 * glow with a white core) but tinted with the wisp's own aspect colour; a wisp without an aspect
 * stays pale blue. It casts no shadow.
 */
public final class WispRenderer extends EntityRenderer<WispEntity> {
    /**
     * The atlas is a 4 by 4 grid of cells, each a quarter of the texture wide and high.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/wisp.png");
    private static final int DEFAULT_COLOR = 0xAAE6FF;

    public WispRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no shadow is drawn under the wisp.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(WispEntity wisp, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Adding partialTick makes the pulse and frame choice smooth between ticks.
        float tick = wisp.tickCount + partialTick;
        // The low four bits give a frame from 0 to 15 that repeats every 16 ticks; at tick 21.6,
        // (int) 21 & 15 is 5.
        int frame = (int) tick & 15;
        // The low two bits pick the column and the next two the row; frame 5 gives u 0.25 and v
        // 0.25, column 1 of row 1.
        float uLeft = (frame & 3) * 0.25F;
        float vTop = (frame >> 2) * 0.25F;
        // The half-size swings between 0.66 and 0.84 as the sine runs from -1 to 1.
        float size = 0.75F + Mth.sin(tick * 0.22F) * 0.09F;
        Aspect aspect = wisp.getAspect();
        int color = aspect == null ? DEFAULT_COLOR : aspect.color();
        // The glow goes fully opaque while the wisp shows hurt, and is otherwise slightly
        // see-through.
        int alpha = wisp.hurtTime > 0 ? 255 : 210;
        // 0xF000F0 packs the highest block and sky light, so taking the max keeps the wisp lit in
        // darkness.
        int light = Math.max(packedLight, 0xF000F0);
        poseStack.pushPose();
        // The glow is centred at 58% of the wisp's hitbox height.
        poseStack.translate(0.0F, wisp.getBbHeight() * 0.58F, 0.0F);
        // Turning by the camera's rotation, then 180 degrees about Y, makes the flat quads face
        // the viewer from any angle.
        poseStack.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        Matrix4f matrix = poseStack.last().pose();
        quad(consumer, matrix, size, 0.0F, uLeft, vTop, color, alpha, light);
        // The core always uses the bottom-left cell (u 0, v 0.75), at 52% of the glow's size, and
        // is offset a hundredth along z so the two quads do not fight for depth.
        quad(consumer, matrix, size * 0.52F, -0.01F, 0.0F, 0.75F, 0xFFFFFF, 180, light);
        poseStack.popPose();
        // Called after popPose so the superclass draws with the unchanged pose, such as a name tag
        // when one is shown.
        super.render(wisp, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * The corner with negative x gets the right-hand u edge, so each cell is mirrored left to
     * right on the quad.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, float half, float z, float u, float v, int color, int alpha, int light) {
        vertex(consumer, matrix, -half, -half, z, u + 0.25F, v + 0.25F, color, alpha, light);
        vertex(consumer, matrix, half, -half, z, u, v + 0.25F, color, alpha, light);
        vertex(consumer, matrix, half, half, z, u, v, color, alpha, light);
        vertex(consumer, matrix, -half, half, z, u + 0.25F, v, color, alpha, light);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int color, int alpha,
            int light) {
        // The 0xRRGGBB colour is split into its three bytes; the normal is a fixed up vector for
        // every corner.
        consumer.addVertex(matrix, x, y, z)
                .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(WispEntity wisp) {
        return TEXTURE;
    }
}
