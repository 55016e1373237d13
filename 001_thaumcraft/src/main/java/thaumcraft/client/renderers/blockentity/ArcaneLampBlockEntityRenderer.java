/*
 * Generic over the block entity type so the same renderer class serves each lamp type, using
 * nothing but the level's game time. It animates a cube about the block centre.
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

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Draws the glowing core of the three arcane lamps (plain, growth and fertility), which are
 * separate block entity types: a small full-bright cube that turns and bobs in the lamp's cage.
 */
public final class ArcaneLampBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private static final ResourceLocation CORE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/lamp_core.png");

    public ArcaneLampBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(T lamp, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Game time plus partialTick gives a clock that moves smoothly between ticks. With no
        // level the core holds its time-0 pose.
        float ticks = lamp.getLevel() == null ? 0.0F : lamp.getLevel().getGameTime() + partialTick;
        poseStack.pushPose();
        // Bob of ±0.03 blocks; sin(ticks/10) repeats every 20π, about 63 ticks.
        poseStack.translate(0.5F, 0.5F + Mth.sin(ticks / 10.0F) * 0.03F, 0.5F);
        // 2 degrees a tick is one full turn every 180 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * 2.0F));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(CORE));
        // A quarter-block cube (±0.125) around the translated centre, lit with the helper's 240
        // level whatever packedLight is.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), -0.125F, -0.125F, -0.125F, 0.125F, 0.125F, 0.125F, 0, 0, 4,
                4, 4, 16.0F, 16.0F, LegacyBlockEntityRenderHelper.legacyLight(240));
        poseStack.popPose();
    }
}
