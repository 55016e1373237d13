/*
 * Draws the bore base as three textured boxes. render moves the origin to the block's bottom
 * centre and passes the block entity's facing and essentia-draw flag to renderBase. renderBase
 * turns the whole model about the vertical axis and lights the intake. renderInventory calls the
 * same path with fixed values, so the item and placed block share one model.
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

import thaumcraft.common.blockentities.ArcaneBoreBaseBlockEntity;

/**
 * Draws the arcane bore's base: a plinth with the turret mount, turned to the side the bore will
 * dig toward, and an essentia intake lit while the base draws essentia. renderInventory is the
 * item form (facing north, intake dark).
 */
public final class ArcaneBoreBaseBlockEntityRenderer implements BlockEntityRenderer<ArcaneBoreBaseBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/bore_base.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;

    public ArcaneBoreBaseBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(ArcaneBoreBaseBlockEntity base, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        // The push and pop keep the centring translate from carrying into anything drawn later
        // with the same stack.
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        renderBase(poseStack, buffer, packedLight, base.orientation(), base.drawEssentia());
        poseStack.popPose();
    }

    /** Expects the origin at the bottom centre of the block. */
    public static void renderInventory(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderBase(poseStack, buffer, packedLight, Direction.NORTH, false);
    }

    private static void renderBase(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Direction orientation, boolean drawing) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // A separate push keeps the rotation local to renderBase, so renderInventory callers get
        // their stack back unchanged.
        poseStack.pushPose();
        // toYRot gives 0 for south, 90 for west, 180 for north and 270 for east. North turns the
        // model 180 degrees, and the intake, modelled on +z, ends up facing north; east (-270)
        // turns +z to +x.
        poseStack.mulPose(Axis.YP.rotationDegrees(-orientation.toYRot()));
        PoseStack.Pose pose = poseStack.last();
        // Plinth: full width, lower half of the block.
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.5F, 0.0F, -0.5F, 0.5F, 0.5F, 0.5F, 0, 0, 16, 8, 16, TEX_W, TEX_H,
                packedLight);
        // Turret mount: half a block square, from half height to three quarters.
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.25F, 0.5F, -0.25F, 0.25F, 0.75F, 0.25F, 0, 24, 8, 4, 8, TEX_W, TEX_H,
                packedLight);
        // While drawing, the intake gets the helper's light for 200 in place of the plain block
        // light.
        int intakeLight = drawing ? LegacyBlockEntityRenderHelper.atLeastLegacyLight(packedLight, 200) : packedLight;
        // Intake: a one-pixel-deep plate just outside the +z face (z 0.5 to 0.5625), so it sits on
        // the side the model is turned toward.
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.125F, 0.5F, 0.125F, 0.375F, 0.5625F, 32, 24, 4, 4, 1, TEX_W,
                TEX_H, intakeLight);
        poseStack.popPose();
    }
}
