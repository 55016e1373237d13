/*
 * Builds a pod cube with four small bud cubes around it at mid height, at the four sides. Each
 * frame the pod is scaled evenly by a pulse that depends only on age. Each bud turns about its own
 * vertical axis at the same rate but with its own phase. Walk and look inputs are ignored.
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
 * Taint spore swarmer: a larger spore pod ringed by small buds that it releases as swarms.
 */
public final class LegacyTaintSporeSwarmerModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyTaintSporeSwarmerModel() {
        super(createBodyLayer());
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // The scale runs from 0.92 to 1.08, faster and deeper than the single spore. One pulse
        // takes 2π/0.15, about 42 ticks.
        float pulse = 1.0F + Mth.sin(ageInTicks * 0.15F) * 0.08F;
        ModelPart pod = part("pod");
        pod.xScale = pulse;
        pod.yScale = pulse;
        pod.zScale = pulse;
        for (int i = 0; i < 4; i++) {
            // The loop bound 4 must match the names bud0 to bud3. Each bud turns 0.05 rad per
            // tick, a full turn in about 126 ticks, and is offset by i radians so the buds never
            // line up.
            part("bud" + i).yRot = ageInTicks * 0.05F + i;
        }
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pod spans y 8 to 24 above its ground pivot. The buds sit at radius 9, one unit
        // outside the pod's half-width of 8, at y 12 halfway up, and each turns about its own
        // centre.
        root.addOrReplaceChild("pod", CubeListBuilder.create().texOffs(0, 0).addBox(-8F, -16F, -8F, 16F, 16F, 16F), PartPose.offset(0F, 24F, 0F));
        root.addOrReplaceChild("bud0", CubeListBuilder.create().texOffs(48, 0).addBox(-2F, -2F, -2F, 4F, 4F, 4F), PartPose.offset(9F, 12F, 0F));
        root.addOrReplaceChild("bud1", CubeListBuilder.create().texOffs(48, 0).addBox(-2F, -2F, -2F, 4F, 4F, 4F), PartPose.offset(0F, 12F, 9F));
        root.addOrReplaceChild("bud2", CubeListBuilder.create().texOffs(48, 0).addBox(-2F, -2F, -2F, 4F, 4F, 4F), PartPose.offset(-9F, 12F, 0F));
        root.addOrReplaceChild("bud3", CubeListBuilder.create().texOffs(48, 0).addBox(-2F, -2F, -2F, 4F, 4F, 4F), PartPose.offset(0F, 12F, -9F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}
