/*
 * Draws the essentia centrifuge as textured boxes: a fixed cap above and below, and a rotor that
 * spins about the vertical axis by the block entity's interpolated angle. render moves to the
 * block centre and hands off to renderCentered, which is public and static, so the model can be
 * drawn about any pose origin with any light and angle.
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

import thaumcraft.common.blockentities.EssentiaCentrifugeBlockEntity;

public final class EssentiaCentrifugeBlockEntityRenderer implements BlockEntityRenderer<EssentiaCentrifugeBlockEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/centrifuge.png");
    /**
     * Size of centrifuge.png in pixels, passed to every box along with that box's pixel numbers.
     */
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 32.0F;

    public EssentiaCentrifugeBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public void render(EssentiaCentrifugeBlockEntity centrifuge, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Light and rotation come from the caller's values; packedOverlay is not used.
        renderCentered(poseStack, buffer, packedLight, centrifuge.rotation(partialTick));
        poseStack.popPose();
    }

    /** Renders the centrifuge centred on the pose origin, spinning the rotor by the given angle in degrees. */
    public static void renderCentered(PoseStack pose, MultiBufferSource buffer, int light, float rotation) {
        VertexConsumer body = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose p = pose.last();
        // These are two caps measuring 0.5 by 0.25 by 0.5 blocks at the top and bottom of the
        // block. The size numbers 8, 4, 8 are those extents in sixteenths, and both caps share one
        // texture region.
        LegacyBlockEntityRenderHelper.renderBox(body, p, -0.25F, 0.25F, -0.25F, 0.25F, 0.5F, 0.25F, 20, 16, 8, 4, 8, TEX_W, TEX_H, light);
        LegacyBlockEntityRenderHelper.renderBox(body, p, -0.25F, -0.5F, -0.25F, 0.25F, -0.25F, 0.25F, 20, 16, 8, 4, 8, TEX_W, TEX_H, light);

        // The nested push limits the rotation to the rotor boxes and leaves the caps still.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(rotation));
        PoseStack.Pose s = pose.last();
        // The rotor has a shaft 3/16 wide and 0.5 tall, a crossbar spanning x from -0.25 to 0.25,
        // and two end blocks of 4 by 6 by 4 sixteenths reaching from 0.25 to 0.5 on each side; the
        // end blocks share one texture region.
        LegacyBlockEntityRenderHelper.renderBox(body, s, -0.09375F, -0.25F, -0.09375F, 0.09375F, 0.25F, 0.09375F, 0, 0, 3, 8, 3, TEX_W, TEX_H, light);
        LegacyBlockEntityRenderHelper.renderBox(body, s, -0.25F, -0.0625F, -0.0625F, 0.25F, 0.0625F, 0.0625F, 16, 0, 8, 2, 2, TEX_W, TEX_H, light);
        LegacyBlockEntityRenderHelper.renderBox(body, s, 0.25F, -0.1875F, -0.125F, 0.5F, 0.1875F, 0.125F, 0, 16, 4, 6, 4, TEX_W, TEX_H, light);
        LegacyBlockEntityRenderHelper.renderBox(body, s, -0.5F, -0.1875F, -0.125F, -0.25F, 0.1875F, 0.125F, 0, 16, 4, 6, 4, TEX_W, TEX_H, light);
        pose.popPose();
    }
}
