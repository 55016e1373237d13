/*
 * Builds the blade from three boxes stacked up the Y axis: a hilt from 0 to 0.375, a guard to
 * 0.4375, and a blade to 1.5. The pose is centred and scaled, and in the GUI also turned, before
 * the boxes are drawn. The blade's green and blue follow a slow sine of the player's tick count,
 * so its colour pulses toward red.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.LegacyModelBoxRenderer;

/**
 * Draws the hierophant's sacred (crimson) blade as a long sword: hilt, guard and a blade whose
 * edge glows with a slow pulse. It is held point-up diagonally as swords are, laid flat in the
 * GUI.
 */
public final class CrimsonBladeItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/crimson_blade.png");
    private static final float TEX_W = 32.0F;
    private static final float TEX_H = 64.0F;

    public CrimsonBladeItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // Whole ticks with no partial tick, so the pulse moves once per tick; with no player, as
        // when no world is loaded, it rests at tick 0.
        float ticks = Minecraft.getInstance().player == null ? 0.0F : Minecraft.getInstance().player.tickCount;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // In the GUI the blade is tipped 45 degrees and drawn smaller (0.55) to fit the slot;
        // elsewhere it is drawn at 0.75.
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(-45.0F));
            poseStack.scale(0.55F, 0.55F, 0.55F);
        } else {
            poseStack.scale(0.75F, 0.75F, 0.75F);
        }
        // Shifting down half a unit after scaling moves the 1.5-long model so that its middle lies
        // nearer the centre.
        poseStack.translate(0.0F, -0.5F, 0.0F);
        // The foil buffer adds the enchantment glint whenever the stack has foil.
        VertexConsumer consumer = ItemRenderer.getFoilBufferDirect(buffer, RenderType.entityCutoutNoCull(TEXTURE), false, stack.hasFoil());
        PoseStack.Pose pose = poseStack.last();
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.0625F, 0.0F, -0.0625F, 0.0625F, 0.375F, 0.0625F, 0, 0, 2, 6, 2, TEX_W, TEX_H,
                packedLight);
        LegacyModelBoxRenderer.renderBox(consumer, pose, -0.25F, 0.375F, -0.0625F, 0.25F, 0.4375F, 0.0625F, 0, 8, 8, 1, 2, TEX_W, TEX_H,
                packedLight);
        // glow runs from 160 to 240 (200 at sine 0); lowering green and blue while red stays at
        // 255 gives the red pulse.
        int glow = (int) (200.0F + Mth.sin(ticks / 10.0F) * 40.0F);
        LegacyModelBoxRenderer.renderBoxColored(consumer, pose, -0.09375F, 0.4375F, -0.03125F, 0.09375F, 1.5F, 0.03125F, 0, 12, 3, 17,
                1, TEX_W, TEX_H, packedLight, 255, glow, glow, 255);
        poseStack.popPose();
    }
}
