/*
 * Draws a fishing golem's bobber as a small square that always faces the camera. It then draws a
 * black line strip from the bobber up to a point on its golem, sagging toward the middle. The
 * square is built inside a pushed pose rotated to the camera. The line is drawn after that pose is
 * popped, so its vertices are plain world-axis offsets from the bobber. The line is skipped when
 * the bobber has no owner, and the base renderer runs last.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.golem.GolemBobberEntity;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * Draws a fishing golem's bobber as a small float and the line back to its golem's hand, sagging
 * in the middle like a fishing line.
 */
public final class GolemBobberRenderer extends EntityRenderer<GolemBobberEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/fishing_hook.png");
    /**
     * The loop below runs from 0 to LINE_SEGMENTS inclusive, so the strip gets 17 vertices and 16
     * pieces.
     */
    private static final int LINE_SEGMENTS = 16;

    public GolemBobberRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(GolemBobberEntity bobber, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        VertexConsumer body = buffer.getBuffer(RenderType.entityCutout(TEXTURE));
        poseStack.pushPose();
        // Multiplying by the camera orientation turns the quad's local X/Y plane to face the
        // viewer from any angle.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        PoseStack.Pose pose = poseStack.last();
        // The quad spans -0.125 to 0.125 across and 0 to 0.25 up, so it is a quarter-block square
        // standing on the bobber's origin.
        float half = 0.125F;
        body.addVertex(pose, -half, 0.0F, 0.0F).setColor(255, 255, 255, 255).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight).setNormal(pose, 0.0F, 1.0F, 0.0F);
        body.addVertex(pose, half, 0.0F, 0.0F).setColor(255, 255, 255, 255).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight).setNormal(pose, 0.0F, 1.0F, 0.0F);
        body.addVertex(pose, half, 2.0F * half, 0.0F).setColor(255, 255, 255, 255).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight).setNormal(pose, 0.0F, 1.0F, 0.0F);
        body.addVertex(pose, -half, 2.0F * half, 0.0F).setColor(255, 255, 255, 255).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight).setNormal(pose, 0.0F, 1.0F, 0.0F);
        poseStack.popPose();
        // The pose is read again after the pop so the line uses the unrotated pose; the old
        // reference would still hold the camera-facing rotation.
        pose = poseStack.last();

        ThaumcraftGolemEntity golem = bobber.owner();
        if (golem != null) {
            // The line ends on the golem at 60% of its bounding-box height. The position is
            // interpolated by partialTick so the end moves smoothly between ticks.
            Vec3 hand = golem.getPosition(partialTick).add(0.0D, golem.getBbHeight() * 0.6D, 0.0D);
            // The line runs from the bobber to the hand, with both points taken at the same
            // partial tick. The result is an offset from the bobber, which is where the pose's
            // origin sits.
            Vec3 line = hand.subtract(bobber.getPosition(partialTick));
            VertexConsumer strip = buffer.getBuffer(RenderType.lineStrip());
            for (int i = 0; i <= LINE_SEGMENTS; i++) {
                // t runs from 0 at the bobber to 1 at the hand, in steps of 1/16.
                float t = (float) i / LINE_SEGMENTS;
                // A parabola that sags a quarter block at the middle of the line.
                float sag = 4.0F * t * (1.0F - t) * 0.25F;
                // Every vertex is raised by 0.25, so both ends sit a quarter block above the
                // bobber and the hand. The sag is subtracted from that. At t = 0.25 the sag is 4 ×
                // 0.25 × 0.75 × 0.25 = 0.1875, and at t = 0 and t = 1 it is 0.
                strip.addVertex(pose, (float) line.x * t, (float) (line.y * t) - sag + 0.25F, (float) line.z * t)
                        .setColor(0, 0, 0, 255)
                        .setNormal(pose, (float) line.x, (float) line.y, (float) line.z);
            }
        }
        // The yaw is wrapped into the -180 to 180 range before it is handed to the base renderer.
        super.render(bobber, Mth.wrapDegrees(entityYaw), partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GolemBobberEntity bobber) {
        return TEXTURE;
    }
}
