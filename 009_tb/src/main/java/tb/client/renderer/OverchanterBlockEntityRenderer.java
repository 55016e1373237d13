/*
 * Renders the item in slot 0 of an overchanting table at half size above the block, bobbing and
 * turning about the vertical axis; nothing is drawn when the slot is empty.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import tb.common.blockentity.OverchanterBlockEntity;

/**
 * Shows the item on the overchanting table floating and turning above it, faster while a job runs.
 */
public final class OverchanterBlockEntityRenderer implements BlockEntityRenderer<OverchanterBlockEntity> {
    private final ItemRenderer itemRenderer;

    public OverchanterBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(OverchanterBlockEntity table, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        ItemStack stack = table.getItem(0);
        if (stack.isEmpty()) {
            return;
        }
        float ticks = (table.getLevel() == null ? 0L : table.getLevel().getGameTime()) + partialTick;
        poseStack.pushPose();
        // The sine moves the item up to 0.05 blocks above and below height 1.0, and one full bob
        // takes about 63 ticks (2π × 10).
        poseStack.translate(0.5D, 1.0D + Math.sin(ticks / 10.0D) * 0.05D, 0.5D);
        // Eight degrees per tick while enchantingStarted is true, two otherwise: at tick 90 that
        // is 720 % 360 = 0 degrees against 180.
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * (table.enchantingStarted() ? 8.0F : 2.0F) % 360.0F));
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // FIXED is the item-frame display context; 0 is the seed passed to the item renderer.
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, buffers, table.getLevel(), 0);
        poseStack.popPose();
    }
}
