/*
 * Draws the infusion matrix item by reusing the block entity renderer's static renderMatrix. It
 * skips other stacks, applies tuning and block-item transforms about the centre, then moves the
 * origin back to the block corner before drawing. All of this sits inside one push/pop pair.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.blockentity.InfusionMatrixBlockEntityRenderer;
import thaumcraft.common.registry.TCItems;

public final class InfusionMatrixItemRenderer extends BlockEntityWithoutLevelRenderer {
    public InfusionMatrixItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Returns before pushPose, so skipped stacks leave the pose stack untouched.
        if (!stack.is(TCItems.INFUSION_MATRIX.get())) {
            return;
        }

        poseStack.pushPose();
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        poseStack.translate(0.5F, 0.5F, 0.5F);
        LegacyBlockItemTransforms.apply(displayContext, poseStack);
        // Undoes the centring, so renderMatrix draws from the block-corner origin it uses for
        // placed blocks.
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        InfusionMatrixBlockEntityRenderer.renderMatrix(poseStack, buffer, packedLight, 0.0F, 0.0F, false, 0, 0);
        poseStack.popPose();
    }
}
