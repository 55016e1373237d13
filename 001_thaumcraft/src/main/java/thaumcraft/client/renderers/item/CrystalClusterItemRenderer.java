/*
 * Renders crystal cluster items. The eldritch crystal takes its own path: it draws the Base and
 * Crystal groups of an OBJ model with separate textures, the crystal translucent at fixed full
 * light. Every other stack goes to CrystalClusterRenderHelper with a crystal part built once per
 * instance, with an extra shrink in the GUI. One push/pop pair spans both branches, and the
 * eldritch branch pops early before returning.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.CrystalClusterRenderHelper;
import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.registry.TCItems;

public final class CrystalClusterItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation ELDRITCH_MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/models/vcrystal.obj");
    private static final ResourceLocation ELDRITCH_BASE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/blocks/crust.png");
    private static final ResourceLocation ELDRITCH_CRYSTAL = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/models/vcrystal.png");

    /**
     * Built once in the constructor and reused for every non-eldritch stack.
     */
    private final ModelPart crystal;

    public CrystalClusterItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.crystal = CrystalClusterRenderHelper.createCrystalPart();
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        // This branch pops itself before returning. Dropping that pop would leave the caller's
        // pose stack unbalanced.
        if (stack.is(TCItems.ELDRITCH_CRYSTAL.get())) {
            renderEldritch(displayContext, poseStack, buffer, packedLight);
            poseStack.popPose();
            return;
        }
        if (displayContext == ItemDisplayContext.GUI) {
            // Scales by 0.68 about (0.5, 0, 0.5) and lifts by 0.12. The corner (0, 0, 0) maps to
            // (0.16, 0.12, 0.16).
            poseStack.translate(0.5F, 0.12F, 0.5F);
            poseStack.scale(0.68F, 0.68F, 0.68F);
            poseStack.translate(-0.5F, 0.0F, -0.5F);
        }
        // Only the overlay reaches the helper; packedLight is not passed on.
        CrystalClusterRenderHelper.renderItemCluster(stack, crystal, poseStack, buffer, packedOverlay);
        poseStack.popPose();
    }

    private static void renderEldritch(ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Centring lets the GUI yaw and scale pivot on the block middle. The -90° X turn then
        // reorients the OBJ axes, and the -0.5 Z shift applies in that rotated frame.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.mulPose(Axis.YP.rotationDegrees(-25.0F));
            poseStack.scale(0.82F, 0.82F, 0.82F);
        }
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.translate(0.0F, 0.0F, -0.5F);

        VertexConsumer base = buffer.getBuffer(RenderType.entityCutoutNoCull(ELDRITCH_BASE));
        // The base uses cutout with the item's own light, in opaque white.
        LegacyObjPartRenderer.render(ELDRITCH_MODEL, "Base", base, poseStack.last(), packedLight, 255, 255, 255, 255);

        VertexConsumer crystal = buffer.getBuffer(RenderType.entityTranslucent(ELDRITCH_CRYSTAL));
        // 0x00F000F0 packs full block and sky light, so the crystal always looks lit. Alpha 179 is
        // about 70%.
        LegacyObjPartRenderer.render(ELDRITCH_MODEL, "Crystal", crystal, poseStack.last(), 0x00F000F0,
                255, 255, 255, 179);
    }
}
