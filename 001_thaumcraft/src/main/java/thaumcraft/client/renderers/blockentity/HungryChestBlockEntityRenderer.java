/*
 * Builds the chest geometry as a layer definition that must be registered under LAYER before the
 * renderer is made, because the constructor bakes it through the context. The three named parts
 * are fetched once and kept. Each frame the chest is turned about the block centre to its
 * horizontal facing and all three parts are drawn with one cutout consumer. No part pose is
 * changed anywhere here, so the lid is always drawn closed.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import thaumcraft.common.blockentities.HungryChestBlockEntity;

/**
 * Draws the hungry chest from its own baked layer: a chest bottom, a lid with a latch, turned to
 * the block's facing. The layer is registered under LAYER (see TCClientSetup).
 */
public final class HungryChestBlockEntityRenderer implements BlockEntityRenderer<HungryChestBlockEntity> {
    /**
     * The key the layer must be registered under for the constructor's bakeLayer call to find it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "hungry_chest"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/chesthungry.png");

    private final ModelPart bottom;
    private final ModelPart lid;
    private final ModelPart lock;

    public HungryChestBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // The child names must match those added in createLegacyLayer, since getChild fails for a
        // missing name.
        ModelPart root = context.bakeLayer(LAYER);
        this.bottom = root.getChild("bottom");
        this.lid = root.getChild("lid");
        this.lock = root.getChild("lock");
    }

    /** The chest shape in the 64x64 chest texture layout: 14x10x14 bottom, 14x5x14 lid, 2x4x1 latch. */
    public static LayerDefinition createLegacyLayer() {
        // Coordinates are in pixels, a sixteenth of a block each, so 1 to 15 spans the block with
        // a one pixel margin.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("bottom", CubeListBuilder.create().texOffs(0, 19).addBox(1.0F, 0.0F, 1.0F, 14.0F, 10.0F, 14.0F),
                PartPose.ZERO);
        // With its offset the lid spans y 9 to 14 and z 1 to 15, overlapping the bottom, which
        // reaches y 10, by one pixel.
        root.addOrReplaceChild("lid", CubeListBuilder.create().texOffs(0, 0).addBox(1.0F, 0.0F, 0.0F, 14.0F, 5.0F, 14.0F),
                PartPose.offset(0.0F, 9.0F, 1.0F));
        // With its offset the latch spans y 7 to 11 at x 7 to 9, on the +Z face at z 15 to 16.
        root.addOrReplaceChild("lock", CubeListBuilder.create().texOffs(0, 0).addBox(7.0F, -1.0F, 15.0F, 2.0F, 4.0F, 1.0F),
                PartPose.offset(0.0F, 8.0F, 0.0F));
        // Returned unbaked; baking happens in the constructor through the registered layer.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void render(HungryChestBlockEntity chest, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        // A state without the property falls back to SOUTH, the direction that needs no turn.
        Direction facing = chest.getBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? chest.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING)
                : Direction.SOUTH;
        poseStack.pushPose();
        // Moving to the centre, rotating, then moving back turns the chest about the block centre
        // rather than its corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // SOUTH gives 0 degrees, leaving the latch on +Z; WEST turns -90, NORTH -180, EAST -270.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        // One consumer is shared by all three parts, as they use the same texture.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutout(TEXTURE));
        bottom.render(poseStack, consumer, packedLight, packedOverlay);
        lid.render(poseStack, consumer, packedLight, packedOverlay);
        lock.render(poseStack, consumer, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
