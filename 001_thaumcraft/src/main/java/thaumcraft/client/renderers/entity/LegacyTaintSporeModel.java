/*
 * A single 12-unit cube pod, resting on the ground, is scaled evenly on all three axes each frame
 * as a function of age alone. Walk and look inputs are ignored.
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
 * Taint spore: a round pod on the ground that slowly swells and relaxes.
 */
public final class LegacyTaintSporeModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyTaintSporeModel() {
        super(createBodyLayer());
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // The scale runs from 0.95 to 1.05. One full pulse takes 2π/0.1, about 63 ticks.
        float pulse = 1.0F + Mth.sin(ageInTicks * 0.1F) * 0.05F;
        ModelPart pod = part("pod");
        pod.xScale = pulse;
        pod.yScale = pulse;
        pod.zScale = pulse;
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pivot is at ground level (y 24) and the box rises 12 above it; part scaling is
        // applied about the pivot, so the pod swells up from its base.
        root.addOrReplaceChild("pod", CubeListBuilder.create().texOffs(0, 0).addBox(-6F, -12F, -6F, 12F, 12F, 12F), PartPose.offset(0F, 24F, 0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}
