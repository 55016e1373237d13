/*
 * Renders the aura linker block entity as a baked model and, if it has a link target, as a glowing
 * beam from that target to the linker's centre. The beam is two crossed, additive, emissive quads
 * with a scrolling texture. It is red when both positions fall in the same 16-block column and
 * white otherwise. Off-screen rendering and a 128-block view distance keep long beams drawn even
 * when the block itself is out of view.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import tb.client.TBClientSetup;
import tb.common.blockentity.AuraLinkerBlockEntity;

import thaumcraft.client.renderers.LegacyEffectRenderTypes;

public final class AuraLinkerBlockEntityRenderer implements BlockEntityRenderer<AuraLinkerBlockEntity> {
    private final ItemRenderer itemRenderer;

    public AuraLinkerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(AuraLinkerBlockEntity linker, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // The model is centred, raised 0.9 blocks, drawn at half size and flipped 180 degrees
        // about X.
        poseStack.translate(0.5D, 0.9D, 0.5D);
        poseStack.scale(0.5F, 0.5F, 0.5F);
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));

        BakedModel model = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(TBClientSetup.AURA_LINKER_MODEL);
        // The model is drawn with ItemStack.EMPTY and no foil, each pass in every render type it
        // reports.
        for (BakedModel pass : model.getRenderPasses(ItemStack.EMPTY, false)) {
            for (RenderType type : pass.getRenderTypes(ItemStack.EMPTY, false)) {
                itemRenderer.renderModelLists(pass, ItemStack.EMPTY, packedLight, packedOverlay, poseStack, buffers.getBuffer(type));
            }
        }
        poseStack.popPose();

        if (linker.linkCoord() != null) {
            // Block X and Z are divided by 16, which truncates toward zero, and compared; Y is
            // ignored.
            boolean sameChunk = linker.getBlockPos().getX() / 16 == linker.linkCoord().getX() / 16
                && linker.getBlockPos().getZ() / 16 == linker.linkCoord().getZ() / 16;
            // Start is the target's offset from the linker, and both ends sit at height 0.925, so
            // the beam is always horizontal and the target's Y plays no part. The pose was already
            // popped, so coordinates are block-local.
            Vec3 start = new Vec3(linker.linkCoord().getX() - linker.getBlockPos().getX() + 0.5D, 0.925D, linker.linkCoord().getZ() - linker.getBlockPos().getZ() + 0.5D);
            Vec3 end = new Vec3(0.5D, 0.925D, 0.5D);
            // Game time wraps at 24000 to keep the float small, and partialTick smooths the
            // scrolling. With no level, only partialTick is used.
            float ticks = (linker.getLevel() == null ? 0L : linker.getLevel().getGameTime() % 24000L) + partialTick;
            renderBeam(poseStack, buffers, start, end, sameChunk ? 0xFF0000 : 0xFFFFFF, ticks);
        }
    }

    /**
     * Beams with a squared length under 1e-6, that is shorter than 0.001, are skipped because
     * normalizing a zero vector is undefined.
     */
    static void renderBeam(PoseStack poseStack, MultiBufferSource buffers, Vec3 start, Vec3 end, int color, float ticks) {
        Vec3 delta = end.subtract(start);
        if (delta.lengthSqr() < 1.0E-6D) {
            return;
        }
        Vec3 normal = delta.normalize();
        // The first offset is perpendicular to both the beam and world up. A vertical beam gives a
        // zero cross product, so X is used instead.
        Vec3 crossA = normal.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (crossA.lengthSqr() < 1.0E-6D) {
            crossA = normal.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        // A half-width of 0.05 makes each quad 0.1 wide. crossB is perpendicular to both the beam
        // and crossA, so the cross-section forms a plus.
        crossA = crossA.normalize().scale(0.05D);
        Vec3 crossB = normal.cross(crossA).normalize().scale(0.05D);
        // For example, ticks 10 gives v0 = -2 - floor(-1) = -1. v1 adds the beam length, so the
        // texture tiles once per block along the beam.
        float v0 = -ticks * 0.2F - Mth.floor(-ticks * 0.1F);
        float v1 = v0 + (float) delta.length();
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        RenderType type = LegacyEffectRenderTypes.textured(
            TBClientSetup.NODE_MANIPULATOR_BEAM,
            LegacyEffectRenderTypes.Blend.ADDITIVE,
            LegacyEffectRenderTypes.Depth.TESTED,
            LegacyEffectRenderTypes.Lighting.EMISSIVE
        );
        VertexConsumer consumer = buffers.getBuffer(type);
        plane(consumer, poseStack.last(), start, end, crossA, v0, v1, red, green, blue);
        // Shifting the second quad by 0.333 in V keeps its pattern out of step with the first.
        plane(consumer, poseStack.last(), start, end, crossB, v0 + 0.333F, v1 + 0.333F, red, green, blue);
    }

    /**
     * The corners go start-cross, end-cross, end+cross, start+cross. U runs from 0 on the minus
     * side to 1 on the plus side, and V runs along the beam.
     */
    private static void plane(VertexConsumer consumer, PoseStack.Pose pose, Vec3 start, Vec3 end, Vec3 cross, float v0, float v1, int red, int green, int blue) {
        vertex(consumer, pose, start.subtract(cross), 0.0F, v0, red, green, blue);
        vertex(consumer, pose, end.subtract(cross), 0.0F, v1, red, green, blue);
        vertex(consumer, pose, end.add(cross), 1.0F, v1, red, green, blue);
        vertex(consumer, pose, start.add(cross), 1.0F, v0, red, green, blue);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 point, float u, float v, int red, int green, int blue) {
        // Light 0xF000F0 is full block and sky brightness. With alpha fixed at 255, the brightness
        // comes only from the beam colour.
        consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(AuraLinkerBlockEntity blockEntity) {
        // The beam extends well beyond the block's bounds, so it is drawn even when the block is
        // outside the view.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 128;
    }
}
