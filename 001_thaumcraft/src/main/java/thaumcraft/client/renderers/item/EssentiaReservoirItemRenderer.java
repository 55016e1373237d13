/*
 * Draws the reservoir item as three boxes around the block centre after the block display
 * transforms: a metal rim at the bottom and top, and a glass tank between them. The rims use a
 * cutout render type and the glass a translucent one, both on the same texture. The creative
 * reservoir item changes only the rims' tint.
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
import thaumcraft.common.registry.TCItems;

/**
 * Draws the essentia reservoir item (and its creative form, tinted gold) as the reservoir block:
 * a glass tank between two metal rims, with the block display transforms.
 */
public final class EssentiaReservoirItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/reservoir.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;

    public EssentiaReservoirItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // Only the creative reservoir item is tinted; any other stack through this renderer draws
        // plain.
        boolean creative = stack.is(TCItems.CREATIVE_ESSENTIA_RESERVOIR.get());
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        LegacyBlockItemTransforms.apply(displayContext, poseStack);
        // One pose is taken after the transforms and shared by both buffers, so the rims and glass
        // line up.
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer metal = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The creative tint keeps red at 255 and lowers green to 215 and blue to 80; the plain
        // reservoir leaves all three at 255, which is untinted.
        int blue = creative ? 80 : 255;
        // The bottom rim runs from -0.5 to -0.375, two sixteenths tall; the top rim mirrors it
        // from 0.375 to 0.5.
        LegacyModelBoxRenderer.renderBoxColored(metal, pose, -0.5F, -0.5F, -0.5F, 0.5F, -0.375F, 0.5F, 0, 0, 16, 2, 16, TEX_W, TEX_H,
                packedLight, 255, creative ? 215 : 255, blue, 255);
        LegacyModelBoxRenderer.renderBoxColored(metal, pose, -0.5F, 0.375F, -0.5F, 0.5F, 0.5F, 0.5F, 0, 0, 16, 2, 16, TEX_W, TEX_H,
                packedLight, 255, creative ? 215 : 255, blue, 255);
        VertexConsumer glass = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        // The glass is one sixteenth in from each side and fills exactly the gap between the two
        // rims.
        LegacyModelBoxRenderer.renderBox(glass, pose, -0.4375F, -0.375F, -0.4375F, 0.4375F, 0.375F, 0.4375F, 0, 20, 14, 12, 14, TEX_W,
                TEX_H, packedLight);
        poseStack.popPose();
    }
}
