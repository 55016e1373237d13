/*
 * Draws the item held by a pedestal floating above it, bobbing up and down and spinning about the
 * vertical axis. The time value comes from the level's game time plus the partial tick, so the
 * motion is smooth between ticks and stops when there is no level.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.blockentities.PedestalBlockEntity;

public final class PedestalBlockEntityRenderer implements BlockEntityRenderer<PedestalBlockEntity> {
    private final ItemRenderer itemRenderer;

    public PedestalBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(PedestalBlockEntity pedestal, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack stack = pedestal.heldStack();
        // An empty pedestal draws nothing and pushes no pose.
        if (stack.isEmpty()) return;
        float seconds = (pedestal.getLevel() == null ? 0L : pedestal.getLevel().getGameTime()) + partialTick;
        poseStack.pushPose();
        // Bobs 0.05 blocks around a height of 1.15 above the block's base; sin(seconds / 16)
        // repeats about every 100 ticks (2π × 16).
        poseStack.translate(0.5D, 1.15D + Mth.sin(seconds / 16.0F) * 0.05D, 0.5D);
        // Turns one degree per tick, so a full turn takes 360 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(seconds));
        BakedModel model = itemRenderer.getModel(stack, pedestal.getLevel(), null, pedestal.getBlockPos().hashCode());
        // Models that report isGui3d are drawn at 1.5 times size, others at normal size.
        float scale = model.isGui3d() ? 1.5F : 1.0F;
        poseStack.scale(scale, scale, scale);
        // A single-count copy is rendered so stack size has no effect on the drawing, and the
        // block position hash is the same seed passed to getModel.
        itemRenderer.renderStatic(stack.copyWithCount(1), ItemDisplayContext.GROUND, packedLight, packedOverlay, poseStack, buffer, pedestal.getLevel(), pedestal.getBlockPos().hashCode());
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(PedestalBlockEntity pedestal) {
        return true;
    }
}
