/*
 * Draws an opening portal as a single camera-facing square whose width and height grow with the
 * tile's open count, textured from a 16-frame animated strip at full brightness. The quad is
 * centred in the block and rotated by the camera orientation, so it faces the viewer from any
 * angle.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.blockentities.EldritchPortalBlockEntity;

public final class EldritchPortalBlockEntityRenderer implements BlockEntityRenderer<EldritchPortalBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/eldritch_portal.png");
    /**
     * Each frame takes one sixteenth of the texture width.
     */
    private static final float FRAME_WIDTH = 0.0625F;

    public EldritchPortalBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(EldritchPortalBlockEntity portal, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        float opening = portal.openCount() + partialTick;
        // Width opens six times faster than height: at opening 10 the half width is already 1 and
        // the half height 0.333; full size needs an opening of 30.
        float halfWidth = Mth.clamp(opening / 5.0F, 0.0F, 1.0F);
        float halfHeight = Mth.clamp(opening / 30.0F, 0.0F, 1.0F);
        // A zero or negative opening gives no area, so nothing draws.
        if (halfWidth <= 0.0F || halfHeight <= 0.0F) {
            return;
        }
        // 16-frame strip, advancing one frame every 50 ms
        int frame = Math.floorMod((int) (System.nanoTime() / 50_000_000L), 16);
        float u0 = frame * FRAME_WIDTH;
        float u1 = u0 + FRAME_WIDTH;
        poseStack.pushPose();
        poseStack.translate(0.5d, 0.5d, 0.5d);
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // V is 1 at the bottom edge and 0 at the top, so the frame shows upright.
        vertex(consumer, pose, -halfWidth, -halfHeight, u0, 1.0F);
        vertex(consumer, pose, halfWidth, -halfHeight, u1, 1.0F);
        vertex(consumer, pose, halfWidth, halfHeight, u1, 0.0F);
        vertex(consumer, pose, -halfWidth, halfHeight, u0, 0.0F);
        poseStack.popPose();
    }

    /**
     * Every vertex uses fixed full-bright light 0xF000F0 and a +Z normal, so the packedLight
     * passed to render is not used.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v) {
        consumer.addVertex(pose, x, y, 0.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(EldritchPortalBlockEntity portal) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }
}
