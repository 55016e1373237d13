/*
 * Builds and poses the eldritch crab: a 16 by 8 by 16 shell, two front claws and six legs. Posing
 * uses only the walk values and the entity's age, so the crab never turns to look. Each leg tilts
 * outward about Z and swings with the walk, and the claws sway gently in opposite directions over
 * time. The leg names leg0 to leg5 are built here and looked up by index in the posing loop, so
 * both must change together.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Eldritch crab: a flat shell on six legs with two claws in front.
 */
public final class LegacyEldritchCrabModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyEldritchCrabModel() {
        super(createBodyLayer());
    }

    /**
     * Names not present in createBodyLayer fail only when setupAnim runs.
     */
    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Even-indexed legs sit at x -9 and odd ones at x +9, so the sign mirrors the tilt across
        // the two sides. Each leg rests at 0.3 rad, and the walk adds up to 0.4 × limbSwingAmount,
        // with the leg's index as a phase offset. At limbSwing 0 with amount 1, leg0 gets 0.3 +
        // 0.4 = 0.7 and leg1 gets -(0.3 + cos(1) × 0.4) ≈ -0.516. Standing still, every leg sits
        // at ±0.3.
        for (int i = 0; i < 6; i++) {
            // Legs on each side step in turn; opposite sides are half a stride apart.
            part("leg" + i).zRot = (i % 2 == 0 ? 1.0F : -1.0F) * (0.3F + Mth.cos(limbSwing * 1.3F + i) * 0.4F * limbSwingAmount);
        }
        // The claws use opposite signs, so they swing apart and together. The amplitude is 0.1 rad
        // and one cycle takes about 63 ticks (2π / 0.1).
        part("right_claw").yRot = Mth.sin(ageInTicks * 0.1F) * 0.1F;
        part("left_claw").yRot = -Mth.sin(ageInTicks * 0.1F) * 0.1F;
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The shell's pivot is at y 16, and its box spans y 12 to 20 around it.
        root.addOrReplaceChild("shell", CubeListBuilder.create().texOffs(0, 0).addBox(-8F, -4F, -8F, 16F, 8F, 16F), PartPose.offset(0F, 16F, 0F));
        // The claws pivot at z -8, the shell's front edge. Their boxes run 6 units forward from
        // there, which puts them ahead of the shell.
        root.addOrReplaceChild("right_claw", CubeListBuilder.create().texOffs(0, 24).addBox(-3F, -2F, -6F, 6F, 4F, 6F), PartPose.offset(-6F, 18F, -8F));
        root.addOrReplaceChild("left_claw", CubeListBuilder.create().texOffs(0, 24).addBox(-3F, -2F, -6F, 6F, 4F, 6F), PartPose.offset(6F, 18F, -8F));
        // The legs run in pairs from front to back at z -5, 0 and 5. Each hangs 8 units down from
        // its pivot at y 18.
        root.addOrReplaceChild("leg0", CubeListBuilder.create().texOffs(32, 24).addBox(-1F, 0F, -1F, 2F, 8F, 2F), PartPose.offset(-9F, 18F, -5F));
        root.addOrReplaceChild("leg1", CubeListBuilder.create().texOffs(32, 24).addBox(-1F, 0F, -1F, 2F, 8F, 2F), PartPose.offset(9F, 18F, -5F));
        root.addOrReplaceChild("leg2", CubeListBuilder.create().texOffs(32, 24).addBox(-1F, 0F, -1F, 2F, 8F, 2F), PartPose.offset(-9F, 18F, 0F));
        root.addOrReplaceChild("leg3", CubeListBuilder.create().texOffs(32, 24).addBox(-1F, 0F, -1F, 2F, 8F, 2F), PartPose.offset(9F, 18F, 0F));
        root.addOrReplaceChild("leg4", CubeListBuilder.create().texOffs(32, 24).addBox(-1F, 0F, -1F, 2F, 8F, 2F), PartPose.offset(-9F, 18F, 5F));
        root.addOrReplaceChild("leg5", CubeListBuilder.create().texOffs(32, 24).addBox(-1F, 0F, -1F, 2F, 8F, 2F), PartPose.offset(9F, 18F, 5F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
