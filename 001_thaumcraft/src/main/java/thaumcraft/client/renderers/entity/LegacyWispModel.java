/*
 * A single 8-unit cube rises and falls and turns about its vertical axis, both driven by age
 * alone. Walk and look inputs are ignored.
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
 * Wisp: a glowing core that bobs in place.
 */
public final class LegacyWispModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyWispModel() {
        super(createBodyLayer());
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        ModelPart core = part("core");
        // y is set absolutely each frame around the layer's rest height of 16, so the bob never
        // drifts. It runs from 14.5 to 17.5 and repeats about every 31 ticks.
        core.y = 16.0F + Mth.sin(ageInTicks * 0.2F) * 1.5F;
        // The angle keeps growing with age. Since it is in radians, the cube makes one full turn
        // about every 63 ticks.
        core.yRot = ageInTicks * 0.1F;
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("core", CubeListBuilder.create().texOffs(0, 0).addBox(-4F, -4F, -4F, 8F, 8F, 8F), PartPose.offset(0F, 16F, 0F));
        // Unlike the other legacy models, this one uses a 32x32 texture.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
