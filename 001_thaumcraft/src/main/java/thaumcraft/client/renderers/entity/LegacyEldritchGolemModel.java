/*
 * Builds and poses the eldritch golem: a broad 18 by 20 by 12 body with a small head set low among
 * the shoulders, long arms and short legs. The head follows the look, and the limbs swing through
 * the shared walk helper. The arms use a factor of 0.8 and the legs 1.0, a different split from
 * the cultist models' 1.0 and 1.4.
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
 * Eldritch golem: a hulking body with a small head sunk between massive arms.
 */
public final class LegacyEldritchGolemModel extends LegacyMobModel<LegacyThaumcraftMobEntity> {
    /**
     * Built once from the layer below. The part names it creates are the ones setupAnim looks up.
     */
    public LegacyEldritchGolemModel() {
        super(createBodyLayer());
    }

    /**
     * The names here must match those in createBodyLayer, or the lookup fails while posing.
     */
    private ModelPart part(String name) {
        return root.getChild(name);
    }

    @Override
    public void setupAnim(LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        look(part("head"), netHeadYaw, headPitch);
        // The arms use a swing factor of 0.8, below the legs' 1.0.
        walk(part("right_arm"), part("left_arm"), limbSwing, limbSwingAmount, 0.8F);
        walk(part("left_leg"), part("right_leg"), limbSwing, limbSwingAmount, 1.0F);
    }

    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head pivots at y -8 and z -2, and its box spans y -14 to -6. That places it level
        // with the arm pivots at y -8, sunk into the top of the body, which starts at y -10.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4F, -6F, -4F, 8F, 8F, 8F), PartPose.offset(0F, -8F, -2F));
        // The body is centred on the origin and spans y -10 to 10. The legs pivot at y 10, its
        // lower edge.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 16).addBox(-9F, -10F, -6F, 18F, 20F, 12F), PartPose.offset(0F, 0F, 0F));
        // The arms pivot at x ±11, just outside the body's ±9 sides. Their boxes run 26 units
        // down, well past the body's bottom at y 10.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(64, 0).addBox(-5F, -2F, -3F, 6F, 26F, 6F), PartPose.offset(-11F, -8F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(64, 0).addBox(-1F, -2F, -3F, 6F, 26F, 6F), PartPose.offset(11F, -8F, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(88, 0).addBox(-3F, 0F, -3F, 6F, 14F, 6F), PartPose.offset(-5F, 10F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(88, 0).addBox(-3F, 0F, -3F, 6F, 14F, 6F), PartPose.offset(5F, 10F, 0F));
        // The arms' texture block at u 64 and the legs' at u 88 need a texture 128 wide.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
