/*
 * Renders several placeable machines as items by drawing their real block model, plus extra
 * block-entity parts for two of them. Variant.from maps a stack to a block and a base scale, and
 * renderByItem then applies per-stack tuning. Next, applyTransform picks a rotation and scale for
 * each display context. The block and any furnace or crystal parts are all drawn inside one
 * push/pop pair.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import thaumcraft.client.renderers.blockentity.AdvancedAlchemicalFurnaceBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaCrystallizerBlockEntityRenderer;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class PlacedMachineItemRenderer extends BlockEntityWithoutLevelRenderer {
   public PlacedMachineItemRenderer() {
      super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
   }

   public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
      Variant variant = Variant.from(stack);
      // Unrecognised stacks return before any push, so the pose stack stays balanced.
      if (variant == null) {
         return;
      } else {
         poseStack.pushPose();
         ItemRenderTuning.apply(stack, transformType, poseStack);
         applyTransform(transformType, poseStack, variant.guiScale());
         // applyTransform moved to the block centre before rotating and scaling, and this shift
         // undoes that move so the unit-cube block model is drawn centred on the same pivot.
         poseStack.translate(-0.5F, -0.5F, -0.5F);
         // The advanced alchemical furnace has no block in its Variant, so only its device model
         // below is drawn.
         if (variant.block() != null) {
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(variant.block().defaultBlockState(), poseStack, buffers, packedLight, OverlayTexture.NO_OVERLAY);
         }

         if (stack.is(TCItems.ADVANCED_ALCHEMICAL_FURNACE.get())) {
            AdvancedAlchemicalFurnaceBlockEntityRenderer.renderDevice(poseStack, buffers, packedLight, 0, 0);
         }

         if (stack.is(TCItems.ESSENTIA_CRYSTALLIZER.get())) {
            // Crystal animation time is the local player's tick count plus the partial tick, and
            // it stays at 0 when there is no player.
            float ticks = Minecraft.getInstance().player == null
               ? 0.0F
               : (float)Minecraft.getInstance().player.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            EssentiaCrystallizerBlockEntityRenderer.renderCrystals(poseStack, buffers, Direction.DOWN, ticks * 4.0F, 1.0F, 1.0F, 1.0F, ticks);
         }

         poseStack.popPose();
         return;
      }
   }

   /**
    * Each context scales by guiScale times a context factor, so the thaumatorium's 0.55 on the
    * ground becomes 0.55 * 0.55 = 0.3025.
    */
   private static void applyTransform(ItemDisplayContext transformType, PoseStack poseStack, float guiScale) {
      poseStack.translate(0.5F, 0.5F, 0.5F);
      if (transformType == ItemDisplayContext.GUI) {
         poseStack.mulPose(Axis.XP.rotationDegrees(30.0F));
         poseStack.mulPose(Axis.YP.rotationDegrees(225.0F));
         poseStack.scale(guiScale, guiScale, guiScale);
      } else if (transformType == ItemDisplayContext.GROUND) {
         float scale = guiScale * 0.55F;
         poseStack.translate(0.0F, -0.18F, 0.0F);
         poseStack.scale(scale, scale, scale);
      } else if (transformType == ItemDisplayContext.FIXED) {
         float scale = guiScale * 0.95F;
         poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
         poseStack.scale(scale, scale, scale);
      } else if (transformType.firstPerson()) {
         float scale = guiScale * 0.65F;
         poseStack.mulPose(Axis.YP.rotationDegrees(transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? 45.0F : -45.0F));
         poseStack.scale(scale, scale, scale);
      } else {
         float scale = guiScale * 0.7F;
         poseStack.translate(0.0F, 0.05F, 0.0F);
         poseStack.mulPose(Axis.XP.rotationDegrees(75.0F));
         poseStack.mulPose(Axis.YP.rotationDegrees(transformType == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ? 45.0F : -45.0F));
         poseStack.scale(scale, scale, scale);
      }
   }

   /**
    * Per-item render data holds the block whose default state is drawn (null for the advanced
    * alchemical furnace) and the base scale used by applyTransform.
    */
   private record Variant(Block block, float guiScale) {
      /**
       * Checks run in order and the first matching item wins; any unlisted stack yields null,
       * which renderByItem treats as nothing to draw.
       */
      private static Variant from(ItemStack stack) {
         if (stack.is(TCItems.FOCAL_MANIPULATOR.get())) {
            return new Variant(TCBlocks.FOCAL_MANIPULATOR.get(), 0.78F);
         } else if (stack.is(TCItems.ANCIENT_STONE_PEDESTAL.get())) {
            return new Variant(TCBlocks.ANCIENT_STONE_PEDESTAL.get(), 0.86F);
         } else if (stack.is(TCItems.DECONSTRUCTION_TABLE.get())) {
            return new Variant(TCBlocks.DECONSTRUCTION_TABLE.get(), 0.78F);
         } else if (stack.is(TCItems.ARCANE_ALEMBIC.get())) {
            return new Variant(TCBlocks.ARCANE_ALEMBIC.get(), 0.72F);
         } else if (stack.is(TCItems.THAUMATORIUM.get())) {
            return new Variant(TCBlocks.THAUMATORIUM.get(), 0.55F);
         } else if (stack.is(TCItems.ESSENTIA_CRYSTALLIZER.get())) {
            return new Variant(TCBlocks.ESSENTIA_CRYSTALLIZER.get(), 0.86F);
         } else {
            return stack.is(TCItems.ADVANCED_ALCHEMICAL_FURNACE.get()) ? new Variant(null, 0.46F) : null;
         }
      }
   }
}
