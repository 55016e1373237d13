/*
 * Makes a portable hole look like a void by drawing an eldritch plane on each of its six sides
 * that touches a solid-rendering block. Sides facing another portable hole or a non-solid block
 * are left open.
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

import thaumcraft.common.blockentities.PortableHoleBlockEntity;
import thaumcraft.common.registry.TCBlocks;

public final class PortableHoleBlockEntityRenderer implements BlockEntityRenderer<PortableHoleBlockEntity> {
    public PortableHoleBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PortableHoleBlockEntity hole, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = hole.getLevel();
        // Without a level, neighbours cannot be looked up, so nothing is drawn.
        if (level == null) return;
        for (Direction face : Direction.values()) {
            BlockPos neighborPos = hole.getBlockPos().relative(face);
            BlockState neighbor = level.getBlockState(neighborPos);
            // Skipping neighbouring holes avoids drawing faces between two joined hole blocks.
            if (!neighbor.is(TCBlocks.PORTABLE_HOLE.get()) && neighbor.isSolidRender(level, neighborPos)) {
                EldritchProjectivePlaneRenderer.renderBlockFace(hole, partialTick, poseStack, buffer, face);
            }
        }
    }

    @Override
    public boolean shouldRenderOffScreen(PortableHoleBlockEntity hole) {
        return true;
    }
}
