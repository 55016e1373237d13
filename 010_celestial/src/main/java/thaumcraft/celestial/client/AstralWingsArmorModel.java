/*
 * A humanoid armour model that adds two wing planes and two smaller vane planes to the body.
 * Before each use, configure copies the pose of the wearer's model and shows only the body, the
 * arms and the four planes. It then sets the yaw of the planes from a sine sway based on
 * tickCount. The wings spread wider and sway faster for a player in ability flight, and open
 * further still during the meteor shower event.
 */
package thaumcraft.celestial.client;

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

import thaumcraft.celestial.common.world.CelestialEventManager;

final class AstralWingsArmorModel extends HumanoidModel<LivingEntity> {
    private final ModelPart wingLeft;
    private final ModelPart wingRight;
    private final ModelPart vaneLeft;
    private final ModelPart vaneRight;

    /**
     * The names looked up here must match those that createRoot adds to the body part.
     */
    AstralWingsArmorModel() {
        super(createRoot());
        this.wingLeft = this.body.getChild("wing_left");
        this.wingRight = this.body.getChild("wing_right");
        this.vaneLeft = this.body.getChild("vane_left");
        this.vaneRight = this.body.getChild("vane_right");
    }

    /**
     * copyPropertiesTo carries over the parent's part rotations and pose flags, so the wings
     * follow the wearer's body and arms.
     */
    void configure(HumanoidModel<?> parent, LivingEntity entity) {
        ((HumanoidModel<LivingEntity>) parent).copyPropertiesTo(this);
        // This hides the head, hat and legs, which this overlay does not draw.
        setAllVisible(false);
        this.body.visible = true;
        this.leftArm.visible = true;
        this.rightArm.visible = true;
        this.wingLeft.visible = true;
        this.wingRight.visible = true;
        this.vaneLeft.visible = true;
        this.vaneRight.visible = true;
        // Only a Player with the flying ability counts; every other living entity gets the slower,
        // narrower pose.
        boolean flying = entity instanceof Player player && player.getAbilities().flying;
        // The sway frequency is 0.28 rad per tick when flying and 0.08 otherwise. For example, at
        // tickCount 10 on the ground the sway is sin(0.8), about 0.72.
        float sway = (float) Math.sin(entity.tickCount * (flying ? 0.28F : 0.08F));
        // The meteor shower adds 0.18, so a flying wearer opens to 0.90 rad.
        float open = flying ? 0.72F : 0.38F;
        if (CelestialEventManager.activeEvent(entity.level()) == CelestialEventManager.Event.METEOR_SHOWER) {
            open += 0.18F;
        }
        // Left and right are mirror images: the wings swing by up to 0.12 rad, and the vanes open
        // to 62% of the wings and sway the other way by up to 0.08 rad. With open 0.72 and no
        // sway, the left wing is 0.72 and the left vane about 0.446.
        wingLeft.yRot = open + sway * 0.12F;
        wingRight.yRot = -open - sway * 0.12F;
        vaneLeft.yRot = open * 0.62F - sway * 0.08F;
        vaneRight.yRot = -open * 0.62F + sway * 0.08F;
        // The roll values equal the ones in the baked pose, so each call resets them after
        // copyPropertiesTo.
        wingLeft.zRot = -0.18F;
        wingRight.zRot = 0.18F;
        vaneLeft.zRot = -0.42F;
        vaneRight.zRot = 0.42F;
    }

    private static net.minecraft.client.model.geom.ModelPart createRoot() {
        // A CubeDeformation of 1.0 inflates every base humanoid cube by one unit.
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F);
        PartDefinition body = mesh.getRoot().getChild("body");
        // The boxes have zero width, so each wing is a flat 9 by 14 plane. Its resting yaw of 0.38
        // matches the unflown open value.
        body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                        .texOffs(16, 0)
                        .addBox(0.0F, -1.0F, 0.0F, 0.0F, 9.0F, 14.0F),
                PartPose.offsetAndRotation(-2.0F, 1.0F, 2.0F, 0.0F, 0.38F, -0.18F));
        // mirror() flips the texture on the right wing so both sides show the same art.
        body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                        .texOffs(16, 0)
                        .mirror()
                        .addBox(0.0F, -1.0F, 0.0F, 0.0F, 9.0F, 14.0F),
                PartPose.offsetAndRotation(2.0F, 1.0F, 2.0F, 0.0F, -0.38F, 0.18F));
        body.addOrReplaceChild("vane_left", CubeListBuilder.create()
                        .texOffs(44, 0)
                        .addBox(0.0F, 1.0F, 0.0F, 0.0F, 7.0F, 10.0F),
                PartPose.offsetAndRotation(-1.0F, 3.0F, 2.0F, 0.0F, 0.24F, -0.42F));
        body.addOrReplaceChild("vane_right", CubeListBuilder.create()
                        .texOffs(44, 0)
                        .mirror()
                        .addBox(0.0F, 1.0F, 0.0F, 0.0F, 7.0F, 10.0F),
                PartPose.offsetAndRotation(1.0F, 3.0F, 2.0F, 0.0F, -0.24F, 0.42F));
        // The layer uses a 64x32 texture, and the wing and vane art sits at u offsets 16 and 44.
        return LayerDefinition.create(mesh, 64, 32).bakeRoot();
    }
}
