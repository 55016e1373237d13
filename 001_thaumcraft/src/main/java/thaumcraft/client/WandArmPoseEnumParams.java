/*
 * Registers an extra HumanoidModel.ArmPose through NeoForge's enum extension; its transformer
 * raises the arm of an entity using a casting wand. The arm lifts over the first three use ticks
 * and then sways by a pitch and roll wave. That wave is the node-tapping circle from
 * WandNodeTappingAnimation when it is active. Otherwise it is a fast, small tremor for foci with
 * the CHARGE casting animation, or a slow, wide sway for other foci. A side factor mirrors yaw and
 * roll for the left arm.
 */
package thaumcraft.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

import thaumcraft.common.items.TCFunctionalItems;

public final class WandArmPoseEnumParams {
    /**
     * EnumProxy supplies the constructor arguments for the added enum constant; the transformer
     * method reference is applied whenever a model is posed with WAND_CASTING.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> WAND_CASTING = new EnumProxy<>(HumanoidModel.ArmPose.class,
            false, (IArmPoseTransformer) WandArmPoseEnumParams::applyWandCastingPose);

    private WandArmPoseEnumParams() {}

    private static void applyWandCastingPose(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        ItemStack stack = entity.getUseItem();
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }
        // +1 or -1 flips the yaw offset and roll so the left arm mirrors the right.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Elapsed ticks since use began; clamping stops it going negative if remaining ticks ever
        // exceed the use duration.
        float useTicks = Math.max(0.0F,
                stack.getUseDuration(entity) - entity.getUseItemRemainingTicks());
        // Eases from 0 to 1 over three ticks: at 1.5 ticks ramp is 0.5, lifting the arm 48 + 12 =
        // 60 degrees above the head pitch.
        float ramp = Mth.clamp(useTicks / 3.0F, 0.0F, 1.0F);
        boolean nodeTapping = WandNodeTappingAnimation.isActive(entity, stack);
        float wavePitch = nodeTapping
                ? WandNodeTappingAnimation.circlePitch(useTicks)
                : thirdPersonWavePitch(stack, wand, useTicks);
        float waveRoll = nodeTapping
                ? WandNodeTappingAnimation.circleRoll(useTicks)
                : thirdPersonWaveRoll(stack, wand, useTicks);
        ModelPart castingArm = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // The wave is scaled by 0.45, so a ±10 degree sway moves the arm ±4.5 degrees.
        castingArm.xRot = model.head.xRot
                - radians(48.0F + 24.0F * ramp)
                + radians(wavePitch * 0.45F);
        castingArm.yRot = model.head.yRot - radians(8.0F * side);
        castingArm.zRot = radians((18.0F + waveRoll * 0.45F) * side);
    }

    private static float thirdPersonWavePitch(
            ItemStack stack,
            TCFunctionalItems.WandCastingItem wand,
            float useTicks
    ) {
        // The CHARGE tremor has amplitude 1 and a period of about 4.4 ticks (2π × 0.7); the normal
        // sway has amplitude 10 and a period of about 94 ticks.
        return isChargeAnimation(stack, wand)
                ? Mth.sin(useTicks / 0.7F)
                : Mth.sin(useTicks / 15.0F) * 10.0F;
    }

    private static float thirdPersonWaveRoll(
            ItemStack stack,
            TCFunctionalItems.WandCastingItem wand,
            float useTicks
    ) {
        // Roll periods are about 5 ticks for CHARGE and 63 ticks otherwise, different from the
        // pitch periods, so the motion does not repeat in step.
        return isChargeAnimation(stack, wand)
                ? Mth.sin(useTicks / 0.8F)
                : Mth.sin(useTicks / 10.0F) * 10.0F;
    }

    /**
     * False when the wand has no focus item, so focusless wands use the slow sway.
     */
    private static boolean isChargeAnimation(ItemStack stack, TCFunctionalItems.WandCastingItem wand) {
        ItemStack focusStack = wand.getFocus(stack);
        return focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus
                && focus.castingAnimation(focusStack) == TCFunctionalItems.FocusCastingAnimation.CHARGE;
    }

    private static float radians(float degrees) {
        return degrees * Mth.DEG_TO_RAD;
    }
}
