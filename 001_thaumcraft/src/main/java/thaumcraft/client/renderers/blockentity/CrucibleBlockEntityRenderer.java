/*
 * Renders the crucible's liquid as a single thin translucent slab, and only while it holds water.
 * The block entity's water count, fluid height, essentia amount and boiling flag are turned into a
 * surface height, a tint and a light level, which feed one renderBox call. The pose is never
 * pushed or changed, so the slab is placed in block coordinates.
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

import thaumcraft.common.blockentities.CrucibleBlockEntity;

/**
 * Draws the crucible's liquid surface at its fluid height: clear water, shifting toward purple as
 * dissolved essentia builds up (fully at 100), and lit brightly while it boils.
 */
public final class CrucibleBlockEntityRenderer implements BlockEntityRenderer<CrucibleBlockEntity> {
    private static final ResourceLocation WATER = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/liquid.png");
    private static final int FULL_ESSENTIA = 100;

    public CrucibleBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(CrucibleBlockEntity crucible, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        // Zero or negative water skips drawing entirely, so an empty crucible shows no surface.
        if (crucible.water() <= 0) {
            return;
        }
        // Keeps the surface between a quarter and fifteen sixteenths of a block, whatever height
        // the block entity reports.
        float height = Mth.clamp(crucible.fluidHeight(), 0.25F, 0.9375F);
        // Fraction of the full tint, from 0 to 1: 50 essentia gives 0.5, and 100 or more gives 1.
        float essentia = Mth.clamp(crucible.aspectAmount(), 0, FULL_ESSENTIA) / (float) FULL_ESSENTIA;
        // At 0.5 the tint is red 110, green 65, blue 215; it runs from 60, 90, 230 at no essentia
        // to 160, 40, 200 at full.
        int red = (int) Mth.lerp(essentia, 60.0F, 160.0F);
        int green = (int) Mth.lerp(essentia, 90.0F, 40.0F);
        int blue = (int) Mth.lerp(essentia, 230.0F, 200.0F);
        // Boiling passes the world light through atLeastLegacyLight with 200; otherwise the world
        // light is used unchanged.
        int light = crucible.isBoiling() ? LegacyBlockEntityRenderHelper.atLeastLegacyLight(packedLight, 200) : packedLight;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(WATER));
        // A slab 0.001 thick, just under the fluid height, inset 0.125 from each side; alpha 220.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), 0.125F, height - 0.001F, 0.125F, 0.875F, height, 0.875F, 0, 0,
                16, 0, 16, 16.0F, 16.0F, light, red, green, blue, 220);
    }
}
