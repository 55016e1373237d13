/*
 * Renders a node manipulator block entity in three steps. The base model is drawn centred in the
 * block. A focus model, picked from the block state's FOCUS value, is spun about the vertical axis
 * above it. When that focus has a kind, a beam in the kind's colour runs down into the block
 * below. The private renderModel helper draws the models through the item renderer with an empty
 * stack.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import tb.client.TBClientSetup;
import tb.common.block.NodeManipulatorBlock;
import tb.common.blockentity.NodeManipulatorBlockEntity;

/**
 * Draws the manipulator base (the block itself is invisible), the fitted focus turning above it,
 * and a beam in the focus's colour down into the node below.
 */
public final class NodeManipulatorBlockEntityRenderer implements BlockEntityRenderer<NodeManipulatorBlockEntity> {
    private final ItemRenderer itemRenderer;

    public NodeManipulatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(NodeManipulatorBlockEntity manipulator, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Game ticks plus the partial tick let the spin move smoothly between ticks; a missing
        // level counts as tick 0.
        float ticks = (manipulator.getLevel() == null ? 0L : manipulator.getLevel().getGameTime()) + partialTick;
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.5D, 0.5D);
        renderModel(TBClientSetup.NODE_MANIPULATOR_BASE, poseStack, buffers, packedLight, packedOverlay);
        NodeManipulatorBlock.FocusState focus = manipulator.getBlockState().getValue(NodeManipulatorBlock.FOCUS);
        ModelResourceLocation focusModel = TBClientSetup.nodeManipulatorFocus(focus);
        // When nodeManipulatorFocus gives no model for the focus state, only the base is drawn.
        if (focusModel != null) {
            // Two degrees per tick, wrapped at 360: at tick 200 the focus faces 400 % 360 = 40
            // degrees.
            poseStack.mulPose(Axis.YP.rotationDegrees(ticks * 2.0F % 360.0F));
            // 0xF000F0 is the packed value for full block and sky light, so the focus is lit the
            // same whatever the light at the block.
            renderModel(focusModel, poseStack, buffers, 0xF000F0, packedOverlay);
        }
        // Popping undoes the centring and spin, so the beam below uses block-corner coordinates.
        poseStack.popPose();
        if (focus.kind() != null) {
            // From y 0.3, just under the centre, down to y -0.5, the centre of the block beneath.
            AuraLinkerBlockEntityRenderer.renderBeam(poseStack, buffers, new Vec3(0.5D, 0.3D, 0.5D), new Vec3(0.5D, -0.5D, 0.5D),
                    focus.kind().beamColor(), ticks);
        }
    }

    /**
     * Draws every render pass and render type of the named baked model into its matching buffer at
     * the current pose.
     */
    private void renderModel(ModelResourceLocation location, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        BakedModel model = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(location);
        for (BakedModel pass : model.getRenderPasses(ItemStack.EMPTY, false)) {
            for (RenderType type : pass.getRenderTypes(ItemStack.EMPTY, false)) {
                itemRenderer.renderModelLists(pass, ItemStack.EMPTY, light, overlay, poseStack, buffers.getBuffer(type));
            }
        }
    }
}
