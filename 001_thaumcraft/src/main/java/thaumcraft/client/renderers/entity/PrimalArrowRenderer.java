/*
 * Draws a normal arrow, then layers an animated, tinted wisp sprite that faces the camera at the
 * arrow's origin. primalType picks both the tint from COLORS and whether the sprite is drawn
 * emissive. tickCount drives which frame is shown.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.entities.PrimalArrowEntity;

public final class PrimalArrowRenderer extends ArrowRenderer<PrimalArrowEntity> {

    private static final ResourceLocation ARROW = ResourceLocation.withDefaultNamespace("textures/entity/projectiles/arrow.png");
    private static final ResourceLocation WISP = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/wisp.png");
    /**
     * There is one colour per primalType from 0 to 5; any other value makes render throw an
     * index-out-of-bounds exception.
     */
    private static final int[] COLORS = {
            0xFFFF55, 0xFF5522, 0x4488FF, 0x55CC55, 0xEEEEEE, 0x8A3BB5
    };

    public PrimalArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PrimalArrowEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // The vanilla arrow is drawn first, from ARROW. It manages its own push/pop, so the wisp
        // pose below starts from the unchanged stack.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        int color = COLORS[entity.primalType()];
        int r = (color >> 16) & 255;
        int g = (color >> 8) & 255;
        int b = color & 255;
        // The wisp sheet is a 4×4 grid of 16 frames, and the frame advances each tick. Frame 6
        // gives column 2 and row 1, so minU is 0.5 and minV is 0.25. A span of 0.249 rather than
        // 0.25 keeps sampling off the next cell's edge.
        int frame = entity.tickCount % 16;
        float minU = (frame % 4) / 4.0F;
        float maxU = minU + 0.249F;
        float minV = (frame / 4 / 4.0F);
        float maxV = minV + 0.249F;

        poseStack.pushPose();
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // Types 0 to 4 use the emissive translucent type; type 5 uses plain translucent. All
        // vertices still carry full-bright light.
        VertexConsumer consumer = buffer.getBuffer(entity.primalType() < 5
                ? RenderType.entityTranslucentEmissive(WISP)
                : RenderType.entityTranslucent(WISP));
        PoseStack.Pose last = poseStack.last();
        vertex(consumer, last, -0.5F, -0.5F, minU, maxV, r, g, b);
        vertex(consumer, last, 0.5F, -0.5F, maxU, maxV, r, g, b);
        vertex(consumer, last, 0.5F, 0.5F, maxU, minV, r, g, b);
        vertex(consumer, last, -0.5F, 0.5F, minU, minV, r, g, b);
        poseStack.popPose();
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, float x, float y, float u, float v,
            int r, int g, int b) {
        // Alpha is fixed at 220 of 255 for every type.
        consumer.addVertex(last, x, y, 0.0F).setColor(r, g, b, 220)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880).setNormal(last, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(PrimalArrowEntity entity) {
        return ARROW;
    }
}
