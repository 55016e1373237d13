/*
 * Draws the portal surface of a linked mirror and does nothing for an unlinked one. The surface is
 * drawn by MirrorPortalSurface, using the block's FACING, the combined light and a random noise
 * scale.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import thaumcraft.common.blockentities.MagicMirrorBlockEntity;
import thaumcraft.common.blocks.MagicMirrorBlock;

public final class MagicMirrorBlockEntityRenderer implements BlockEntityRenderer<MagicMirrorBlockEntity> {
    public MagicMirrorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(MagicMirrorBlockEntity mirror, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        if (!mirror.isLinked()) {
            return;
        }
        // Noise is a fresh random fraction of instability / 10000 on each frame, so an instability
        // of 5000 gives a value in [0, 0.5). It is 0 when the block entity has no level.
        float noiseScale = mirror.getLevel() == null ? 0.0F
                : mirror.getLevel().random.nextFloat() * (mirror.instability() / 10_000.0F);
        MirrorPortalSurface.render(
                mirror.getBlockPos(),
                poseStack,
                buffer,
                mirror.getBlockState().getValue(MagicMirrorBlock.FACING),
                partialTick,
                noiseScale,
                combinedLight);
    }
}
