/*
 * Pose helpers for a wand being used to draw from a node, holding no state. isActive gates the
 * pose, useTicks measures elapsed use time including the partial tick, and circlePitch and
 * circleRoll are the sine and cosine of one shared phase, so together they trace a circle of ±7
 * degrees every 80 ticks. wandTip builds a forward, side and vertical frame from the eye towards
 * the target and places the tip ahead, to the using hand's side and below, orbiting on the same
 * phase.
 */
package thaumcraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.vis.TCVisHelper;

/** Reusable held-item pose for wands actively charging from a native visual-energy node. */
public final class WandNodeTappingAnimation {
    public static final float CIRCLE_PERIOD_TICKS = 80.0F;
    public static final float CIRCLE_AMPLITUDE_DEGREES = 7.0F;

    /**
     * Distances in blocks from the eye along the forward, side and vertical axes built in wandTip.
     */
    private static final double TIP_FORWARD = 0.52D;
    private static final double TIP_SIDE = 0.18D;
    private static final double TIP_DOWN = 0.18D;
    private static final double TIP_ORBIT_RADIUS = 0.045D;

    private WandNodeTappingAnimation() {
    }

    /**
     * True while the entity is using this item and either the rendered stack or the used stack
     * currently has a node to tap.
     */
    public static boolean isActive(LivingEntity livingEntity, ItemStack renderedStack) {
        // Items are compared rather than stacks, so a rendered copy of the used item still
        // matches; a tapping target on either stack is enough.
        return livingEntity.isUsingItem()
                && livingEntity.getUseItem().getItem() == renderedStack.getItem()
                && (TCVisHelper.tappingTarget(renderedStack, livingEntity.level()).isPresent()
                || TCVisHelper.tappingTarget(livingEntity.getUseItem(), livingEntity.level()).isPresent());
    }

    public static float useTicks(LivingEntity livingEntity, ItemStack renderedStack, float partialTick) {
        // Elapsed ticks are total duration minus remaining plus the partial tick: duration 72000
        // with 71990 remaining and partial 0.5 gives 10.5; clamped so it is never negative.
        return Math.max(0F, renderedStack.getUseDuration(livingEntity)
                - livingEntity.getUseItemRemainingTicks() + partialTick);
    }

    public static float circlePitch(float useTicks) {
        // At useTicks 20 the phase is π/2, giving pitch 7 and roll about 0; a quarter period later
        // pitch is about 0 and roll -7.
        return Mth.sin(phase(useTicks)) * CIRCLE_AMPLITUDE_DEGREES;
    }

    public static float circleRoll(float useTicks) {
        return Mth.cos(phase(useTicks)) * CIRCLE_AMPLITUDE_DEGREES;
    }

    /**
     * Approximate wand tip position: a point in front of the eye towards the target, offset to the
     * using hand's side and below, circling slowly while the item is in use.
     */
    public static Vec3 wandTip(LivingEntity livingEntity, Vec3 targetCenter, float partialTick) {
        Vec3 eye = livingEntity.getEyePosition(partialTick);
        Vec3 forward = targetCenter.subtract(eye);
        // When the target sits at the eye the difference has no usable direction, so the view
        // vector is used instead.
        if (forward.lengthSqr() < 1.0E-8D) {
            forward = livingEntity.getViewVector(partialTick);
        }
        forward = forward.normalize();

        // Forward crossed with world up points to the viewer's right (facing +Z it is -X); for a
        // vertical forward that cross is zero, so the X axis is used instead.
        Vec3 side = forward.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0E-8D) {
            side = forward.cross(new Vec3(1, 0, 0));
        }
        side = side.normalize();
        // Side crossed with forward points upwards for a horizontal forward, so scaling it by
        // -TIP_DOWN below puts the tip under the eye.
        Vec3 down = side.cross(forward).normalize();

        // +1 for the right arm and -1 for the left mirrors both the side offset and the orbit's
        // horizontal part.
        int sideSign = handSide(livingEntity);
        float useTicks = useTicks(livingEntity, livingEntity.getUseItem(), partialTick);
        double orbitPhase = phase(useTicks);
        double orbitX = Mth.cos((float) orbitPhase) * TIP_ORBIT_RADIUS * sideSign;
        double orbitY = Mth.sin((float) orbitPhase) * TIP_ORBIT_RADIUS;

        return eye.add(forward.scale(TIP_FORWARD))
                .add(side.scale(TIP_SIDE * sideSign + orbitX))
                .add(down.scale(-TIP_DOWN + orbitY));
    }

    /**
     * The off hand belongs to the arm opposite the main arm.
     */
    private static int handSide(LivingEntity livingEntity) {
        InteractionHand useHand = livingEntity.getUsedItemHand();
        HumanoidArm side = useHand == InteractionHand.MAIN_HAND
                ? livingEntity.getMainArm()
                : livingEntity.getMainArm().getOpposite();
        return side == HumanoidArm.RIGHT ? 1 : -1;
    }

    private static float phase(float useTicks) {
        return useTicks * Mth.TWO_PI / CIRCLE_PERIOD_TICKS;
    }
}
