/*
 * Hands every part of drawing to CrystalClusterRenderHelper, passing the block state and position
 * along with the one crystal part this renderer builds.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import thaumcraft.client.renderers.CrystalClusterRenderHelper;
import thaumcraft.common.blockentities.CrystalClusterBlockEntity;

/**
 * Draws a placed crystal cluster through the shared cluster helper: crystals in the block's
 * colour, turned to its facing, with arcs.
 */
public final class CrystalClusterBlockEntityRenderer implements BlockEntityRenderer<CrystalClusterBlockEntity> {
    /**
     * Built once per renderer and reused for every cluster it draws.
     */
    private final ModelPart crystal = CrystalClusterRenderHelper.createCrystalPart();

    public CrystalClusterBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(CrystalClusterBlockEntity cluster, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        // Only the overlay is forwarded; the world light value is not passed to the helper.
        CrystalClusterRenderHelper.renderBlockCluster(cluster.getBlockState(), cluster.getBlockPos(), crystal, poseStack, buffer,
                packedOverlay);
    }
}
