/*
 * Builds a four-part bat mesh, with both ear boxes baked into the head part, and animates it from
 * time rather than from walking. The head follows the look angles, and the two wings rotate about
 * the vertical axis in mirrored directions. setupAnim reads nothing from the entity, so the type
 * parameter accepts any Entity.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Fire bat: head with ears, a small body and two wings that beat quickly. Generic so the fire
 * bat renderer and the legacy mob renderer can both use it.
 */
public final class LegacyFireBatModel<T extends Entity> extends LegacyMobModel<T> {
    public LegacyFireBatModel() {
        super(createBodyLayer());
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        // Beats between -π/4 and π/4 (about ±45°); one full beat takes 2π/1.3, about 4.8 ticks.
        float beat = Mth.cos(ageInTicks * 1.3F) * Mth.PI * 0.25F;
        part("right_wing").yRot = beat;
        // Negating the angle for the left wing mirrors the right one, so both wings open and close
        // together.
        part("left_wing").yRot = -beat;
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F)
                .texOffs(24, 0).addBox(-4.0F, -6.0F, -2.0F, 3.0F, 4.0F, 1.0F)
                .texOffs(24, 0).addBox(1.0F, -6.0F, -2.0F, 3.0F, 4.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16).addBox(-3.0F, 4.0F, -3.0F, 6.0F, 12.0F, 6.0F), PartPose.ZERO);
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(42, 0).addBox(-12.0F, 1.0F, 1.5F, 10.0F, 16.0F, 1.0F),
                PartPose.ZERO);
        // mirror() flips the texture so the left wing reuses the right wing's region at (42, 0)
        // the other way round.
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(42, 0).mirror().addBox(2.0F, 1.0F, 1.5F, 10.0F, 16.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
