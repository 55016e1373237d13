package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.item.ItemDisplayContext;

/**
 * The display transforms a plain block item model gets, for item renderers that draw a block-sized
 * model themselves. Callers move to the block centre first, so rotation and scale act about it.
 * Translations are in sixteenths of a block, as in model JSON.
 */
public final class LegacyBlockItemTransforms {
    private LegacyBlockItemTransforms() {
    }

    public static void apply(ItemDisplayContext context, PoseStack poseStack) {
        switch (context) {
            case GUI -> transform(poseStack, 30.0F, 225.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.625F);
            case GROUND -> transform(poseStack, 0.0F, 0.0F, 0.0F, 0.0F, 3.0F, 0.0F, 0.25F);
            case FIXED -> transform(poseStack, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F);
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> transform(poseStack, 75.0F, 45.0F, 0.0F, 0.0F, 2.5F, 0.0F, 0.375F);
            case FIRST_PERSON_RIGHT_HAND -> transform(poseStack, 0.0F, 45.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4F);
            case FIRST_PERSON_LEFT_HAND -> transform(poseStack, 0.0F, 225.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4F);
            default -> {
                // HEAD and NONE draw the model as it is.
            }
        }
    }

    private static void transform(PoseStack poseStack, float rotX, float rotY, float rotZ, float x, float y, float z, float scale) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(rotX));
        poseStack.mulPose(Axis.YP.rotationDegrees(rotY));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotZ));
        poseStack.scale(scale, scale, scale);
    }
}
