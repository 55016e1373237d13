/*
 * Draws a whole obelisk from its base block once the column above it is complete: a projective
 * field on four vertical planes, translucent side panels just outside them, and an obj cap at each
 * end. The body floats, bobbing between 0 and 0.2 blocks with camera-entity ticks, and spans three
 * blocks from y0 to y1. In the outer lands dimension both side and cap textures switch to their
 * alternate set. Field, sides and caps are drawn in that order from the base's pose.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.blockentities.EldritchObeliskBlockEntity;
import thaumcraft.common.blocks.EldritchObeliskBlock;

public final class EldritchObeliskBlockEntityRenderer implements BlockEntityRenderer<EldritchObeliskBlockEntity> {
    /**
     * The obj mesh whose Cap group forms both caps.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/obelisk_cap.obj");
    private static final ResourceLocation SIDE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/obelisk_side.png");
    private static final ResourceLocation CAP = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/obelisk_cap.png");
    private static final ResourceLocation SIDE_OUTER = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/obelisk_side_2.png");
    private static final ResourceLocation CAP_OUTER = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/obelisk_cap_2.png");
    private static final ResourceLocation OUTER_DIMENSION = ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands");

    public EldritchObeliskBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(EldritchObeliskBlockEntity tile, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Non-base blocks and incomplete columns draw nothing here, so the base alone draws the
        // obelisk and an unfinished column gets no body from this renderer.
        if (!EldritchObeliskBlock.isBase(tile.getBlockState()) || tile.getLevel() == null
                || !EldritchObeliskBlock.hasCompleteColumn(tile.getLevel(), tile.getBlockPos())) {
            return;
        }
        float ticks = Minecraft.getInstance().getCameraEntity() == null ? 0.0F
                : Minecraft.getInstance().getCameraEntity().tickCount + partialTick;
        // Sine over 10-tick units gives a period of about 63 ticks; for example, at ticks 0 the
        // bob is 0.1, so the body runs from 1.1 to 4.1.
        float bob = Mth.sin(ticks / 10.0F) * 0.1F + 0.1F;
        boolean outer = tile.getLevel() != null && tile.getLevel().dimension().location().equals(OUTER_DIMENSION);
        float y0 = 1.0F + bob;
        float y1 = 4.0F + bob;
        renderProjectiveField(tile, partialTick, poseStack, buffer, y0, y1);
        renderSides(poseStack, buffer, outer ? SIDE_OUTER : SIDE, y0, y1, packedLight);
        renderCap(poseStack, buffer, outer ? CAP_OUTER : CAP, 0.5F, y0, 0.5F, 90.0F, packedLight);
        renderCap(poseStack, buffer, outer ? CAP_OUTER : CAP, 0.5F, y1, 0.5F, -90.0F, packedLight);
    }

    private static void renderProjectiveField(EldritchObeliskBlockEntity tile, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, float y0, float y1) {
        // Offsets 0.01 and 0.99 put the field planes just inside the side panels, which are drawn
        // at 0.001 and 0.999.
        EldritchProjectivePlaneRenderer.renderRect(tile, partialTick, poseStack, buffer, Direction.SOUTH, 0.0F, 1.0F, y0, y1, 0.99F);
        EldritchProjectivePlaneRenderer.renderRect(tile, partialTick, poseStack, buffer, Direction.NORTH, 0.0F, 1.0F, y0, y1, 0.01F);
        EldritchProjectivePlaneRenderer.renderRect(tile, partialTick, poseStack, buffer, Direction.EAST, 0.0F, 1.0F, y0, y1, 0.99F);
        EldritchProjectivePlaneRenderer.renderRect(tile, partialTick, poseStack, buffer, Direction.WEST, 0.0F, 1.0F, y0, y1, 0.01F);
    }

    private static void renderCap(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture,
            float x, float y, float z, float rotation, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // The bottom cap turns +90 degrees about X and the top cap -90, so the same mesh points
        // opposite ways at each end.
        poseStack.mulPose(Axis.XP.rotationDegrees(rotation));
        LegacyObjPartRenderer.render(MODEL, "Cap", buffer.getBuffer(RenderType.entityCutoutNoCull(texture)),
                poseStack.last(), packedLight, 255, 255, 255, 255);
        poseStack.popPose();
    }

    private static void renderSides(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture,
            float y0, float y1, int light) {
        // Culled translucent type, so each panel shows from one side only, chosen by its vertex
        // winding.
        VertexConsumer c = buffer.getBuffer(RenderType.entityTranslucentCull(texture));
        PoseStack.Pose p = poseStack.last();
        // V runs from 0 at y0 to 1 at y1, stretching the texture once over the three-block height.
        quad(c, p, 0.0F, y0, 0.001F, 0.0F, 0.0F, 0.0F, y1, 0.001F, 0.0F, 1.0F, 1.0F, y1, 0.001F, 1.0F, 1.0F, 1.0F, y0, 0.001F, 1.0F, 0.0F, Direction.NORTH, light);
        quad(c, p, 0.0F, y0, 0.999F, 0.0F, 0.0F, 1.0F, y0, 0.999F, 1.0F, 0.0F, 1.0F, y1, 0.999F, 1.0F, 1.0F, 0.0F, y1, 0.999F, 0.0F, 1.0F, Direction.SOUTH, light);
        quad(c, p, 0.001F, y0, 0.0F, 0.0F, 0.0F, 0.001F, y0, 1.0F, 1.0F, 0.0F, 0.001F, y1, 1.0F, 1.0F, 1.0F, 0.001F, y1, 0.0F, 0.0F, 1.0F, Direction.WEST, light);
        quad(c, p, 0.999F, y0, 0.0F, 0.0F, 0.0F, 0.999F, y1, 0.0F, 0.0F, 1.0F, 0.999F, y1, 1.0F, 1.0F, 1.0F, 0.999F, y0, 1.0F, 1.0F, 0.0F, Direction.EAST, light);
    }

    /**
     * Emits the four vertices in the given order; that order sets the winding used by culling.
     */
    private static void quad(VertexConsumer c, PoseStack.Pose p, float x0, float y0, float z0, float u0, float v0,
            float x1, float y1, float z1, float u1, float v1, float x2, float y2, float z2, float u2, float v2,
            float x3, float y3, float z3, float u3, float v3, Direction normal, int light) {
        vertex(c, p, x0, y0, z0, u0, v0, normal, light);
        vertex(c, p, x1, y1, z1, u1, v1, normal, light);
        vertex(c, p, x2, y2, z2, u2, v2, normal, light);
        vertex(c, p, x3, y3, z3, u3, v3, normal, light);
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose p, float x, float y, float z, float u, float v,
            Direction n, int light) {
        // Full white with no overlay; the normal goes through the pose so it turns with the
        // geometry.
        c.addVertex(p, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(p, n.getStepX(), n.getStepY(), n.getStepZ());
    }

    /**
     * Kept rendering out of view, since the body extends up to about 4.2 blocks above the base.
     */
    @Override
    public boolean shouldRenderOffScreen(EldritchObeliskBlockEntity tile) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }
}
