package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import net.minecraft.core.Direction;

import thaumcraft.common.blockentities.FluxScrubberBlockEntity;
import thaumcraft.common.blocks.FluxScrubberBlock;

/**
 * Draws the flux scrubber after the bellows pattern: a frame with an intake funnel turned to
 * FACING and a filter drum that pumps in and out while it runs. renderCentered is shared with the
 * machine item renderer.
 */
public final class FluxScrubberBlockEntityRenderer implements BlockEntityRenderer<FluxScrubberBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/scrubber.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;

    public FluxScrubberBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(FluxScrubberBlockEntity scrubber, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        Direction facing = scrubber.getBlockState().hasProperty(FluxScrubberBlock.FACING)
                ? scrubber.getBlockState().getValue(FluxScrubberBlock.FACING)
                : Direction.NORTH;
        float ticks = scrubber.getLevel() == null ? 0.0F : scrubber.getLevel().getGameTime() + partialTick;
        // The drum only pumps while the scrubber has power.
        float pump = scrubber.power() > 0 ? Mth.sin(ticks / 8.0F) * 0.075F + 0.075F : 0.0F;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        renderCentered(poseStack, buffer, packedLight, facing, pump);
        poseStack.popPose();
    }

    /**
     * Expects the origin at the block centre. As with the bellows, the facing turn is applied to
     * the caller's pose without a push, so the caller must pop it.
     */
    public static void renderCentered(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Direction facing, float pump) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        rotateToFacing(poseStack, facing);
        PoseStack.Pose pose = poseStack.last();
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.5F, -0.5F, 0.25F, 0.5F, 0.5F, 0.5F, 0, 0, 16, 16, 4, TEX_W, TEX_H,
                packedLight);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.25F, -0.25F, -0.5F, 0.25F, 0.25F, -0.25F, 0, 20, 8, 8, 4, TEX_W, TEX_H,
                packedLight);
        float drum = 0.3125F + Mth.clamp(pump, 0.0F, 0.15F);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -drum, -drum, -0.25F, drum, drum, 0.25F, 32, 20, 8, 8, 8, TEX_W, TEX_H,
                packedLight);
    }

    /** NORTH, the model's own direction, needs no turn. */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        switch (facing) {
            case SOUTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(270.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            default -> {
            }
        }
    }
}
