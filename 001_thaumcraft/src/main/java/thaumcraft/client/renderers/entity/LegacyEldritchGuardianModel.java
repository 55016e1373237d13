/*
 * Builds a seven-part biped mesh once in the constructor and poses it each frame. setupAnim turns
 * the head to the look angles, copies that pose onto the eye, and swings the arms and legs with
 * the walk. The base class renders every root child, including the eye, while renderWardenEye
 * draws only the eye part for a separate pass. The eye's rotation is written only by setupAnim, so
 * renderWardenEye shows the head pose from the last setupAnim call; calling it first leaves the
 * eye behind the face.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Eldritch guardian: a tall, thin robed figure with a hidden face; wardens also show a glowing eye.
 */
public final class LegacyEldritchGuardianModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyEldritchGuardianModel() {
        super(createBodyLayer());
    }

    /**
     * Looks the child up by name on every call; a name not added in createBodyLayer makes getChild
     * throw.
     */
    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        // Runs after look so the eye takes the head's fresh rotation; both parts share the pivot
        // (0, -4, 0), so the eye box turns with the face.
        part("eye").copyFrom(part("head"));
        // The arm pair starts with the right arm and the leg pair with the left leg, so the right
        // arm and left leg move together. At limbSwing 0 and limbSwingAmount 1 the arms get 0.6
        // and -0.6 rad and the legs 1.0 and -1.0 rad.
        walk(part("right_arm"), part("left_arm"), limbSwing, limbSwingAmount, 0.6F);
        walk(part("left_leg"), part("right_leg"), limbSwing, limbSwingAmount, 1.0F);
    }

    /** Only the warden's eye, drawn by its glow layer. */
    public void renderWardenEye(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        part("eye").render(poseStack, consumer, packedLight, packedOverlay);
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4F, -8F, -4F, 8F, 8F, 8F), PartPose.offset(0F, -4F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4F, 0F, -2F, 8F, 16F, 4F), PartPose.offset(0F, -4F, 0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-2F, -2F, -2F, 3F, 16F, 3F), PartPose.offset(-5F, -2F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-1F, -2F, -2F, 3F, 16F, 3F), PartPose.offset(5F, -2F, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2F, 0F, -2F, 4F, 16F, 4F), PartPose.offset(-2F, 12F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2F, 0F, -2F, 4F, 16F, 4F), PartPose.offset(2F, 12F, 0F));
        // The 4x2x1 eye box starts at z -4.5, half a unit in front of the head's front face at -4,
        // so it sits just proud of the face.
        root.addOrReplaceChild("eye", CubeListBuilder.create().texOffs(32, 0).addBox(-2F, -5F, -4.5F, 4F, 2F, 1F), PartPose.offset(0F, -4F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
