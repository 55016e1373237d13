/*
 * Armor model that shows only a humanoid's body and arms plus two flat wings hung on the body,
 * with the wing yaw animated from the wearer's age and whether a player is flying. The mesh is
 * built and baked once, in the constructor. configure must run before each draw: it copies the
 * wearer model's pose, sets which parts are visible and sets the wing angles.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import thaumic.tinkerer.common.layout.LegacyKamiClientLayout;

final class KamiWingsArmorModel extends HumanoidModel<LivingEntity> {
    private final ModelPart wingLeft;
    private final ModelPart wingRight;

    KamiWingsArmorModel() {
        super(createRoot());
        wingLeft = body.getChild("wing_left");
        wingRight = body.getChild("wing_right");
    }

    void configure(HumanoidModel<?> original, LivingEntity wearer) {
        ((HumanoidModel<LivingEntity>) original).copyPropertiesTo(this);
        // Hides the head, hat and legs; only the parts switched on below are drawn.
        setAllVisible(false);
        body.visible = true;
        leftArm.visible = true;
        rightArm.visible = true;
        wingLeft.visible = true;
        wingRight.visible = true;

        // Only a player can count as flying; any other entity uses the non-flying wing motion.
        boolean flying = wearer instanceof Player player && player.getAbilities().flying;
        wingLeft.yRot = LegacyKamiClientLayout.leftWingYaw(wearer.tickCount, flying);
        wingRight.yRot = LegacyKamiClientLayout.rightWingYaw(wearer.tickCount, flying);
    }

    private static ModelPart createRoot() {
        // Deformation 1.0 inflates each box by one unit, so the armor sits just outside the skin.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F);
        PartDefinition body = mesh.getRoot().getChild("body");
        // Each wing box has zero x size, so it is a flat 7 × 12 plane. As a child of body it moves
        // with the torso. configure overwrites this starting yaw every frame.
        body.addOrReplaceChild("wing_left",
                CubeListBuilder.create().texOffs(16, -12).addBox(0.0F, 0.0F, 0.0F, 0.0F, 7.0F, 12.0F),
                PartPose.offsetAndRotation(-2.0F, 1.0F, 2.0F, 0.0F, -0.6108652F, 0.0F));
        body.addOrReplaceChild("wing_right",
                CubeListBuilder.create().texOffs(16, -12).addBox(0.1F, 0.0F, 0.0F, 0.0F, 7.0F, 12.0F),
                PartPose.offsetAndRotation(2.0F, 1.0F, 2.0F, 0.0F, 0.4468043F, 0.0F));
        return LayerDefinition.create(mesh, 64, 32).bakeRoot();
    }
}
