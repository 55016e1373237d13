/*
 * Generic over the block entity type, so one class can serve both the altar and its caps. Every
 * instance draws a translucent rune band around the block whose light pulses with game time. If
 * the block entity is an altar, up to four small eye boxes are added above it, each on its own
 * side, lit by whether the altar is open. Eyes use the same consumer as the band.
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

import thaumcraft.common.blockentities.EldritchAltarBlockEntity;

/**
 * Draws the glowing runes of an eldritch altar and of its caps, which are separate block entity
 * types: a band of runes that pulses slowly. On the altar, one eye per placed eye glows above
 * the band, brighter once the altar is open.
 */
public final class EldritchCapBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private static final ResourceLocation RUNES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/eldritch_runes.png");
    /**
     * Caps the eye count, one eye per quarter turn.
     */
    private static final int EYE_SLOTS = 4;

    public EldritchCapBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // With no level the time stays 0, so the band holds its middle glow of 150.
        float ticks = blockEntity.getLevel() == null ? 0.0F : blockEntity.getLevel().getGameTime() + partialTick;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(RUNES));
        // Swings between 100 and 200, one cycle about every 126 ticks (2π × 20).
        int glow = (int) (150.0F + Mth.sin(ticks / 20.0F) * 50.0F);
        // The band covers y 0.375 to 0.625 and reaches 0.001 past each block face; fixed tint 180,
        // 60, 255, alpha 200.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), -0.001F, 0.375F, -0.001F, 1.001F, 0.625F, 1.001F, 0, 0, 16, 4,
                16, 64.0F, 32.0F, LegacyBlockEntityRenderHelper.legacyLight(glow), 180, 60, 255, 200);
        if (blockEntity instanceof EldritchAltarBlockEntity altar) {
            // Open altars light eyes at 240, closed ones at 160.
            int light = LegacyBlockEntityRenderHelper.legacyLight(altar.isOpen() ? 240 : 160);
            // Eyes past four are ignored; zero or a negative count draws none.
            for (int eye = 0; eye < Math.min(altar.eyes(), EYE_SLOTS); eye++) {
                poseStack.pushPose();
                poseStack.translate(0.5F, 1.125F, 0.5F);
                // Each eye turns a further 90 degrees about the block centre, so eyes 0 to 3 sit
                // on the four sides, 1.125 above the base.
                poseStack.mulPose(Axis.YP.rotationDegrees(eye * 90.0F));
                LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), -0.0625F, 0.0F, 0.375F, 0.0625F, 0.125F, 0.5F, 0, 20,
                        2, 2, 2, 64.0F, 32.0F, light);
                poseStack.popPose();
            }
        }
    }
}
