/*
 * Builds a chest on four legs: a base, a lid and a lock that share one hinge pivot, and four legs.
 * setupAnim drives everything from the walk inputs, giving the lid and lock the same angle so the
 * lock stays on the lid. With limbSwingAmount 0 the trunk stays shut and its legs straight.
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
 * Traveling trunk: a chest on short legs whose lid flaps open as it walks.
 */
public final class LegacyTravelingTrunkModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyTravelingTrunkModel() {
        super(createBodyLayer());
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // abs keeps the opening at zero or more, so the lid only lifts and never swings into the
        // base. It peaks at 0.5 rad when limbSwingAmount is 1 and opens twice in each gait cycle.
        float open = Math.abs(Mth.sin(limbSwing * 0.6662F)) * 0.5F * limbSwingAmount;
        // A negative xRot about the back-edge hinge lifts the lid's front edge.
        part("lid").xRot = -open;
        part("lock").xRot = -open;
        for (int i = 0; i < 4; i++) {
            // Odd legs get a phase of π. Legs 0 and 2 (x -5) swing one way and legs 1 and 3 (x 5)
            // the other: at limbSwing 0 and limbSwingAmount 1 that is 1 and -1 rad.
            part("leg" + i).xRot = Mth.cos(limbSwing * 0.6662F + (i % 2) * Mth.PI) * limbSwingAmount;
        }
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("base", CubeListBuilder.create().texOffs(0, 19).addBox(-7F, 0F, -7F, 14F, 10F, 14F), PartPose.offset(0F, 14F, 0F));
        // The pivot is at the base's back edge (z 7) and the 14-deep box extends forward from it,
        // so the lid hinges at the back.
        root.addOrReplaceChild("lid", CubeListBuilder.create().texOffs(0, 0).addBox(-7F, -5F, -14F, 14F, 5F, 14F), PartPose.offset(0F, 14F, 7F));
        root.addOrReplaceChild("lock", CubeListBuilder.create().texOffs(0, 0).addBox(-1F, -2F, -15F, 2F, 4F, 1F), PartPose.offset(0F, 14F, 7F));
        root.addOrReplaceChild("leg0", CubeListBuilder.create().texOffs(56, 0).addBox(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.offset(-5F, 22F, -5F));
        root.addOrReplaceChild("leg1", CubeListBuilder.create().texOffs(56, 0).addBox(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.offset(5F, 22F, -5F));
        root.addOrReplaceChild("leg2", CubeListBuilder.create().texOffs(56, 0).addBox(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.offset(-5F, 22F, 5F));
        root.addOrReplaceChild("leg3", CubeListBuilder.create().texOffs(56, 0).addBox(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.offset(5F, 22F, 5F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
