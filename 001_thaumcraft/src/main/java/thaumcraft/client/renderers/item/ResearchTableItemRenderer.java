/*
 * Draws the research table item from hand-built boxes on a 128 by 64 texture: a two-block-wide
 * top, four legs and a crossbar. The model is built centred on the origin, so applyTransform only
 * shifts it to the item-space centre before rotating and scaling for each display context.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.LegacyModelBoxRenderer;

public final class ResearchTableItemRenderer extends BlockEntityWithoutLevelRenderer {
   private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/restable.png");
   /**
    * Texture size in pixels; the box calls pass the same 128 and 64 as literals.
    */
   private static final float TEX_W = 128.0F;
   private static final float TEX_H = 64.0F;

   public ResearchTableItemRenderer() {
      super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
   }

   public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
      poseStack.pushPose();
      ItemRenderTuning.apply(stack, transformType, poseStack);
      applyTransform(transformType, poseStack);
      VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
      PoseStack.Pose pose = poseStack.last();
      // The tabletop spans 2 by 0.25 by 1 blocks, and its size integers 32, 4 and 16 are those
      // extents times 16.
      LegacyModelBoxRenderer.renderBox(consumer, pose, -1.0F, 0.25F, -0.5F, 1.0F, 0.5F, 0.5F, 0, 0, 32, 4, 16, 128.0F, 64.0F, packedLight);
      // Legs are 0.25 square and inset 0.125 from the tabletop corners, so along x they run from
      // -0.875 to -0.625 and from 0.625 to 0.875 against top edges at minus and plus 1.
      leg(consumer, pose, -0.875F, -0.375F, packedLight);
      leg(consumer, pose, -0.875F, 0.125F, packedLight);
      leg(consumer, pose, 0.625F, -0.375F, packedLight);
      leg(consumer, pose, 0.625F, 0.125F, packedLight);
      // The crossbar between the legs is 1.5 by 0.25 by 0.25 blocks, which gives size integers 24,
      // 4 and 4.
      LegacyModelBoxRenderer.renderBox(consumer, pose, -0.75F, -0.375F, -0.125F, 0.75F, -0.125F, 0.125F, 24, 24, 24, 4, 4, 128.0F, 64.0F, packedLight);
      poseStack.popPose();
   }

   private static void leg(VertexConsumer consumer, PoseStack.Pose pose, float x, float z, int packedLight) {
      // Each leg runs from y -0.5 up to the tabletop underside at 0.25, so it is 0.75 tall and
      // gets a 12-pixel height.
      LegacyModelBoxRenderer.renderBox(consumer, pose, x, -0.5F, z, x + 0.25F, 0.25F, z + 0.25F, 0, 24, 4, 12, 4, 128.0F, 64.0F, packedLight);
   }

   private static void applyTransform(ItemDisplayContext transformType, PoseStack poseStack) {
      // No translate back follows, because the model already spans -1 to 1, -0.5 to 0.5 and -0.5
      // to 0.5; this shift puts its centre at the item centre.
      poseStack.translate(0.5F, 0.5F, 0.5F);
      if (transformType == ItemDisplayContext.GUI) {
         poseStack.mulPose(Axis.XP.rotationDegrees(30.0F));
         poseStack.mulPose(Axis.YP.rotationDegrees(45.0F));
         // The GUI scale shrinks the two-block-wide table to a width of 2 * 0.58 = 1.16 units.
         poseStack.scale(0.58F, 0.58F, 0.58F);
      } else if (transformType == ItemDisplayContext.GROUND) {
         poseStack.scale(0.32F, 0.32F, 0.32F);
      } else if (transformType == ItemDisplayContext.FIXED) {
         poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
         poseStack.scale(0.5F, 0.5F, 0.5F);
      } else if (transformType.firstPerson()) {
         poseStack.mulPose(Axis.YP.rotationDegrees(transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? -45.0F : 45.0F));
         poseStack.scale(0.34F, 0.34F, 0.34F);
      } else {
         poseStack.mulPose(Axis.XP.rotationDegrees(75.0F));
         poseStack.mulPose(Axis.YP.rotationDegrees(transformType == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ? -45.0F : 45.0F));
         poseStack.scale(0.3F, 0.3F, 0.3F);
      }
   }
}
