/*
 * Draws nothing unless the reservoir holds essentia, then draws one translucent cube centred in
 * the block. The cube's half-width scales with total over the block entity's CAPACITY. Its tint is
 * each colour channel summed over the stored aspects, weighted by their amounts, then divided by
 * the total.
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
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.EssentiaReservoirBlockEntity;

/**
 * Draws the essentia a reservoir holds: a liquid ball inside the glass whose size follows the
 * total against the capacity and whose colour is the amount-weighted mix of the stored aspects.
 */
public final class EssentiaReservoirBlockEntityRenderer implements BlockEntityRenderer<EssentiaReservoirBlockEntity> {
    private static final ResourceLocation LIQUID = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/liquid.png");

    public EssentiaReservoirBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(EssentiaReservoirBlockEntity reservoir, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        AspectList essentia = reservoir.essentia();
        int total = essentia.totalAmount();
        // Also keeps the later division by total away from zero.
        if (total <= 0) {
            return;
        }
        // Long sums so that channel value times amount, added over all aspects, cannot overflow an
        // int.
        long red = 0;
        long green = 0;
        long blue = 0;
        for (Aspect aspect : essentia.aspects()) {
            int amount = essentia.amount(aspect);
            int color = aspect.color();
            red += (long) (color >> 16 & 255) * amount;
            green += (long) (color >> 8 & 255) * amount;
            blue += (long) (color & 255) * amount;
        }
        // Half-width 0.4375 at capacity, 0.21875 at half, and never below 0.04375 once under a
        // tenth.
        float half = 0.4375F * Mth.clamp((float) total / EssentiaReservoirBlockEntity.CAPACITY, 0.1F, 1.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(LIQUID));
        // Dividing by total gives the weighted average: with a total of 40, 30 of 0xFF0000 and 10
        // of 0x0000FF make red 191, green 0, blue 63; alpha 200 at world light.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), 0.5F - half, 0.5F - half, 0.5F - half, 0.5F + half,
                0.5F + half, 0.5F + half, 0, 0, 16, 16, 16, 16.0F, 16.0F, packedLight, (int) (red / total), (int) (green / total),
                (int) (blue / total), 200);
    }
}
