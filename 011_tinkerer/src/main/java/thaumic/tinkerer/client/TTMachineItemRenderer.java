/*
 * Draws four machine items (kinetic and corporeal attractors, thaumic restorer and warp gate)
 * using static drawing helpers from their block entity renderers. renderByItem picks the model
 * from the stack and applies a transform for the display context first. All drawing happens
 * between a push and a pop of the pose stack. Any other item draws nothing.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

public final class TTMachineItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * GUI-only scale factors; the warp gate uses the smaller one.
     */
    private static final float GUI_MACHINE_SCALE = 0.72F;
    private static final float GUI_WARP_GATE_SCALE = 0.64F;

    public TTMachineItemRenderer() {
        // Built from the running game's block entity dispatcher and entity models.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        final boolean kinetic = stack.is(TTItems.KINETIC_ATTRACTOR.get());
        final boolean corporeal = stack.is(TTItems.CORPOREAL_ATTRACTOR.get());
        final boolean restorer = stack.is(TTItems.THAUMIC_RESTORER.get());
        final boolean warpGate = stack.is(TTItems.WARP_GATE.get());
        if (!kinetic && !corporeal && !restorer && !warpGate) {
            return;
        }

        // The push and pop keep this item's transform from affecting whatever is rendered
        // afterwards.
        poseStack.pushPose();
        applyTransform(
                displayContext,
                poseStack,
                warpGate ? GUI_WARP_GATE_SCALE : GUI_MACHINE_SCALE
        );
        if (kinetic || corporeal) {
            // Both attractors share one body model; the first flag switches to the corporeal
            // texture.
            AttractorBlockEntityRenderer.renderBody(
                    poseStack,
                    buffer,
                    packedLight,
                    AttractorBlockEntityRenderer.texture(corporeal, true)
            );
        } else if (restorer) {
            ThaumicRestorerBlockEntityRenderer.renderFrame(poseStack, buffer, packedLight);
            ThaumicRestorerBlockEntityRenderer.renderGlass(poseStack, buffer, packedLight);
        } else {
            // Warp gate: the frame block plus its inner core.
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                    TTBlocks.WARP_GATE.get().defaultBlockState(),
                    poseStack,
                    buffer,
                    packedLight,
                    OverlayTexture.NO_OVERLAY
            );
            WarpGateBlockEntityRenderer.renderInner(poseStack, buffer, packedLight);
        }
        poseStack.popPose();
    }

    private static void applyTransform(
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            float scale
    ) {
        // Rotates and scales about the block's centre: translate to 0.5, tilt 30 degrees on X,
        // turn 225 degrees on Y, scale, then translate back, so the model stays centred in the
        // slot. At scale 0.72 the unit block shrinks to 0.72 around (0.5, 0.5, 0.5).
        if (displayContext == ItemDisplayContext.GUI) {
            final float center = 0.5F;
            poseStack.translate(center, center, center);
            poseStack.mulPose(Axis.XP.rotationDegrees(30.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(225.0F));
            poseStack.scale(scale, scale, scale);
            poseStack.translate(-center, -center, -center);
        } else if (displayContext == ItemDisplayContext.GROUND) {
            // Shrinking by 0.6 after a 0.2 shift centres the model horizontally: 0.2 + 0.6 / 2 =
            // 0.5.
            poseStack.translate(0.2F, 0.05F, 0.2F);
            poseStack.scale(0.6F, 0.6F, 0.6F);
        } else if (displayContext == ItemDisplayContext.FIXED) {
            // The translate applies inside the rotated frame. A point in [0, 1] moves to [-1, 0],
            // and the 180-degree turn maps it back into [0, 1], so the turned model stays in its
            // cell.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            poseStack.translate(-1.0F, 0.0F, -1.0F);
        } else if (displayContext.firstPerson()) {
            // Covers both first-person hands.
            poseStack.scale(0.7F, 0.7F, 0.7F);
        } else {
            // All remaining contexts, such as third-person hands and head, use this tilted and
            // scaled pose.
            poseStack.translate(0.15F, 0.15F, 0.15F);
            poseStack.mulPose(Axis.XP.rotationDegrees(70.0F));
            poseStack.scale(0.65F, 0.65F, 0.65F);
        }
    }
}
