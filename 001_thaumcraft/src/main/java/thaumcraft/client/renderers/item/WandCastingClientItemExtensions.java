/*
 * Customises how wand-casting items look in hand. It supplies the wand renderer, replaces the
 * vanilla first-person arm transform while the item is being used or swung, and sets the
 * third-person arm pose during use. While the wand is in use, the node-tapping animation takes
 * precedence over the normal casting sway. Both lift the wand by a pitch that ramps in over the
 * first ticks and add a small oscillation, and the static helpers turn use progress into ticks and
 * angles.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

import thaumcraft.client.WandArmPoseEnumParams;
import thaumcraft.client.WandNodeTappingAnimation;
import thaumcraft.common.items.TCFunctionalItems;

public final class WandCastingClientItemExtensions implements IClientItemExtensions {
   /**
    * The transforms below use the same values 3, 60 and 10 as literals rather than reading these
    * constants.
    */
   static final float CASTING_RAMP_TICKS = 3.0F;
   static final float MAX_CASTING_PITCH_DEGREES = 60.0F;
   static final float FIRST_PERSON_BASE_PITCH_DEGREES = 10.0F;
   static final float FIRST_PERSON_BASE_ROLL_DEGREES = 10.0F;
   private final WandItemRenderer renderer;

   public WandCastingClientItemExtensions(WandItemRenderer renderer) {
      this.renderer = renderer;
   }

   @Override
   public BlockEntityWithoutLevelRenderer getCustomRenderer() {
      return this.renderer;
   }

   /**
    * Returning true tells NeoForge the hand transform is fully handled, and false keeps the
    * vanilla one. Casting is checked before swinging, so a swing never overrides an active cast.
    */
   public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack stack, float partialTick, float equipProgress, float swingProgress) {
      if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
         return false;
      } else if (isCasting(player, arm, stack)) {
         if (WandNodeTappingAnimation.isActive(player, stack)) {
            applyFirstPersonNodeTappingTransform(poseStack, player, arm, stack, partialTick, equipProgress);
         } else {
            applyFirstPersonCastingTransform(poseStack, player, arm, stack, wand, partialTick, equipProgress);
         }

         return true;
      } else if (swingProgress > 0.0F && player.swingingArm != null && armForHand(player, player.swingingArm) == arm) {
         applyFirstPersonSwingTransform(poseStack, arm, equipProgress, swingProgress);
         return true;
      } else {
         return false;
      }
   }

   @Nullable
   public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
      // Returning null keeps the default pose, so the casting pose applies only while this hand is
      // actively using the wand with ticks remaining.
      if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem && entity.isUsingItem() && entity.getUseItemRemainingTicks() > 0 && entity.getUsedItemHand() == hand) {
         return WandArmPoseEnumParams.WAND_CASTING.getValue();
      } else {
         return null;
      }
   }

   private static boolean isCasting(LocalPlayer player, HumanoidArm arm, ItemStack stack) {
      // Compares item types rather than stacks, and maps the used hand to an arm, so only the arm
      // holding the wand in use counts as casting.
      return player.isUsingItem()
         && player.getUseItemRemainingTicks() > 0
         && player.getUseItem().getItem() == stack.getItem()
         && armForHand(player, player.getUsedItemHand()) == arm;
   }

   private static HumanoidArm armForHand(LivingEntity entity, InteractionHand hand) {
      // For a left-handed player the main hand is the left arm, so the off hand maps to the right.
      return hand == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
   }

   private static void applyFirstPersonCastingTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack stack, TCFunctionalItems.WandCastingItem wand, float partialTick, float equipProgress) {
      int side = arm == HumanoidArm.RIGHT ? 1 : -1;
      float useTicks = useTicks(player, stack, partialTick);
      float ramp = castingRamp(useTicks);
      TCFunctionalItems.FocusCastingAnimation animation = animationFor(stack, wand);
      float waveX = wavePitch(animation, useTicks);
      // Roll is mirrored by side, so the left arm sways the opposite way from the right.
      float waveZ = waveRoll(animation, useTicks) * (float)side;
      applyItemArmTransform(poseStack, side, equipProgress);
      // Rotations between this shift and its inverse pivot about a point 0.18 above the arm origin
      // rather than the origin itself.
      poseStack.translate(0.0F, 0.18F, 0.0F);
      poseStack.mulPose(Axis.XP.rotationDegrees(10.0F));
      poseStack.mulPose(Axis.ZP.rotationDegrees(10.0F * (float)side));
      // The ramp goes from 0 to 1 over 3 ticks, so at 1.5 use ticks the wand is pitched by an
      // extra -60 * 0.5 = -30 degrees.
      poseStack.mulPose(Axis.XP.rotationDegrees(-60.0F * ramp));
      poseStack.mulPose(Axis.ZP.rotationDegrees(waveZ));
      poseStack.mulPose(Axis.XP.rotationDegrees(waveX));
      poseStack.translate(0.0F, -0.18F, 0.0F);
      poseStack.scale(1.0F, 1.1F, 1.0F);
   }

   private static void applyFirstPersonNodeTappingTransform(
      PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack stack, float partialTick, float equipProgress
   ) {
      int side = arm == HumanoidArm.RIGHT ? 1 : -1;
      float useTicks = WandNodeTappingAnimation.useTicks(player, stack, partialTick);
      float ramp = castingRamp(useTicks);
      float circlePitch = WandNodeTappingAnimation.circlePitch(useTicks);
      float circleRoll = WandNodeTappingAnimation.circleRoll(useTicks) * (float)side;
      // Equip progress is forced to 0 here, so the tapping pose ignores the equip-lowering offset.
      applyItemArmTransform(poseStack, side, 0.0F);
      poseStack.translate(0.0F, 0.18F, 0.0F);
      poseStack.mulPose(Axis.XP.rotationDegrees(10.0F));
      poseStack.mulPose(Axis.ZP.rotationDegrees(10.0F * (float)side));
      poseStack.mulPose(Axis.XP.rotationDegrees(-60.0F * ramp));
      poseStack.mulPose(Axis.ZP.rotationDegrees(circleRoll));
      poseStack.mulPose(Axis.XP.rotationDegrees(circlePitch));
      poseStack.translate(0.0F, -0.18F, 0.0F);
      poseStack.scale(1.0F, 1.1F, 1.0F);
   }

   private static void applyFirstPersonSwingTransform(PoseStack poseStack, HumanoidArm arm, float equipProgress, float swingProgress) {
      int side = arm == HumanoidArm.RIGHT ? 1 : -1;
      // arc peaks earlier than sway: at swingProgress 0.25, arc is sin(0.5 * pi) = 1 while sway is
      // about 0.71, and sway only peaks at 0.5.
      float arc = Mth.sin(Mth.sqrt(swingProgress) * (float) Math.PI);
      float sway = Mth.sin(swingProgress * (float) Math.PI);
      applyItemArmTransform(poseStack, side, equipProgress);
      poseStack.translate(-0.16F * (float)side * arc, 0.08F * sway, -0.12F * arc);
      poseStack.mulPose(Axis.ZP.rotationDegrees(-18.0F * (float)side * arc));
      poseStack.mulPose(Axis.XP.rotationDegrees(-55.0F * arc));
   }

   private static void applyItemArmTransform(PoseStack poseStack, int side, float equipProgress) {
      // Positions the item for the given side, and equipProgress lowers it, so an equipProgress of
      // 1 gives y = -0.52 - 0.6 = -1.12.
      poseStack.translate((float)side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
   }

   static float useTicks(LivingEntity entity, ItemStack stack, float partialTick) {
      // Elapsed use time: a use duration of 100 with 90 ticks remaining at partial tick 0.5 gives
      // 10.5, and negative results clamp to 0.
      return Math.max(0.0F, (float)(stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) + partialTick);
   }

   static float castingRamp(float useTicks) {
      return Mth.clamp(useTicks / 3.0F, 0.0F, 1.0F);
   }

   static float wavePitch(TCFunctionalItems.FocusCastingAnimation animation, float useTicks) {
      // WAVE gives a slow 10-degree sine with a period of 2 * pi * 15, about 94 ticks; every other
      // animation gives a 1-degree tremor with a period near 4.4 ticks.
      return animation == TCFunctionalItems.FocusCastingAnimation.WAVE ? Mth.sin(useTicks / 15.0F) * 10.0F : Mth.sin(useTicks / 0.7F);
   }

   static float waveRoll(TCFunctionalItems.FocusCastingAnimation animation, float useTicks) {
      // Same shape as wavePitch but with different periods, so pitch and roll drift out of phase.
      return animation == TCFunctionalItems.FocusCastingAnimation.WAVE ? Mth.sin(useTicks / 10.0F) * 10.0F : Mth.sin(useTicks / 0.8F);
   }

   static TCFunctionalItems.FocusCastingAnimation animationFor(ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
      // When the focus stack is not a FocusItem, the animation falls back to WAVE.
      ItemStack focusStack = wand.getFocus(wandStack);
      return
         focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus
            ? focus.castingAnimation(focusStack)
            : TCFunctionalItems.FocusCastingAnimation.WAVE;
   }
}
