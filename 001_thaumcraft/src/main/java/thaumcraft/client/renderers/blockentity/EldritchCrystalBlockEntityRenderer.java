/*
 * Draws five copies of the shared crystal part around the block's centre, each with its own yaw,
 * tilt and size. These come from a random source seeded with the block position, so a given block
 * always gets the same arrangement and it does not shift between frames. Each copy pushes and pops
 * its own pose.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import thaumcraft.client.renderers.CrystalClusterRenderHelper;
import thaumcraft.common.blockentities.EldritchCrystalBlockEntity;

/**
 * Draws an eldritch crystal growth: the cluster helper's crystal shape, several times at sizes and
 * angles fixed by the block position, in a dark translucent violet.
 */
public final class EldritchCrystalBlockEntityRenderer implements BlockEntityRenderer<EldritchCrystalBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/crystal.png");
    /**
     * How many crystals each block draws; changing it also changes which random draws the later
     * crystals get.
     */
    private static final int CRYSTALS = 5;
    /**
     * Passed as the ARGB colour to ModelPart.render: fully opaque, dark violet.
     */
    private static final int COLOR = 0xFF302040;

    private final ModelPart crystal = CrystalClusterRenderHelper.createCrystalPart();

    public EldritchCrystalBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(EldritchCrystalBlockEntity growth, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        // Recreated each frame from the packed position, so the draws below repeat exactly; their
        // order (yaw, tilt, size) fixes the layout.
        RandomSource random = RandomSource.create(growth.getBlockPos().asLong());
        for (int i = 0; i < CRYSTALS; i++) {
            poseStack.pushPose();
            poseStack.translate(0.5F, 0.0F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            // Tilts each crystal up to 30 degrees either way about Z.
            poseStack.mulPose(Axis.ZP.rotationDegrees((random.nextFloat() - 0.5F) * 60.0F));
            // Width 0.15 to 0.3, and height twice that, so 0.3 to 0.6.
            float size = 0.15F + random.nextFloat() * 0.15F;
            poseStack.scale(size, size * 2.0F, size);
            crystal.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), packedLight, packedOverlay, COLOR);
            poseStack.popPose();
        }
    }
}
