package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.client.renderers.LegacyModelBoxRenderer;

/**
 * Draws the banner item as a standing banner shrunk to fit: pole, crossbar and cloth, the cloth in
 * the dye the item's custom data holds ("color", read by BannerBlockItem for its name too), or
 * the texture's own colours when undyed.
 */
public final class BannerItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/banner.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;

    public BannerItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int dye = data.contains("color") ? data.getByte("color") & 15 : -1;
        int color = dye < 0 || dye > 15 ? 0xFFFFFF : DyeColor.byId(dye).getTextureDiffuseColor();
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        LegacyBlockItemTransforms.apply(displayContext, poseStack);
        // The banner is two blocks tall, so it is halved to fit one item slot.
        poseStack.scale(0.5F, 0.5F, 0.5F);
        poseStack.translate(0.0F, -1.0F, 0.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.0625F, 0.0F, -0.0625F, 0.0625F, 1.875F, 0.0625F, 44, 0, 2, 30, 2, TEX_W, TEX_H,
                packedLight);
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.5F, 1.75F, -0.0625F, 0.5F, 1.875F, 0.0625F, 0, 42, 16, 2, 2, TEX_W, TEX_H,
                packedLight);
        LegacyModelBoxRenderer.renderBoxColored(consumer, pose, -0.4375F, 0.125F, 0.0625F, 0.4375F, 1.75F, 0.125F, 0, 0, 14, 26, 1, TEX_W,
                TEX_H, packedLight, color >> 16 & 255, color >> 8 & 255, color & 255, 255);
        poseStack.popPose();
    }
}
