/*
 * Draws the node stabilizer, advanced node stabilizer and node transducer items with their
 * block-entity device models instead of a flat item model. Per-stack tuning is applied first, then
 * the legacy block-item transform pivoted on the block centre, and finally the matching device
 * renderer draws the model.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.blockentity.NodeStabilizerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.NodeTransducerBlockEntityRenderer;
import thaumcraft.common.registry.TCItems;

public final class NodeDeviceItemRenderer extends BlockEntityWithoutLevelRenderer {
   public NodeDeviceItemRenderer() {
      super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
   }

   public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
      boolean stabilizer = stack.is(TCItems.NODE_STABILIZER.get());
      boolean advanced = stack.is(TCItems.NODE_STABILIZER_ADVANCED.get());
      boolean transducer = stack.is(TCItems.NODE_TRANSDUCER.get());
      // Any other stack that reaches this renderer draws nothing and leaves the pose stack
      // untouched.
      if (stabilizer || advanced || transducer) {
         poseStack.pushPose();
         ItemRenderTuning.apply(stack, transformType, poseStack);
         // Moving to the block centre and back makes the legacy transform rotate and scale about
         // the middle of the unit cube rather than its corner.
         poseStack.translate(0.5F, 0.5F, 0.5F);
         LegacyBlockItemTransforms.apply(transformType, poseStack);
         poseStack.translate(-0.5F, -0.5F, -0.5F);
         // The transducer has its own renderer, while both stabilizer items share one and the
         // advanced flag picks the variant.
         if (transducer) {
            NodeTransducerBlockEntityRenderer.renderDevice(poseStack, buffers, packedLight, -1.0F, 0, 0.0F, false);
         } else {
            NodeStabilizerBlockEntityRenderer.renderDevice(poseStack, buffers, packedLight, 0.0F, advanced, 0.0F, false);
         }

         poseStack.popPose();
      }
   }
}
