/*
 * Renders the hierophant by rotating to its yaw, adding a small vertical bob chosen by combat
 * state, and passing time and movement values to CrimsonHierophantMesh. The movement value is the
 * largest of the vanilla walk speed, a synced moving flag and a speed measured from position.
 * Rotation and bob are popped before super.render, so the name tag is unaffected by them.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.entities.CrimsonHierophantEntity;

public class CrimsonHierophantRenderer extends EntityRenderer<CrimsonHierophantEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/entity/crimson_hierophant_armor.png");

    public CrimsonHierophantRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.55F;
    }

    @Override
    public void render(CrimsonHierophantEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Ticks converted to seconds at 20 ticks per second; age is the same clock left in ticks.
        float animationClock = (entity.tickCount + partialTicks) / 20.0F;
        float limbSwingAmount = movementAmount(entity, partialTicks);
        float age = entity.tickCount + partialTicks;

        poseStack.pushPose();
        // Uses 180 minus yaw so the mesh faces the way the entity is looking.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        applyStatePose(entity, partialTicks, poseStack);
        CrimsonHierophantMesh.render(entity, poseStack, buffer, packedLight, animationClock, limbSwingAmount, age, partialTicks);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(CrimsonHierophantEntity entity) {
        return TEXTURE;
    }

    /**
     * Combat state 1 bobs ±0.015 blocks with a period near 2π / 0.12 ≈ 52 ticks, and every other
     * state bobs ±0.006 over about 70 ticks.
     */
    private static void applyStatePose(CrimsonHierophantEntity entity, float partialTicks, PoseStack poseStack) {
        int state = entity.getCombatState();
        float age = entity.tickCount + partialTicks;
        if (state == 1) {
            float pulse = (float)Math.sin(age * 0.12F) * 0.015F;
            poseStack.translate(0.0D, pulse, 0.0D);
        } else {
            poseStack.translate(0.0D, (float)Math.sin(age * 0.09F) * 0.006F, 0.0D);
        }
    }

    /**
     * Takes the largest of three sources so limbs move even when one of them reads zero. These are
     * the vanilla walk speed, 0.65 when the entity reports it is moving, and eight times the
     * horizontal step or velocity capped at 1. A step of 0.1 blocks per tick gives 0.8, and the
     * vanilla value itself is not capped.
     */
    private static float movementAmount(CrimsonHierophantEntity entity, float partialTicks) {
        double dx = entity.getX() - entity.xOld;
        double dz = entity.getZ() - entity.zOld;
        double tickMove = Math.sqrt(dx * dx + dz * dz);
        double vx = entity.getDeltaMovement().x;
        double vz = entity.getDeltaMovement().z;
        double velocityMove = Math.sqrt(vx * vx + vz * vz);
        float vanillaMove = entity.walkAnimation.speed(partialTicks);
        float syntheticMove = (float)Math.max(tickMove * 8.0D, velocityMove * 8.0D);
        float syncedMove = entity.isMovingForAnimation() ? 0.65F : 0.0F;
        return Math.max(Math.max(vanillaMove, syncedMove), Math.min(1.0F, syntheticMove));
    }
}
