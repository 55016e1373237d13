/*
 * Draws whatever item sits in slot 0 of the manipulator as a small floating model above the block,
 * bobbing up and down and turning slowly, using the item renderer taken from the provider context.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;

import thaumcraft.common.blockentities.FocalManipulatorBlockEntity;

public final class FocalManipulatorBlockEntityRenderer implements BlockEntityRenderer<FocalManipulatorBlockEntity> {
    private final ItemRenderer itemRenderer;

    public FocalManipulatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
            FocalManipulatorBlockEntity table,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // An empty slot draws nothing and returns before any pose is pushed, so the stack stays
        // balanced.
        if (table.getItem(0).isEmpty()) {
            return;
        }
        // World game time plus the partial tick keeps the animation smooth between ticks; with no
        // level the time is only the partial tick, so the item barely moves.
        float ticks = table.getLevel() == null ? partialTick : table.getLevel().getGameTime() + partialTick;
        poseStack.pushPose();
        // Bobs 0.08 blocks around a height of 1.15; at one radian per 14 ticks a full bob takes
        // about 88 ticks.
        poseStack.translate(0.5D, 1.15D + Math.sin(ticks / 14.0D) * 0.08D, 0.5D);
        // Two degrees per tick gives one full turn every 180 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * 2.0F));
        poseStack.scale(0.65F, 0.65F, 0.65F);
        // The packed block position, cast to int, serves as the per-model seed.
        itemRenderer.renderStatic(
                table.getItem(0),
                ItemDisplayContext.GROUND,
                packedLight,
                packedOverlay,
                poseStack,
                bufferSource,
                table.getLevel(),
                (int) table.getBlockPos().asLong()
        );
        poseStack.popPose();
    }
}
