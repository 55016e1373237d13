/*
 * Renders the essentia mirror's portal surface through MirrorPortalSurface, facing the way the
 * block state's FACING property says, but only once the mirror is linked.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import thaumcraft.common.blockentities.EssentiaMirrorBlockEntity;
import thaumcraft.common.blocks.EssentiaMirrorBlock;

public final class EssentiaMirrorBlockEntityRenderer implements BlockEntityRenderer<EssentiaMirrorBlockEntity> {
    public EssentiaMirrorBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public void render(EssentiaMirrorBlockEntity mirror, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // An unlinked mirror returns here and draws nothing.
        if (!mirror.isLinked()) return;
        MirrorPortalSurface.render(mirror.getBlockPos(), poseStack, buffer,
                mirror.getBlockState().getValue(EssentiaMirrorBlock.FACING), partialTick, 0.0F, packedLight);
    }
}
