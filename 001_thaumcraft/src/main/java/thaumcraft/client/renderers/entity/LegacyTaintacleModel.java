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
 * Taintacle: a tentacle of stacked segments rising from the ground, each a little thinner than
 * the one below and each a child of it, so a small sway per segment adds up to a curl. The
 * segment count sets the size (small, normal, giant).
 */
public final class LegacyTaintacleModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    private final ModelPart[] segments;

    public LegacyTaintacleModel(int segmentCount) {
        super(createBodyLayer(segmentCount));
        this.segments = new ModelPart[segmentCount];
        ModelPart part = root;
        for (int i = 0; i < segmentCount; i++) {
            part = part.getChild("segment" + i);
            segments[i] = part;
        }
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        for (int i = 0; i < segments.length; i++) {
            // The sway runs up the tentacle one segment later each time, so it travels as a wave.
            segments[i].xRot = Mth.sin(ageInTicks * 0.1F - i * 0.5F) * 0.15F;
            segments[i].zRot = Mth.cos(ageInTicks * 0.08F - i * 0.5F) * 0.15F;
        }
    }

    private static LayerDefinition createBodyLayer(int segmentCount) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.getRoot();
        float y = 24.0F;
        for (int i = 0; i < segmentCount; i++) {
            // Widths taper from 8 down to no less than 2; each segment sits on top of the last.
            float width = Math.max(2.0F, 8.0F - i * 6.0F / segmentCount);
            part = part.addOrReplaceChild("segment" + i,
                    CubeListBuilder.create().texOffs(0, 0).addBox(-width / 2.0F, -4.0F, -width / 2.0F, width, 4.0F, width),
                    PartPose.offset(0.0F, y, 0.0F));
            y = -4.0F;
        }
        return LayerDefinition.create(mesh, 64, 64);
    }
}
