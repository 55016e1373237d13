package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.blockentity.HungryChestBlockEntityRenderer;

/**
 * Draws the hungry chest item with the chest block's own baked layer, shut, through the
 * "hungry_chest" tuning profile and the plain block display transforms.
 */
public final class HungryChestItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/chesthungry.png");

    private ModelPart chest;

    public HungryChestItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // Baked on first use: the layer is only registered once the client has started.
        if (chest == null) {
            chest = Minecraft.getInstance().getEntityModels().bakeLayer(HungryChestBlockEntityRenderer.LAYER);
        }
        poseStack.pushPose();
        ItemRenderTuning.apply("hungry_chest", displayContext, poseStack);
        poseStack.translate(0.5F, 0.5F, 0.5F);
        LegacyBlockItemTransforms.apply(displayContext, poseStack);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        chest.render(poseStack, buffer.getBuffer(RenderType.entityCutout(TEXTURE)), packedLight, packedOverlay);
        poseStack.popPose();
    }
}
