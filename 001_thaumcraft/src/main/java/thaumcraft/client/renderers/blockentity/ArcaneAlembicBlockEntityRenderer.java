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
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;

/**
 * Draws the essentia inside an arcane alembic: a column in the aspect's colour whose height
 * follows amount over capacity. An empty alembic draws nothing.
 */
public final class ArcaneAlembicBlockEntityRenderer implements BlockEntityRenderer<ArcaneAlembicBlockEntity> {
    private static final ResourceLocation LIQUID = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/liquid.png");

    public ArcaneAlembicBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(ArcaneAlembicBlockEntity alembic, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        Aspect aspect = alembic.getAspect();
        if (aspect == null || alembic.getAmount() <= 0 || alembic.getMaxAmount() <= 0) {
            return;
        }
        float fill = Mth.clamp((float) alembic.getAmount() / alembic.getMaxAmount(), 0.0F, 1.0F);
        int color = aspect.color();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(LIQUID));
        // The liquid sits in the 10/16 wide glass body from 1/16 up to at most 13/16.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), 0.3125F, 0.0625F, 0.3125F, 0.6875F, 0.0625F + 0.75F * fill,
                0.6875F, 0, 0, 16, 16, 16, 16.0F, 16.0F, packedLight, color >> 16 & 255, color >> 8 & 255, color & 255, 200);
    }
}
