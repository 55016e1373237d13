/*
 * Draws the shut trunk as three boxes after a per-item tuning step and the block display
 * transforms: a body, a lid and a latch. The boxes are given around the block centre, because the
 * pose is moved there and never moved back.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.LegacyModelBoxRenderer;

/**
 * Draws the traveling trunk item as the trunk at rest: body, shut lid and latch, in the trunk
 * entity's texture, through the "traveling_trunk" tuning profile and the block display transforms.
 */
public final class TravelingTrunkItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/trunk.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;

    public TravelingTrunkItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Tuning is applied first, so it acts on the pose before centring and the display
        // transforms.
        ItemRenderTuning.apply("traveling_trunk", displayContext, poseStack);
        poseStack.translate(0.5F, 0.5F, 0.5F);
        LegacyBlockItemTransforms.apply(displayContext, poseStack);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // The body runs from -0.5 up to 0.125, ten sixteenths tall, and is one sixteenth in from
        // each side.
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.4375F, -0.5F, -0.4375F, 0.4375F, 0.125F, 0.4375F, 0, 19, 14, 10, 14, TEX_W,
                TEX_H, packedLight);
        // The lid sits directly on the body, from 0.125 to 0.4375, five sixteenths tall.
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.4375F, 0.125F, -0.4375F, 0.4375F, 0.4375F, 0.4375F, 0, 0, 14, 5, 14, TEX_W,
                TEX_H, packedLight);
        // The latch stands on the front face from 0 to 0.25, so it straddles the seam between body
        // and lid at 0.125.
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.0625F, 0.0F, -0.5F, 0.0625F, 0.25F, -0.4375F, 0, 0, 2, 4, 1, TEX_W, TEX_H,
                packedLight);
        poseStack.popPose();
    }
}
