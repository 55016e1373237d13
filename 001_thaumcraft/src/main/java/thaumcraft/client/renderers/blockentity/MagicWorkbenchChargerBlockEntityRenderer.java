/*
 * Draws the workbench charger as a relay-style part: the parent beam first, then the floating ring
 * and four supports from the vis relay model, then the relay crystal. All parts share the relay
 * texture and model, and the charger is drawn even when its own bounds are off-screen.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.blockentities.MagicWorkbenchChargerBlockEntity;

public final class MagicWorkbenchChargerBlockEntityRenderer
        implements BlockEntityRenderer<MagicWorkbenchChargerBlockEntity> {
    public MagicWorkbenchChargerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(MagicWorkbenchChargerBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The beam is drawn before the push, so the centring and rotations below do not affect it.
        VisRelayBlockEntityRenderer.renderParentBeam(blockEntity, partialTick, poseStack, buffer);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // The -90 and 180 degree X rotations combine to +90 degrees about X; the 45 degree Z turn
        // then sets the diagonal placement of the ring and supports.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F));
        VertexConsumer vertices = buffer.getBuffer(
                RenderType.entityCutoutNoCull(VisRelayBlockEntityRenderer.TEXTURE));
        LegacyObjPartRenderer.render(VisRelayBlockEntityRenderer.MODEL, "RingFloat",
                vertices, poseStack.last(), packedLight, 255, 255, 255, 255);
        poseStack.pushPose();
        // The nested pose flips the supports 180 degrees about X and pushes them 0.5 along Z. Each
        // loop step adds a 90 degree Z turn, giving four supports spaced evenly around the ring.
        // The pop restores the ring transform for the crystal.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        poseStack.translate(0.0F, 0.0F, 0.5F);
        for (int support = 0; support < 4; support++) {
            LegacyObjPartRenderer.render(VisRelayBlockEntityRenderer.MODEL, "Support",
                    vertices, poseStack.last(), packedLight, 255, 255, 255, 255);
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
        }
        poseStack.popPose();
        VisRelayBlockEntityRenderer.renderCrystal(
                blockEntity,
                VisRelayBlockEntityRenderer.renderTicks(blockEntity, partialTick),
                poseStack,
                buffer,
                packedLight);
        poseStack.popPose();
    }

    /**
     * Returning true stops the renderer being culled when the block's own bounds are outside the
     * view, so parts that extend beyond the block stay visible.
     */
    @Override
    public boolean shouldRenderOffScreen(MagicWorkbenchChargerBlockEntity blockEntity) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 64;
    }
}
