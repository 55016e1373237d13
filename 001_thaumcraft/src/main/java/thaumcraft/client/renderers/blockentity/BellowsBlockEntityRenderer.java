/*
 * Draws a bellows as a box model that grows and shrinks with the block entity's inflation value.
 * render centers the pose and hands the facing and inflation to renderCentered. That method turns
 * the model toward the facing and places the end plates and leather bag according to the clamped
 * inflation. The facing falls back to SOUTH when the block state has no FACING property.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.blockentities.BellowsBlockEntity;
import thaumcraft.common.blocks.BellowsBlock;

public final class BellowsBlockEntityRenderer implements BlockEntityRenderer<BellowsBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/bellows.png");
    private static final float TEX_W = 128.0F;
    private static final float TEX_H = 64.0F;

    public BellowsBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(BellowsBlockEntity bellows, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Direction facing = bellows.getBlockState().hasProperty(BellowsBlock.FACING)
                ? bellows.getBlockState().getValue(BellowsBlock.FACING)
                : Direction.SOUTH;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // renderCentered changes the current pose in place, so this push/pop pair keeps its
        // rotation out of the caller's stack.
        renderCentered(poseStack, buffer, packedLight, facing, bellows.inflation());
        poseStack.popPose();
    }

    /**
     * The pose must already be at the block center. The facing rotation is applied to the caller's
     * top pose without a push of its own, so the caller has to wrap the call in a push and pop, as
     * render does.
     */
    public static void renderCentered(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Direction facing, float requestedInflation) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        rotateToFacing(poseStack, facing);
        // Inflation is clamped to the range 0.35 to 1, so the bellows never shows fully collapsed.
        float inflation = Mth.clamp(requestedInflation, 0.35F, 1.0F);
        // The outer plates sit at ±tscale/2. With inflation 1, tscale is 1.0, putting the plates
        // at the block faces. At the minimum 0.35, tscale is 0.43625.
        float tscale = 0.125F + inflation * 0.875F;
        // The bag's height factor is 0.55 at full inflation and 0.225 at the minimum. Its two
        // limits are scaled by this factor, so they shrink toward the center unevenly.
        float bagScaleY = (inflation + 0.1F) * 0.5F;
        float bagMinY = -0.7208331F * bagScaleY;
        float bagMaxY = 0.7791669F * bagScaleY;

        PoseStack.Pose pose = poseStack.last();
        // The outer plates move with tscale and are 2/16 thick, while the middle plate stays fixed
        // at ±1/16 around the center.
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.375F, -tscale * 0.5F, -0.375F, 0.375F, -tscale * 0.5F + 0.125F, 0.375F, 0, 0, 12, 2, 12, TEX_W, TEX_H, packedLight);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.375F, -0.0625F, -0.375F, 0.375F, 0.0625F, 0.375F, 0, 0, 12, 2, 12, TEX_W, TEX_H, packedLight);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.375F, tscale * 0.5F - 0.125F, -0.375F, 0.375F, tscale * 0.5F, 0.375F, 0, 0, 12, 2, 12, TEX_W, TEX_H, packedLight);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.3125F, bagMinY, -0.3125F, 0.3125F, bagMaxY, 0.3125F, 48, 0, 20, 24, 20, TEX_W, TEX_H, packedLight);
        // The nozzle sits on the +Z side, at z 0.375 to 0.5, which rotateToFacing turns toward the
        // facing direction.
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, -0.125F, 0.375F, 0.125F, 0.125F, 0.5F, 0, 36, 4, 4, 2, TEX_W, TEX_H, packedLight);
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // Each case turns +Z toward its direction: 90° about Y gives +X (EAST), 180° gives -Z
        // (NORTH), 270° gives -X (WEST), and -90° or 90° about X gives +Y (UP) or -Y (DOWN). SOUTH
        // is already +Z, so it needs no rotation.
        switch (facing) {
            case NORTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(270.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            default -> {
            }
        }
    }
}
