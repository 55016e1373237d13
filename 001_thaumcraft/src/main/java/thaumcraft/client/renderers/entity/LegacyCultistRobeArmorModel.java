/*
 * Builds and poses the cultist robe as a shell drawn over the cultist body. It has the same six
 * parts, each half a unit larger on every side, plus a skirt that hangs below the torso. The head
 * follows the look, and the arms and legs swing through the shared walk helper with factors 1.0
 * and 1.4. The pivots match the body's, so the robe's sleeves and legs move with the parts they
 * cover. The skirt is never posed.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Cultist robe worn over the cultist model: a hood and a robe slightly larger than the body.
 */
public final class LegacyCultistRobeArmorModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyCultistRobeArmorModel() {
        super(createBodyLayer());
    }

    /**
     * These names must match those in createBodyLayer, or the lookup fails while posing.
     */
    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        walk(part("right_arm"), part("left_arm"), limbSwing, limbSwingAmount, 1.0F);
        // Only the six humanoid parts are posed. The skirt keeps its rest pose and does not swing
        // with the legs.
        walk(part("left_leg"), part("right_leg"), limbSwing, limbSwingAmount, 1.4F);
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The hood is 9 units on each side, one more than the cultist's 8-unit head, and is
        // shifted half a unit out, so it covers the head with a half-unit gap.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.5F, -8.5F, -4.5F, 9F, 9F, 9F), PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.5F, -0.5F, -2.5F, 9F, 13F, 5F), PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3.5F, -2.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(-5F, 2F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-1.5F, -2.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(5F, 2F, 0F));
        // The legs keep the body's pivots at x ±1.9 and y 12. The boxes are grown to 5 by 13 by 5
        // around those pivots.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.5F, -0.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(-1.9F, 12F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.5F, -0.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(1.9F, 12F, 0F));
        // The skirt spans y 12 to 18 at the body's width and depth. It starts half a unit above
        // the robe body's lower edge at 12.5.
        root.addOrReplaceChild("skirt", CubeListBuilder.create().texOffs(16, 32).addBox(-4.5F, 12F, -2.5F, 9F, 6F, 5F), PartPose.offset(0F, 0F, 0F));
        // The skirt's texture block at v = 32 needs the 64-high texture, unlike the 64 by 32 body.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
