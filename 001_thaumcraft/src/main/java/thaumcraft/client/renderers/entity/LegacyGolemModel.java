/*
 * Golem model that caches its five moving parts in fields when it is built; the body never moves.
 * Each frame the head rotation is taken whole from GolemRenderState.headPose, which is given the
 * core, the inactive flag, bootup and the look angles. The legs always swing with the walk. The
 * arms are fixed forward while an item, a fluid or essentia is carried, and otherwise swing
 * opposite each other.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import thaumcraft.common.entities.golem.GolemRenderState;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * The golem: a squat body, a head posed by GolemRenderState (resting while inactive or without a
 * core, pitched during bootup, else following the look), long arms held forward while carrying
 * something and swinging with the walk otherwise, and short legs.
 */
public final class LegacyGolemModel extends LegacyMobModel<ThaumcraftGolemEntity> {
    /**
     * These initializers can read root because Java runs field initializers after the super(...)
     * call that bakes it.
     */
    private final ModelPart head = root.getChild("head");
    private final ModelPart rightArm = root.getChild("right_arm");
    private final ModelPart leftArm = root.getChild("left_arm");
    private final ModelPart rightLeg = root.getChild("right_leg");
    private final ModelPart leftLeg = root.getChild("left_leg");

    public LegacyGolemModel() {
        super(createBodyLayer());
    }

    @Override
    public void setupAnim(ThaumcraftGolemEntity golem, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // The model only copies xRot and yRot from this pose, so changes to head behaviour belong
        // in GolemRenderState.
        GolemRenderState.HeadPose pose = GolemRenderState.headPose(golem.getCore(), golem.isInactive(), golem.bootup, netHeadYaw,
                headPitch);
        head.xRot = pose.xRot();
        head.yRot = pose.yRot();
        // Legs swing with amplitude 1.4 against the arms' 1.0; at limbSwingAmount 1 and limbSwing
        // 0 that is ±1.4 rad.
        walk(leftLeg, rightLeg, limbSwing, limbSwingAmount, 1.4F);
        // Any one of the three loads is enough; only an essentia amount above zero counts.
        if (!golem.carried().isEmpty() || !golem.fluidCarried().isEmpty() || golem.essentiaAmount() > 0) {
            // Both arms reach forward to hold the load.
            rightArm.xRot = -Mth.HALF_PI * 0.8F;
            leftArm.xRot = -Mth.HALF_PI * 0.8F;
        } else {
            walk(rightArm, leftArm, limbSwing, limbSwingAmount, 1.0F);
        }
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -7.0F, -3.5F, 7.0F, 7.0F, 7.0F),
                PartPose.offset(0.0F, 8.0F, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 14).addBox(-5.0F, 0.0F, -3.0F, 10.0F, 10.0F, 6.0F),
                PartPose.offset(0.0F, 8.0F, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(32, 0).addBox(-3.0F, -1.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                PartPose.offset(-5.0F, 9.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 0).mirror().addBox(0.0F, -1.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                PartPose.offset(5.0F, 9.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(44, 0).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(-2.5F, 18.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(44, 0).mirror().addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(2.5F, 18.0F, 0.0F));
        // This texture is 64x32, half the height of most of the other legacy mob models.
        return LayerDefinition.create(mesh, 64, 32);
    }
}
