/*
 * Renders a node linker block entity. It first draws a baked model centred in the block through
 * the item renderer. Then, if the linker holds a link coordinate, it draws a beam from that
 * coordinate to this block's centre using the aura linker renderer's shared beam helper. The beam
 * is drawn in this block's local space, so its far end is given as an offset from this block's
 * position.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import tb.client.TBClientSetup;
import tb.common.blockentity.NodeLinkerBlockEntity;

/**
 * Draws the node linker model (the block itself is invisible) and, when linked, a purple beam from
 * the linked linker to this one.
 */
public final class NodeLinkerBlockEntityRenderer implements BlockEntityRenderer<NodeLinkerBlockEntity> {
    private final ItemRenderer itemRenderer;

    public NodeLinkerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(NodeLinkerBlockEntity linker, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // The model is drawn about the block centre; the push and pop keep this offset away from
        // the beam, whose coordinates start at the block's corner.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        BakedModel model = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(TBClientSetup.NODE_LINKER_MODEL);
        // Every render pass and render type of the model goes to its own buffer, with an empty
        // stack because no item is involved.
        for (BakedModel pass : model.getRenderPasses(ItemStack.EMPTY, false)) {
            for (RenderType type : pass.getRenderTypes(ItemStack.EMPTY, false)) {
                itemRenderer.renderModelLists(pass, ItemStack.EMPTY, packedLight, packedOverlay, poseStack, buffers.getBuffer(type));
            }
        }
        poseStack.popPose();
        if (linker.linkCoord() != null) {
            // Subtracting this block's position makes the link relative, and atCenterOf adds 0.5
            // on each axis, so a link 3 blocks east starts at (3.5, 0.5, 0.5).
            Vec3 start = Vec3.atCenterOf(linker.linkCoord().subtract(linker.getBlockPos()));
            // Game time wraps at 24000 to keep the float animation value small; without a level
            // the animation uses 0.
            float ticks = (linker.getLevel() == null ? 0L : linker.getLevel().getGameTime() % 24000L) + partialTick;
            AuraLinkerBlockEntityRenderer.renderBeam(poseStack, buffers, start, new Vec3(0.5D, 0.5D, 0.5D), 0xA040FF, ticks);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(NodeLinkerBlockEntity blockEntity) {
        // The beam can reach far beyond this block, so it must still draw when the block itself is
        // out of view.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 128;
    }
}
