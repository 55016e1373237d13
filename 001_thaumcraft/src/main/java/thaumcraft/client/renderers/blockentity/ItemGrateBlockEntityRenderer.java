/*
 * Draws an item grate's hatch as a thin textured slab that swings open around one edge as the
 * block entity's hatch progress rises, and fades it out near the end. render reads the progress
 * for the current partial tick and turns it into an eased angle and an alpha. It sets up the hinge
 * rotation on the pose stack, then calls renderHatch twice, once per texture. renderHatch emits
 * six faces through quad, and quad hands four corners to vertex, which writes one complete vertex
 * each.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.blockentities.ItemGrateBlockEntity;

public final class ItemGrateBlockEntityRenderer implements BlockEntityRenderer<ItemGrateBlockEntity> {
    private static final ResourceLocation HATCH = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/block/grate_hatch.png");
    private static final ResourceLocation GRATE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/block/grate.png");

    /**
     * MIN and MAX bound the slab in X and Z, and BOTTOM and TOP bound it in Y. MAX and TOP both
     * come to 0.9375, so the face lists below use them interchangeably, giving a box 0.0625 to
     * 0.9375 across and 0.875 to 0.9375 high.
     */
    private static final float MIN = 2 / 32F;
    private static final float MAX = 1 - MIN;
    private static final float BOTTOM = 1 - 1 / 8F;
    private static final float TOP = 1 - 1 / 16F;

    /**
     * The context is not kept, so the renderer holds no state.
     */
    public ItemGrateBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ItemGrateBlockEntity grate, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // Clamping keeps an out-of-range progress from pushing the angle past 90 degrees or the
        // alpha outside 0 to 255.
        float progress = Mth.clamp(grate.hatchProgress(partialTick), 0.0F, 1.0F);
        // At 0.999 or more the hatch counts as fully open and nothing is drawn.
        if (progress >= 0.999F) return;

        // Smoothstep easing maps 0 and 1 to themselves with zero slope and keeps 0.5 at 0.5, so
        // the swing starts and ends slowly. The alpha below stays 255 until progress passes 0.94;
        // at 0.97 it works out to 127.
        float eased = progress * progress * (3.0F - 2.0F * progress);
        // Fades out over the last few percent of the opening animation
        int gratingAlpha = Mth.clamp((int) (255 * (1.0F - Math.max(0.0F, progress - 0.94F) / 0.06F)), 0, 255);

        // Translating to the hinge, rotating, then translating back turns the slab about the
        // X-parallel line at y = BOTTOM, z = MIN, which is its lower near edge.
        poseStack.pushPose();
        poseStack.translate(0.0F, BOTTOM, MIN);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F * eased));
        poseStack.translate(0.0F, -BOTTOM, -MIN);
        renderHatch(buffer.getBuffer(RenderType.entityTranslucent(GRATE)), poseStack.last(), packedLight, gratingAlpha);
        // The second layer is lifted 0.002 so its faces don't share a plane with the first layer
        // and flicker. Both layers use the same alpha.
        poseStack.translate(0.0F, 0.002F, 0.0F);
        renderHatch(buffer.getBuffer(RenderType.entityTranslucent(HATCH)), poseStack.last(), packedLight, gratingAlpha);
        poseStack.popPose();
    }

    /**
     * Emits the six faces of the slab to the given consumer, each with its axis-aligned outward
     * normal.
     */
    private static void renderHatch(VertexConsumer consumer, PoseStack.Pose pose, int light, int alpha) {
        quad(consumer, pose, light, alpha, 0, 1, 0, MIN, TOP, MAX, TOP, TOP, MAX, TOP, TOP, MIN, MIN, TOP, MIN);
        quad(consumer, pose, light, alpha, 0, -1, 0, MIN, BOTTOM, MIN, TOP, BOTTOM, MIN, TOP,
                BOTTOM, TOP, MIN, BOTTOM, TOP);
        quad(consumer, pose, light, alpha, 0, 0, -1, MIN, BOTTOM, MIN, MIN, TOP, MIN,
                TOP, TOP, MIN, TOP, BOTTOM, MIN);
        quad(consumer, pose, light, alpha, 0, 0, 1, TOP, BOTTOM, TOP, TOP, TOP, TOP,
                MIN, TOP, TOP, MIN, BOTTOM, TOP);
        quad(consumer, pose, light, alpha, -1, 0, 0, MIN, BOTTOM, TOP, MIN, TOP, TOP,
                MIN, TOP, MIN, MIN, BOTTOM, MIN);
        quad(consumer, pose, light, alpha, 1, 0, 0, TOP, BOTTOM, MIN, TOP, TOP, MIN, TOP,
                TOP, TOP, TOP, BOTTOM, TOP);
    }

    private static void quad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            int light,
            int alpha,
            float nx,
            float ny,
            float nz,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3) {
        // Corners get UVs (0,1), (1,1), (1,0) and (0,0) in order, so each face shows the whole
        // texture stretched over it.
        vertex(consumer, pose, light, alpha, nx, ny, nz, x0, y0, z0, 0, 1);
        vertex(consumer, pose, light, alpha, nx, ny, nz, x1, y1, z1, 1, 1);
        vertex(consumer, pose, light, alpha, nx, ny, nz, x2, y2, z2, 1, 0);
        vertex(consumer, pose, light, alpha, nx, ny, nz, x3, y3, z3, 0, 0);
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            int light,
            int alpha,
            float nx,
            float ny,
            float nz,
            float x,
            float y,
            float z,
            float u,
            float v) {
        // Vertex color is white, so only alpha alters the texture. The normal is passed with the
        // pose so it turns with the hatch.
        consumer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
