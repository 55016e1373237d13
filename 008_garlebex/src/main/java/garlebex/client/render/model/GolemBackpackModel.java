package garlebex.client.render.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The wireless backpack a golem wears: a pack body and an ender pearl spinning on top of it. The
 * pearl is drawn on its own so the layer can put it into a translucent buffer.
 */
public class GolemBackpackModel {
    /** Pearl colour when the golem is out of its network's range: dimmed and half transparent. */
    private static final int OUT_OF_RANGE_COLOR = 0x80808080;

    private final ModelPart body;
    private final ModelPart pearl;

    public GolemBackpackModel(ModelPart root) {
        this.body = root.getChild("body");
        this.pearl = root.getChild("pearl");
    }

    /** A 10x12x6 pack with straps and a 4x4x4 pearl above it, in a 64x32 texture. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5.0F, 0.0F, 0.0F, 10.0F, 12.0F, 6.0F), PartPose.ZERO);
        root.addOrReplaceChild("pearl", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F), PartPose.offset(0.0F, -3.0F, 3.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }

    /** Draws the pack body; the pearl rotation is not used by the body. */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            float pearlRotation) {
        body.render(poseStack, consumer, packedLight, packedOverlay);
    }

    /** Draws the pearl turned by pearlRotation degrees about the vertical axis, dimmed out of range. */
    public void renderPearl(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            float pearlRotation, boolean inRange) {
        pearl.yRot = (float) Math.toRadians(pearlRotation % 360.0F);
        pearl.render(poseStack, consumer, packedLight, packedOverlay, inRange ? -1 : OUT_OF_RANGE_COLOR);
    }
}
