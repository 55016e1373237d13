/*
 * Forwards whole-face and rectangle draws, with every argument unchanged, to
 * EldritchProjectivePlaneRenderer; it keeps no state and its private constructor stops
 * instantiation, so it serves only as a second name for those two calls.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

final class EldritchDeepFieldRenderer {
    private EldritchDeepFieldRenderer() {
    }

    static void renderBlockFace(BlockEntity source, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, Direction face) {
        EldritchProjectivePlaneRenderer.renderBlockFace(source, partialTick, poseStack, buffer, face);
    }

    /**
     * The four bounds and the offset are not checked here; they reach the projective renderer
     * exactly as given.
     */
    static void renderRect(BlockEntity source, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, Direction face, float minA, float maxA, float minB, float maxB, float offset) {
        EldritchProjectivePlaneRenderer.renderRect(source, partialTick, poseStack, buffer, face,
                minA, maxA, minB, maxB, offset);
    }
}
