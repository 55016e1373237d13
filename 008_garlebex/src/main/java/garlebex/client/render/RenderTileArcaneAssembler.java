/*
 * Block entity renderer for TileArcaneAssembler that is built from the renderer provider context,
 * which matches the constructor reference ClientSetup registers. The context argument is not
 * stored, and render adds nothing for the tile.
 */
package garlebex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import garlebex.common.tiles.TileArcaneAssembler;

public class RenderTileArcaneAssembler implements BlockEntityRenderer<TileArcaneAssembler> {

    public RenderTileArcaneAssembler(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(TileArcaneAssembler tile, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
    }
}
