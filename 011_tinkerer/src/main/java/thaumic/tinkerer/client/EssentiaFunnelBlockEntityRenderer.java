/*
 * Renders the item in a funnel's first slot as a single ground-style item floating inside the
 * block, and draws nothing when that slot is empty.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.blockentity.EssentiaFunnelBlockEntity;

public final class EssentiaFunnelBlockEntityRenderer
        implements BlockEntityRenderer<EssentiaFunnelBlockEntity> {
    /**
     * Taken from the provider context once at construction and reused for every frame.
     */
    private final ItemRenderer items;

    public EssentiaFunnelBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.items = context.getItemRenderer();
    }

    @Override
    public void render(
            EssentiaFunnelBlockEntity funnel,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        ItemStack jar = funnel.getItem(0);
        if (jar.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Moves to the block's horizontal centre, 0.365 blocks up, before the item is drawn.
        poseStack.translate(0.5F, 0.365F, 0.5F);
        // Draws a one-item copy and leaves the slot's stack itself untouched. The block position's
        // hash is the seed passed to the renderer, so each funnel gets a fixed value.
        items.renderStatic(
                jar.copyWithCount(1),
                ItemDisplayContext.GROUND,
                packedLight,
                packedOverlay,
                poseStack,
                buffer,
                funnel.getLevel(),
                funnel.getBlockPos().hashCode()
        );
        // Restores the pose pushed above so later renderers start from the untransformed stack.
        poseStack.popPose();
    }
}
