/*
 * Draws the projective plane on each face of a nothing block that borders a different, non-solid
 * block, so a cluster of these blocks shows only its outer shell.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blockentities.EldritchNothingBlockEntity;

public final class EldritchNothingBlockEntityRenderer implements BlockEntityRenderer<EldritchNothingBlockEntity> {
    public EldritchNothingBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(EldritchNothingBlockEntity tile, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = tile.getLevel();
        // Without a level no neighbour can be read, so nothing draws.
        if (level == null) {
            return;
        }
        BlockState ownState = tile.getBlockState();
        // Only faces exposed to a non-solid, different neighbour are drawn
        for (Direction face : Direction.values()) {
            BlockPos neighborPos = tile.getBlockPos().relative(face);
            BlockState neighbor = level.getBlockState(neighborPos);
            // A neighbour of the same block hides the shared face and a neighbour that renders
            // solid covers it; for example, a lone block in air draws all six faces.
            if (!neighbor.is(ownState.getBlock()) && !neighbor.isSolidRender(level, neighborPos)) {
                EldritchProjectivePlaneRenderer.renderBlockFace(tile, partialTick, poseStack, buffer, face);
            }
        }
    }

    @Override
    public int getViewDistance() {
        return 48;
    }
}
