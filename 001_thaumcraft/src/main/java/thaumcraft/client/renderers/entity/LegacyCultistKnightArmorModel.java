/*
 * Builds and poses the cultist knight's plate as its own model. It is a humanoid mesh half a unit
 * larger on each side than the plain cultist, plus two pauldron boxes. On each frame the head
 * follows the look, and the arms and legs swing through the shared walk helper. The pauldrons then
 * copy the arms' poses so they move with the shoulders. The part names set in createBodyLayer are
 * the keys setupAnim looks up, so both places must change together.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Cultist knight plate worn over the cultist model: helm, breastplate, pauldrons and greaves.
 */
public final class LegacyCultistKnightArmorModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    public LegacyCultistKnightArmorModel() {
        super(createBodyLayer());
    }

    /**
     * Parts are looked up by name on each call, so a name missing from createBodyLayer only shows
     * up when the model is posed.
     */
    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        // The arms use a swing factor of 1.0 and the legs 1.4. The legs are passed left first, the
        // reverse of the arms' order.
        walk(part("right_arm"), part("left_arm"), limbSwing, limbSwingAmount, 1.0F);
        // The pauldrons are copied after the arms are walked. If they were copied earlier, they
        // would take the arms' pose from the previous frame.
        part("right_pauldron").copyFrom(part("right_arm"));
        part("left_pauldron").copyFrom(part("left_arm"));
        walk(part("left_leg"), part("right_leg"), limbSwing, limbSwingAmount, 1.4F);
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Each box here is one unit larger than the cultist's and starts half a unit further out
        // (9 wide at -4.5 against 8 at -4), so the plate sits just outside the body.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.5F, -8.5F, -4.5F, 9F, 9F, 9F), PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.5F, -0.5F, -2.5F, 9F, 13F, 5F), PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3.5F, -2.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(-5F, 2F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-1.5F, -2.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(5F, 2F, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.5F, -0.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(-1.9F, 12F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.5F, -0.5F, -2.5F, 5F, 13F, 5F), PartPose.offset(1.9F, 12F, 0F));
        // The pauldrons share the arms' pivots, (-5, 2, 0) and (5, 2, 0). Copying an arm's pose
        // therefore turns its pauldron about the same shoulder point.
        root.addOrReplaceChild("right_pauldron", CubeListBuilder.create().texOffs(40, 32).addBox(-4F, -3F, -3F, 5F, 4F, 6F), PartPose.offset(-5F, 2F, 0F));
        root.addOrReplaceChild("left_pauldron", CubeListBuilder.create().texOffs(40, 32).addBox(-1F, -3F, -3F, 5F, 4F, 6F), PartPose.offset(5F, 2F, 0F));
        // The texture is 64 by 64, taller than the plain cultist's 64 by 32, so the pauldrons'
        // texture block at v = 32 fits.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
