/*
 * Draws a brain model that floats, bobs and turns slowly above the contemplator block, using the
 * model from BrainJarBlockEntityRenderer and a fixed texture. The whole frame is first turned
 * about the block centre to match the block's FACING. A nested pose then moves the brain up and
 * down and spins it. Both movements come from wall-clock time, not game ticks or partialTick. Both
 * poses are pushed and popped in matched pairs, so the caller's stack ends as it started.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.celestial.common.block.ArcaneContemplatorBlock;
import thaumcraft.celestial.common.blockentity.ArcaneContemplatorBlockEntity;
import thaumcraft.client.renderers.blockentity.BrainJarBlockEntityRenderer;

public final class ArcaneContemplatorBlockEntityRenderer implements BlockEntityRenderer<ArcaneContemplatorBlockEntity> {
    private static final ResourceLocation BRAIN = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/brain2.png");
    private final ModelPart brain;

    public ArcaneContemplatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.brain = BrainJarBlockEntityRenderer.createBrain();
    }

    @Override
    public void render(
            ArcaneContemplatorBlockEntity contemplator, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay
    ) {
        Direction facing = contemplator.getBlockState().getValue(ArcaneContemplatorBlock.FACING);
        // EAST, SOUTH and WEST turn 90, 180 and 270 degrees; NORTH and any other direction fall
        // through to 0.
        float yaw = switch (facing) {
            case EAST -> 90.0f;
            case SOUTH -> 180.0f;
            case WEST -> 270.0f;
            default -> 0.0f;
        };
        // Wrapping the milliseconds at one hour keeps the float seconds small enough to stay
        // smooth; the motion jumps once each hour when the modulo wraps.
        float now = (Util.getMillis() % 3600000L) / 1000.0f;
        // Sine in [-1, 1] times 0.025 plus 0.03 keeps the bounce between 0.005 and 0.055 blocks.
        float bounce = (float) Math.sin(now * 2.8f) * 0.025f + 0.03f;
        poseStack.pushPose();
        // Rotating about (0.5, 0, 0.5) rather than the corner keeps the rotated content inside the
        // block's own cell.
        poseStack.translate(0.5f, 0.0f, 0.5f);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.81f - bounce, 0.75f);
        // 30 degrees per second is one full turn every 12 seconds.
        poseStack.mulPose(Axis.YP.rotationDegrees(now * 30.0f - 90.0f));
        // The negative Y scale mirrors the model vertically and reverses its face winding, which
        // is why the no-cull render type is used below.
        poseStack.scale(0.4f, -0.4f, 0.4f);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(BRAIN));
        this.brain.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        poseStack.popPose();
    }
}
