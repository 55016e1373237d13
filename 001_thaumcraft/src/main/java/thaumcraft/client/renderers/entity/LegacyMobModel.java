package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Shared base of the legacy mob models: each bakes its own layer definition (as
 * LegacyTaintSwarmModel does) and draws the whole part tree.
 */
abstract class LegacyMobModel<T extends Entity> extends EntityModel<T> {
    protected final ModelPart root;

    protected LegacyMobModel(LayerDefinition layer) {
        this.root = layer.bakeRoot();
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int colour) {
        root.render(poseStack, consumer, packedLight, packedOverlay, colour);
    }

    /** Turns a head part to the look direction, given in degrees. */
    protected static void look(ModelPart head, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
    }

    /** Swings a limb pair in opposite phase with the walk, as vanilla quadrupeds and bipeds do. */
    protected static void walk(ModelPart first, ModelPart second, float limbSwing, float limbSwingAmount, float amplitude) {
        float swing = Mth.cos(limbSwing * 0.6662F) * amplitude * limbSwingAmount;
        first.xRot = swing;
        second.xRot = -swing;
    }
}
