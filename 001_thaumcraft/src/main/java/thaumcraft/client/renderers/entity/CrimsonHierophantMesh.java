package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.entities.CrimsonHierophantEntity;

/**
 * The crimson hierophant's armoured body, shared by the hierophant's renderer and by the
 * awakening armour that grows over a player. The hierophant is posed by CrimsonHierophantModel
 * (its combat states: summoning, blade held ready, slash, lunge); on a player the same armour
 * shell follows the player model's parts and fades in with the reveal.
 */
public final class CrimsonHierophantMesh {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/entity/crimson_hierophant_armor.png");
    /** The armour is drawn a little outside the body it covers. */
    private static final float ARMOUR_GROWTH = 0.6F;

    private static CrimsonHierophantModel hierophant;
    private static HumanoidModel<?> playerArmour;

    private CrimsonHierophantMesh() {
    }

    private static CrimsonHierophantModel hierophant() {
        if (hierophant == null) {
            hierophant = new CrimsonHierophantModel(armourLayer().bakeRoot());
        }
        return hierophant;
    }

    private static HumanoidModel<?> playerArmour() {
        if (playerArmour == null) {
            playerArmour = new HumanoidModel<>(armourLayer().bakeRoot());
        }
        return playerArmour;
    }

    private static LayerDefinition armourLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(ARMOUR_GROWTH), 0.0F), 64, 64);
    }

    /**
     * Draws the hierophant; the caller has already turned the pose to the entity's heading. The
     * walk cycle runs off the animation clock (seconds) and the movement amount.
     */
    public static void render(CrimsonHierophantEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            float animationClock, float limbSwingAmount, float age, float partialTicks) {
        CrimsonHierophantModel model = hierophant();
        float headYaw = Mth.wrapDegrees(Mth.lerp(partialTicks, entity.yHeadRotO, entity.yHeadRot)
                - Mth.lerp(partialTicks, entity.yBodyRotO, entity.yBodyRot));
        float headPitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        // 20 ticks per second and vanilla's 0.6662 stride: one clock second is 20 walk ticks.
        model.setupAnim(entity, animationClock * 20.0F, limbSwingAmount, age, headYaw, headPitch);
        poseStack.pushPose();
        // Entity models are built Y-down, 1.501 blocks tall, like a living entity's.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        model.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * Draws the awakening armour over a player: the caller has already flipped and raised the pose
     * into model space. The shell copies the player model's pose and fades in with the reveal (0
     * to 1).
     */
    public static void renderPlayerBoundAwakeningArmor(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float reveal,
            float age, PlayerModel<?> parent) {
        HumanoidModel<?> armour = playerArmour();
        armour.head.copyFrom(parent.head);
        armour.hat.copyFrom(parent.hat);
        armour.body.copyFrom(parent.body);
        armour.rightArm.copyFrom(parent.rightArm);
        armour.leftArm.copyFrom(parent.leftArm);
        armour.rightLeg.copyFrom(parent.rightLeg);
        armour.leftLeg.copyFrom(parent.leftLeg);
        // A faint shimmer rides on the reveal so the forming armour does not look static.
        float shimmer = 0.9F + Mth.sin(age * 0.2F) * 0.1F;
        int alpha = (int) (Mth.clamp(reveal, 0.0F, 1.0F) * shimmer * 255.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        armour.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, alpha << 24 | 0xFFFFFF);
    }
}
