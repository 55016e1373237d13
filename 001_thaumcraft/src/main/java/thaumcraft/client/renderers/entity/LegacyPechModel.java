/*
 * Builds a seven-part pech mesh whose backpack part is never posed, so it stays fixed behind the
 * body. Each frame the head follows the look angles and the arm and leg pairs swing with the walk.
 * The arm pair starts with the right arm and the leg pair with the left leg, so the right arm
 * moves with the left leg, as in a normal gait.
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
 * Pech: a small hunched gatherer with a big head, a backpack and stubby legs.
 */
public final class LegacyPechModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyPechModel() {
        super(createBodyLayer());
    }

    /**
     * Looks the child up by name on every call; the names must match the ones in createBodyLayer.
     */
    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        walk(part("right_arm"), part("left_arm"), limbSwing, limbSwingAmount, 1.0F);
        // Legs swing harder than arms. At limbSwing 0 and limbSwingAmount 1 the arms get ±1.0 rad
        // and the legs ±1.4 rad.
        walk(part("left_leg"), part("right_leg"), limbSwing, limbSwingAmount, 1.4F);
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head pivot sits 2 units forward of the body's (z -2), which pushes the big head out
        // over the chest.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4F, -8F, -4F, 8F, 8F, 8F), PartPose.offset(0F, 8F, -2F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16).addBox(-4F, 0F, -3F, 8F, 8F, 6F), PartPose.offset(0F, 8F, 0F));
        // The pack pivot at z 3 is the body box's back face (the body spans z -3 to 3), so the
        // 4-deep pack hangs from z 3 to 7.
        root.addOrReplaceChild("pack", CubeListBuilder.create().texOffs(28, 16).addBox(-4F, 0F, 0F, 8F, 8F, 4F), PartPose.offset(0F, 8F, 3F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 0).addBox(-2F, 0F, -2F, 3F, 8F, 3F), PartPose.offset(-5F, 9F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 0).addBox(-1F, 0F, -2F, 3F, 8F, 3F), PartPose.offset(5F, 9F, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 32).addBox(-2F, 0F, -2F, 4F, 8F, 4F), PartPose.offset(-2F, 16F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 32).addBox(-2F, 0F, -2F, 4F, 8F, 4F), PartPose.offset(2F, 16F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
