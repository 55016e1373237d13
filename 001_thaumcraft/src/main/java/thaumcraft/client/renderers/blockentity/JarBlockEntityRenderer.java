/*
 * Draws up to two independent things: a liquid column when the jar holds an aspect with a positive
 * amount and capacity, and a label icon when it has a filter. The column uses world block light
 * raised to at least 13 and a translucent render type. The label is turned to the stored facing
 * inside its own pushed pose, while the column is drawn in block coordinates.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.JarBlockEntity;

/**
 * Draws an essentia jar's contents as the jar item renderer does: a glowing column in the
 * aspect's colour whose height follows amount over capacity, and the filter label's aspect icon on
 * the labelled side.
 */
public final class JarBlockEntityRenderer implements BlockEntityRenderer<JarBlockEntity> {
    private static final ResourceLocation LIQUID = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/liquid.png");

    public JarBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(JarBlockEntity jar, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        Aspect aspect = jar.getAspect();
        // A positive capacity is also what keeps the fill division below away from zero.
        if (aspect != null && jar.getAmount() > 0 && jar.getMaxAmount() > 0) {
            // Fill from 0 to 1: 50 of 100 gives 0.5, and any overfill is capped at 1.
            float fill = Mth.clamp((float) jar.getAmount() / jar.getMaxAmount(), 0.0F, 1.0F);
            int color = aspect.color();
            // As in the jar item: block light raised to at least 13 so the liquid glows.
            int light = LightTexture.pack(Math.max(LightTexture.block(packedLight), 13), LightTexture.sky(packedLight));
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(LIQUID));
            // The column runs from y 0.0625 to 0.0625 + 0.625 × fill: 0.375 at half, 0.6875 when
            // full; 0.5 wide, alpha 230.
            LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), 0.25F, 0.0625F, 0.25F, 0.75F, 0.0625F + 0.625F * fill,
                    0.75F, 0, 0, 16, 16, 16, 16.0F, 16.0F, light, color >> 16 & 255, color >> 8 & 255, color & 255, 230);
        }
        Aspect filter = jar.getFilter();
        if (filter != null) {
            // The facing is stored as a 3D data value and turned back into a Direction here.
            Direction side = Direction.from3DDataValue(jar.getFacing());
            poseStack.pushPose();
            // The label pivots about a point 0.375 up at the block centre.
            poseStack.translate(0.5F, 0.375F, 0.5F);
            // SOUTH needs no turn, so the label's +Z offset lands on the south side; other sides
            // turn by their negated yaw.
            poseStack.mulPose(Axis.YP.rotationDegrees(-side.toYRot()));
            VertexConsumer label = buffer.getBuffer(RenderType.entityCutoutNoCull(filter.image()));
            int color = filter.color();
            // A flat 0.25 by 0.25 quad 0.3135 out from the centre, tinted by the filter aspect's
            // colour at full alpha and world light.
            LegacyBlockEntityRenderHelper.renderBox(label, poseStack.last(), -0.125F, -0.125F, 0.3135F, 0.125F, 0.125F, 0.3135F, 0, 0, 16,
                    16, 0, 16.0F, 16.0F, packedLight, color >> 16 & 255, color >> 8 & 255, color & 255, 255);
            poseStack.popPose();
        }
    }
}
