package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import net.minecraft.world.item.DyeColor;

import thaumcraft.common.blockentities.BannerBlockEntity;

/**
 * Draws a thaumcraft banner: pole and crossbar when standing (turned in 22.5 degree steps of its
 * rotation), crossbar only on a wall, and a cloth in the banner's dye colour that sways in the wind.
 */
public final class BannerBlockEntityRenderer implements BlockEntityRenderer<BannerBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/banner.png");
    private static final float TEX_W = 64.0F;
    private static final float TEX_H = 64.0F;

    public BannerBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(BannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        float ticks = banner.getLevel() == null ? 0.0F : banner.getLevel().getGameTime() + partialTick;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-banner.rotation() * 22.5F));
        PoseStack.Pose pose = poseStack.last();
        float barZ = banner.onWall() ? 0.4375F : 0.0F;
        if (!banner.onWall()) {
            LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.0625F, 0.0F, -0.0625F, 0.0625F, 1.875F, 0.0625F, 44, 0, 2, 30, 2,
                    TEX_W, TEX_H, packedLight);
        }
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.5F, 1.75F, barZ - 0.0625F, 0.5F, 1.875F, barZ + 0.0625F, 0, 42, 16, 2,
                2, TEX_W, TEX_H, packedLight);
        // The cloth hangs from the crossbar and swings a few degrees about it.
        poseStack.translate(0.0F, 1.75F, barZ);
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.sin(ticks / 20.0F) * 5.0F));
        // A dyed banner takes its dye's colour; an undyed (cultist) banner keeps the texture's own.
        int color = banner.color() < 0 ? 0xFFFFFF : DyeColor.byId(banner.color()).getTextureDiffuseColor();
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), -0.4375F, -1.625F, -0.03125F, 0.4375F, 0.0F, 0.03125F, 0, 0,
                14, 26, 1, TEX_W, TEX_H, packedLight, color >> 16 & 255, color >> 8 & 255, color & 255, 255);
        poseStack.popPose();
    }
}
