/*
 * Draws an ethereal bloom that grows with its growth counter: a cross-shaped stalk and two leaf
 * whorls made of textured quads, plus a glowing core cube once the plant is nearly grown. render
 * turns the counter plus the partial tick into four scale factors. It passes each whorl a height
 * and width to renderWhorl, which emits four rotated double-sided quads, and then renders the
 * baked core model at height scale1.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.blockentities.EtherealBloomBlockEntity;

public final class EtherealBloomBlockEntityRenderer implements BlockEntityRenderer<EtherealBloomBlockEntity> {
    private static final ResourceLocation LEAVES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/block/purifier_leaves.png");
    private static final ResourceLocation STALK = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/block/purifier_stalk.png");
    private static final ResourceLocation CORE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/crystalcapacitor.png");

    private final ModelPart core;

    public EtherealBloomBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.core = createCore();
    }

    @Override
    public void render(EtherealBloomBlockEntity bloom, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Example at growth 80: scale1 is 0.8, scale2 is 1.0 (reached at 50), scale3 is 1.0
        // (reached at 66) and scale4 is (80-66)/33*0.7, about 0.297. At growth 0 the stalk is
        // already 1/6 wide, but scale1 is 0, so it is skipped.
        float growth = bloom.growthCounter() + partialTick;
        float scale1 = Math.min(growth, 100.0F) / 100.0F;
        // Stalk width runs from about 0.167 at growth 0 to 1.0 at growth 50.
        float scale2 = Math.min(growth, 50.0F) / 60.0F + 0.1666666F;
        float scale3 = Mth.clamp(growth - 33.0F, 0.0F, 33.0F) / 33.0F;
        float scale4 = Mth.clamp(growth - 66.0F, 0.0F, 33.0F) / 33.0F * 0.7F;

        // The stalk whorl is centred at half a block and the lower leaves at a quarter; the upper
        // leaves sit at 0.6, turned 45 degrees, at 0.7 of the shared height.
        renderWhorl(poseStack, buffer, STALK, 1.0F / 2.0F, scale2, scale1, 0.0F, packedLight);
        renderWhorl(poseStack, buffer, LEAVES, 1.0F / 4.0F, scale3, scale1, 0.0F, packedLight);
        renderWhorl(poseStack, buffer, LEAVES, 0.6F, scale4, scale1 * 0.7F, 45.0F, packedLight);
        // The core appears only after growth passes 66, when scale4 becomes positive. Its 16-unit
        // box is one block across, so at the full scale4 of 0.7 it is 0.175 blocks wide and about
        // 0.233 tall, and it is lit full bright whatever packedLight is.
        if (scale4 > 0.001F) {
            poseStack.pushPose();
            poseStack.translate(0.5F, scale1, 0.5F);
            poseStack.scale(scale4 / 4.0F, scale4 / 3.0F, scale4 / 4.0F);
            core.render(poseStack, buffer.getBuffer(RenderType.entityTranslucentEmissive(CORE)),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    private static void renderWhorl(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture,
                                    float y, float width, float height, float offset, int light) {
        // Near-zero sizes skip the whorl entirely, without fetching a buffer for it.
        if (width <= 0.001F || height <= 0.001F) {
            return;
        }
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(texture));
        // Four copies 90 degrees apart around the vertical axis through the block centre; scaling
        // after the rotation stretches each unit square to width by height in its own plane.
        for (int index = 0; index < 4; ++index) {
            poseStack.pushPose();
            poseStack.translate(0.5F, y, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(offset + 90.0F * index));
            poseStack.scale(width, height, width);
            emitDoubleSidedQuad(poseStack.last(), consumer, light);
            poseStack.popPose();
        }
    }

    private static void emitDoubleSidedQuad(PoseStack.Pose pose, VertexConsumer consumer, int light) {
        // The front face has normal +Z. The back repeats the corners in reverse order with normal
        // -Z, so each side has its own winding and a normal pointing out of it.
        vertex(pose, consumer, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F, light, 1.0F);
        vertex(pose, consumer, 0.5F, -0.5F, 0.0F, 1.0F, 1.0F, light, 1.0F);
        vertex(pose, consumer, 0.5F, 0.5F, 0.0F, 1.0F, 0.0F, light, 1.0F);
        vertex(pose, consumer, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F, light, 1.0F);
        vertex(pose, consumer, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F, light, -1.0F);
        vertex(pose, consumer, 0.5F, 0.5F, 0.0F, 1.0F, 0.0F, light, -1.0F);
        vertex(pose, consumer, 0.5F, -0.5F, 0.0F, 1.0F, 1.0F, light, -1.0F);
        vertex(pose, consumer, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F, light, -1.0F);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z,
                               float u, float v, int light, float normalZ) {
        // Untinted opaque white, with the normal along local Z transformed by the pose.
        consumer.addVertex(pose, x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 0.0F, normalZ);
    }

    /**
     * A 16-unit cube centred on the origin, so it is one block across before the render scale is
     * applied, textured from a 128x64 sheet.
     */
    private static ModelPart createCore() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("core", CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 64).bakeRoot().getChild("core");
    }
}
