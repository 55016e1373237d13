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

import thaumcraft.common.blockentities.AdvancedAlchemicalFurnaceBlockEntity;

/**
 * Draws the advanced alchemical furnace's centre: a cauldron bowl on its base with a glowing
 * heat ring whose light rises with heat, and an essentia core that grows as processed work piles
 * up. renderDevice is shared with the placed-machine item renderer (heat and work both 0 there).
 */
public final class AdvancedAlchemicalFurnaceBlockEntityRenderer implements BlockEntityRenderer<AdvancedAlchemicalFurnaceBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/alchemy_furnace_advanced.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;
    /** Heat at which the ring glows at full brightness. */
    private static final int FULL_HEAT = 100;
    /** Processed work at which the core reaches full size. */
    private static final int FULL_WORK = 100;

    public AdvancedAlchemicalFurnaceBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(AdvancedAlchemicalFurnaceBlockEntity furnace, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        renderDevice(poseStack, buffer, packedLight, furnace.heat(), furnace.processed());
        poseStack.popPose();
    }

    /** Expects the origin at the bottom centre of the block. */
    public static void renderDevice(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int heat, int processed) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.5F, 0.0F, -0.5F, 0.5F, 0.25F, 0.5F, 0, 0, 16, 4, 16, TEX_W, TEX_H, packedLight);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.375F, 0.25F, -0.375F, 0.375F, 0.75F, 0.375F, 0, 20, 12, 8, 12, TEX_W, TEX_H, packedLight);
        // The ring's light goes from the block's own light up to full as heat reaches FULL_HEAT.
        int ringLight = LegacyBlockEntityRenderHelper.atLeastLegacyLight(packedLight, Mth.clamp(heat, 0, FULL_HEAT) * 240 / FULL_HEAT);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.4375F, 0.25F, -0.4375F, 0.4375F, 0.3125F, 0.4375F, 0, 40, 14, 1, 14,
                TEX_W, TEX_H, ringLight);
        float core = 0.0625F + 0.125F * Mth.clamp(processed, 0, FULL_WORK) / FULL_WORK;
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -core, 0.5F - core, -core, core, 0.5F + core, core, 48, 0, 4, 4, 4,
                TEX_W, TEX_H, LegacyBlockEntityRenderHelper.legacyLight(240));
    }
}
