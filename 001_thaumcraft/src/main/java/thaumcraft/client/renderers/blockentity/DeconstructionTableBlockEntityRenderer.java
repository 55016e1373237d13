/*
 * Draws nothing unless the table holds an aspect; otherwise it floats one flat icon quad above the
 * table. Game time plus the partial tick drives both a vertical bob and a spin, and the icon is
 * drawn at full light, tinted by the aspect's colour. The pose is pushed before the moves and
 * popped after the quad.
 */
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

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.DeconstructionTableBlockEntity;

/**
 * Draws the aspect a deconstruction table has broken out: its icon floating and turning above the
 * table, in the aspect's colour. Nothing is drawn while the table holds no aspect.
 */
public final class DeconstructionTableBlockEntityRenderer implements BlockEntityRenderer<DeconstructionTableBlockEntity> {
    public DeconstructionTableBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(DeconstructionTableBlockEntity table, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        Aspect aspect = table.getAspect();
        if (aspect == null) {
            return;
        }
        // With no level the time stays 0, so the icon sits still at its centre height.
        float ticks = table.getLevel() == null ? 0.0F : table.getLevel().getGameTime() + partialTick;
        int color = aspect.color();
        poseStack.pushPose();
        // Bobs 0.05 blocks around a height of 1.25, one full cycle about every 63 ticks (2π × 10).
        poseStack.translate(0.5F, 1.25F + Mth.sin(ticks / 10.0F) * 0.05F, 0.5F);
        // Spins 3 degrees per tick, a full turn every 120 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * 3.0F));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(aspect.image()));
        // A 0.5 by 0.5 quad in the XY plane at z 0, lit at legacyLight(240), tinted by splitting
        // the 0xRRGGBB colour into its three bytes; alpha 230.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), -0.25F, -0.25F, 0.0F, 0.25F, 0.25F, 0.0F, 0, 0, 16, 16, 0,
                16.0F, 16.0F, LegacyBlockEntityRenderHelper.legacyLight(240), color >> 16 & 255, color >> 8 & 255, color & 255, 230);
        poseStack.popPose();
    }
}
