/*
 * Poses the humanoid limbs from the entity's combat state, on top of the vanilla humanoid
 * animation. State 1 gives a fixed raised right-arm pose. Without a summoned blade the arms just
 * hang slightly forward. With a blade the model takes a swaying guard pose, which states 3 and 4
 * partly override.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import thaumcraft.common.entities.CrimsonHierophantEntity;

public class CrimsonHierophantModel extends HumanoidModel<CrimsonHierophantEntity> {
    /**
     * Multiplier that converts degrees to radians for the angle literals below.
     */
    private static final float DEG = ((float)Math.PI / 180F);

    public CrimsonHierophantModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(CrimsonHierophantEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs first so the assignments below win; any angle not set below keeps the vanilla value
        // for this frame.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        int state = entity.getCombatState();
        if (state == 1) {
            // Keeps the head pitch from vanilla but adds an 8-degree upward tilt.
            head.xRot = -8.0F * DEG + headPitch * DEG;
            rightArm.xRot = -138.0F * DEG;
            rightArm.yRot = -22.0F * DEG;
            rightArm.zRot = -10.0F * DEG;
            leftArm.xRot = 28.0F * DEG;
            leftArm.yRot = 16.0F * DEG;
            leftArm.zRot = 8.0F * DEG;
            body.yRot = -6.0F * DEG;
            return;
        }
        // State 1 is tested before this, so its pose applies whether or not a blade is summoned.
        if (!entity.hasSummonedBlade()) {
            rightArm.xRot = 18.0F * DEG;
            rightArm.zRot = -8.0F * DEG;
            leftArm.xRot = 18.0F * DEG;
            leftArm.zRot = 8.0F * DEG;
            return;
        }

        // Sway is ±2 degrees with a period of about 2π / 0.11 ≈ 57 ticks, and the left arm
        // counter-sways at half that amount.
        float bladeSway = (float)Math.sin(ageInTicks * 0.11F) * 2.0F * DEG;
        rightArm.xRot = -64.0F * DEG + bladeSway;
        rightArm.yRot = -8.0F * DEG;
        rightArm.zRot = -6.0F * DEG;
        leftArm.xRot = 14.0F * DEG - bladeSway * 0.5F;
        leftArm.yRot = 8.0F * DEG;
        leftArm.zRot = 7.0F * DEG;
        body.xRot = -3.0F * DEG;

        // These states replace only some guard angles: leftArm.zRot stays 7 degrees in both, and
        // body.xRot stays -3 degrees in state 3.
        if (state == 3) {
            rightArm.xRot = -102.0F * DEG;
            rightArm.yRot = 34.0F * DEG;
            rightArm.zRot = 14.0F * DEG;
            leftArm.xRot = 26.0F * DEG;
            leftArm.yRot = -10.0F * DEG;
            body.yRot = -18.0F * DEG;
        } else if (state == 4) {
            rightArm.xRot = -92.0F * DEG;
            rightArm.yRot = -28.0F * DEG;
            rightArm.zRot = -3.0F * DEG;
            leftArm.xRot = 35.0F * DEG;
            leftArm.yRot = 18.0F * DEG;
            body.xRot = -12.0F * DEG;
            // Subtracts from the vanilla head pitch rather than replacing it.
            head.xRot -= 8.0F * DEG;
        }
    }
}
