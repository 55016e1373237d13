/*
 * Builds a 12-unit eye cube and six identical spines, all pivoted at the eye's centre (y 12). Each
 * frame the eye turns to the look angles and each spine gets a yRot that grows with age plus its
 * own offset. Each spine also gets a zRot that wobbles slightly over time. Walk inputs are
 * ignored.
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
 * Watcher: a floating eye inside a cage of spines that turn around it.
 */
public final class LegacyWatcherModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyWatcherModel() {
        super(createBodyLayer());
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("eye"), netHeadYaw, headPitch);
        for (int i = 0; i < 6; i++) {
            ModelPart spine = part("spine" + i);
            // The loop bound 6 must match the names spine0 to spine5. The offsets of π/3 spread
            // the six spines 60° apart, and all of them advance by 0.05 rad per tick.
            spine.yRot = ageInTicks * 0.05F + i * Mth.PI / 3.0F;
            // The tilt stays between 0.5 and 0.7 rad, and adding i gives each spine its own wobble
            // phase. One wobble takes about 63 ticks.
            spine.zRot = 0.6F + Mth.sin(ageInTicks * 0.1F + i) * 0.1F;
        }
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("eye", CubeListBuilder.create().texOffs(0, 0).addBox(-6F, -6F, -6F, 12F, 12F, 12F), PartPose.offset(0F, 12F, 0F));
        // Each spine box runs 3 to 9 units above the shared pivot, so its lower half overlaps the
        // eye, which reaches 6 units.
        root.addOrReplaceChild("spine0", CubeListBuilder.create().texOffs(48, 0).addBox(-1F, -9F, -1F, 2F, 6F, 2F), PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("spine1", CubeListBuilder.create().texOffs(48, 0).addBox(-1F, -9F, -1F, 2F, 6F, 2F), PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("spine2", CubeListBuilder.create().texOffs(48, 0).addBox(-1F, -9F, -1F, 2F, 6F, 2F), PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("spine3", CubeListBuilder.create().texOffs(48, 0).addBox(-1F, -9F, -1F, 2F, 6F, 2F), PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("spine4", CubeListBuilder.create().texOffs(48, 0).addBox(-1F, -9F, -1F, 2F, 6F, 2F), PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("spine5", CubeListBuilder.create().texOffs(48, 0).addBox(-1F, -9F, -1F, 2F, 6F, 2F), PartPose.offset(0F, 12F, 0F));
        return LayerDefinition.create(mesh, 64, 32);
    }
}
