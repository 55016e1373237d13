/*
 * Draws the warp gate as two textured horizontal quads plus a swarm of 72 small cubes. There are
 * six trails of twelve cubes, each placed, rotated and faded by LegacyMachineRenderState.warpCube.
 * The animation clock is the local player's tick count, so it advances in whole ticks and stays at
 * zero when there is no player. Trail 0 goes to an opaque buffer, and the other five go to a
 * blended buffer. The gate is always drawn, even when the block's own box is off screen, because
 * the cubes float above the block.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

import thaumic.tinkerer.common.LegacyMachineRenderState;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;

public final class WarpGateBlockEntityRenderer implements BlockEntityRenderer<WarpGateBlockEntity> {
    private static final ResourceLocation INNER = ResourceLocation.fromNamespaceAndPath(
            "thaumic_tinkerer", "textures/block/warp_gate_inner.png");
    private static final ResourceLocation TOP = ResourceLocation.fromNamespaceAndPath(
            "thaumic_tinkerer", "textures/block/warp_gate_top.png");
    /**
     * Two untextured position-colour types. They differ only in whether colour alpha is blended.
     */
    private static final RenderType OPAQUE_CUBES =
            cubeRenderType("thaumic_tinkerer_warp_gate_cubes", false);
    private static final RenderType TRAIL_CUBES =
            cubeRenderType("thaumic_tinkerer_warp_gate_cube_trails", true);

    public WarpGateBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WarpGateBlockEntity gate, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        int playerTicks = Minecraft.getInstance().player == null
                ? 0 : Minecraft.getInstance().player.tickCount;
        renderInner(poseStack, buffer, packedLight);
        renderCubes(poseStack, buffer, playerTicks);
    }

    static void renderInner(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // A packed light of 255 decodes to block light 15 and sky light 0, so the inner face is
        // drawn fully lit regardless of its surroundings. The top face uses the block's real
        // light.
        TTVisualRenderHelper.horizontalQuad(
                buffer.getBuffer(RenderType.entityCutoutNoCull(INNER)), poseStack.last(),
                0.5F, 1.0F, 255, 255, 255, 255, 255);
        TTVisualRenderHelper.horizontalQuad(
                buffer.getBuffer(RenderType.entityCutoutNoCull(TOP)), poseStack.last(),
                0.5F, 1.0F, packedLight, 255, 255, 255, 255);
        poseStack.popPose();
    }

    private static void renderCubes(PoseStack poseStack, MultiBufferSource buffer, int playerTicks) {
        VertexConsumer head = buffer.getBuffer(OPAQUE_CUBES);
        VertexConsumer trails = buffer.getBuffer(TRAIL_CUBES);

        poseStack.pushPose();
        // The swarm centre starts 2.5 above the block. The 180-degree turn about the diagonal axis
        // (1, 0, 1)/√2 swaps X and Z and negates Y, so the next local +0.85 on Y moves down,
        // leaving the centre about 1.65 above the block.
        poseStack.translate(0.5F, 2.5F, 0.5F);
        float diagonal = Mth.invSqrt(2.0F);
        poseStack.mulPose(new Quaternionf().rotationAxis(
                (float) Math.PI, diagonal, 0.0F, diagonal));
        poseStack.translate(-0.025F, 0.85F, -0.025F);
        for (int trail = 0; trail < 6; trail++) {
            for (int index = 0; index < 12; index++) {
                LegacyMachineRenderState.WarpCube cube =
                        LegacyMachineRenderState.warpCube(playerTicks, trail, index);
                poseStack.pushPose();
                poseStack.translate(cube.x(), cube.y(), cube.z());
                // Normalises the cube's rotation axis, since rotationAxis expects a unit vector.
                float inverseAxisLength = Mth.invSqrt(
                        cube.axisX() * cube.axisX()
                                + cube.axisY() * cube.axisY()
                                + cube.axisZ() * cube.axisZ());
                poseStack.mulPose(new Quaternionf().rotationAxis(
                        cube.degrees() * Mth.DEG_TO_RAD,
                        cube.axisX() * inverseAxisLength,
                        cube.axisY() * inverseAxisLength,
                        cube.axisZ() * inverseAxisLength));
                // Each cube is 1/16 block on a side, drawn white with the alpha supplied for it.
                // Only trail 0 uses the opaque buffer, where no blending state is set.
                TTVisualRenderHelper.untexturedBox(trail == 0 ? head : trails, poseStack.last(),
                        0.0F, 0.0F, 0.0F, 0.0625F, 0.0625F, 0.0625F,
                        255, 255, 255, cube.alpha());
                poseStack.popPose();
            }
        }
        poseStack.popPose();
    }

    /**
     * Both variants use the position-colour shader with LEQUAL depth testing and a 1536-byte
     * buffer. Only the translucent variant adds blending.
     */
    private static RenderType cubeRenderType(String name, boolean translucent) {
        RenderType.CompositeState state = translucent
                ? RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .createCompositeState(false)
                : RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .createCompositeState(false);
        return RenderType.create(name, DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 1536, false, false, state);
    }

    /**
     * Returning true keeps the cubes visible when the block's own bounding box is outside the
     * view.
     */
    @Override
    public boolean shouldRenderOffScreen(WarpGateBlockEntity gate) {
        return true;
    }
}
