/*
 * Records where the wand tip lands in first-person view space while the item renders, and turns
 * that back into a world position for the local player. capture must run during the first-person
 * item render with that moment's pose stack; resolve reads the shared tip and its timestamp. When
 * no capture exists or it is more than a second old, resolve computes a fixed offset from the eyes
 * instead.
 */
package thaumcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class FirstPersonWandTipTracker {
    /**
     * Captures older than one second are ignored in favour of the fallback.
     */
    private static final long MAX_CAPTURE_AGE_NANOS = 1_000_000_000L;

    /**
     * View-space tip point; null until the first capture.
     */
    private static Vector3f capturedViewTip;
    private static long capturedAtNanos;

    private FirstPersonWandTipTracker() {
    }

    /**
     * Captures only for the local player as camera in first person, while it is using an item of
     * the same Item, and with the display context matching the hand in use. Otherwise the previous
     * capture is kept. The top-center point of the item model at height wandTop is transformed by
     * the current pose.
     */
    public static void capture(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, float wandTop) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.getCameraEntity() != player || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        if (!player.isUsingItem()
                || player.getUseItem().getItem() != stack.getItem()
                || displayContext != displayContext(player)) {
            return;
        }

        Vector3f tip = new Vector3f(0.5F, wandTop, 0.5F);
        org.joml.Matrix4f matrix = poseStack.last().pose();
        matrix.transformPosition(tip);
        capturedViewTip = tip;
        capturedAtNanos = System.nanoTime();
    }

    /**
     * Returns null for entities other than the camera entity, or outside first person. View x maps
     * to right, y to up and negative z to forward, because view space looks down −z.
     */
    public static Vec3 resolve(LivingEntity entity, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (entity != minecraft.getCameraEntity() || !minecraft.options.getCameraType().isFirstPerson()) {
            return null;
        }
        if (capturedViewTip == null || System.nanoTime() - capturedAtNanos > MAX_CAPTURE_AGE_NANOS) {
            return fallbackTip(entity, partialTick);
        }

        Vec3 forward = entity.getViewVector(partialTick).normalize();
        Vec3 right = horizontalRight(entity, partialTick);
        // With yaw 0, right is (−1, 0, 0) and forward is (0, 0, 1), and their cross product gives
        // up (0, 1, 0).
        Vec3 localUp = right.cross(forward).normalize();

        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        return camera.add(right.scale(capturedViewTip.x()))
                .add(localUp.scale(capturedViewTip.y()))
                .add(forward.scale(-capturedViewTip.z()));
    }

    /**
     * Offsets from the eyes by 0.52 forward, 0.22 toward the arm holding the item and 0.055 up.
     */
    private static Vec3 fallbackTip(LivingEntity entity, float partialTick) {
        Vec3 forward = entity.getViewVector(partialTick).normalize();
        Vec3 right = horizontalRight(entity, partialTick);
        Vec3 localUp = right.cross(forward).normalize();
        int side = usedArm(entity) == HumanoidArm.RIGHT ? 1 : -1;
        return entity.getEyePosition(partialTick)
                .add(forward.scale(0.52D))
                .add(right.scale(0.22D * side))
                .add(localUp.scale(0.055D));
    }

    /**
     * Uses interpolated yaw only, so the vector stays horizontal whatever the pitch; yaw 0 gives
     * (−1, 0, 0).
     */
    private static Vec3 horizontalRight(LivingEntity entity, float partialTick) {
        float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()) * Mth.DEG_TO_RAD;
        return new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
    }

    private static ItemDisplayContext displayContext(LivingEntity entity) {
        return usedArm(entity) == HumanoidArm.RIGHT
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
    }

    /**
     * The main hand maps to the main arm and the off hand to the other arm, so a left-handed
     * player using the main hand gets LEFT.
     */
    private static HumanoidArm usedArm(LivingEntity entity) {
        InteractionHand hand = entity.getUsedItemHand();
        return hand == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
    }
}
