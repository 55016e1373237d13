/*
 * Tainted sheep model that can build either of two meshes with the same part names and pivots. The
 * plain one is the body; the fur one has every cube inflated, by 1.75 for the head and body and
 * 0.75 for the legs. Because both meshes share part names and pivots, the same setupAnim poses
 * either one: the head follows the look angles and the legs swing in diagonal pairs.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Tainted sheep: a quadruped body; the fur variant is the same shape grown outward, drawn over
 * the body by the fur layer while the sheep is not sheared.
 */
public final class LegacyTaintSheepModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyTaintSheepModel() {
        // The no-argument form builds the plain, unfurred body.
        this(false);
    }

    public LegacyTaintSheepModel(boolean fur) {
        // The deformation is chosen inside the super call, so the base class bakes the grown mesh
        // straight away.
        super(createBodyLayer(fur ? new CubeDeformation(1.75F) : CubeDeformation.NONE));
    }

    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        // The right front and left hind legs get +swing and the other two -swing, a diagonal trot.
        // At limbSwing 0 and limbSwingAmount 1 that is ±1.4 rad.
        walk(part("right_front_leg"), part("left_front_leg"), limbSwing, limbSwingAmount, 1.4F);
        walk(part("left_hind_leg"), part("right_hind_leg"), limbSwing, limbSwingAmount, 1.4F);
    }

    private static LayerDefinition createBodyLayer(CubeDeformation grow) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -4.0F, -6.0F, 6.0F, 6.0F, 8.0F, grow),
                PartPose.offset(0.0F, 6.0F, -8.0F));
        // The body box is modelled standing (16 tall) and turned π/2 about X, so it lies along the
        // sheep's length.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(28, 8).addBox(-4.0F, -8.0F, -7.0F, 8.0F, 16.0F, 6.0F, grow),
                PartPose.offsetAndRotation(0.0F, 5.0F, 2.0F, ((float) Math.PI / 2F), 0.0F, 0.0F));
        // The check compares by identity with NONE; for fur, extend(-1) turns 1.75 into 0.75, so
        // furred legs grow less. The four legs share this one builder.
        CubeListBuilder leg = CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                grow == CubeDeformation.NONE ? grow : grow.extend(-1.0F));
        root.addOrReplaceChild("right_hind_leg", leg, PartPose.offset(-3.0F, 12.0F, 7.0F));
        root.addOrReplaceChild("left_hind_leg", leg, PartPose.offset(3.0F, 12.0F, 7.0F));
        root.addOrReplaceChild("right_front_leg", leg, PartPose.offset(-3.0F, 12.0F, -5.0F));
        root.addOrReplaceChild("left_front_leg", leg, PartPose.offset(3.0F, 12.0F, -5.0F));
        // Both variants use the same 64x32 texture layout.
        return LayerDefinition.create(mesh, 64, 32);
    }
}
