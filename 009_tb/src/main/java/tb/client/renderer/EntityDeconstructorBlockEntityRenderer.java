/*
 * Draws the entity deconstructor as a base model plus one overlay for each aspect crystal it
 * holds. The base is lit by the world, while each crystal overlay is drawn translucent and
 * full-bright on the block atlas so it glows. The six aspects are checked independently, so any
 * combination of crystals can appear.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemStack;

import tb.client.TBClientSetup;
import tb.common.blockentity.EntityDeconstructorBlockEntity;

import thaumcraft.api.aspects.Aspect;

public final class EntityDeconstructorBlockEntityRenderer implements BlockEntityRenderer<EntityDeconstructorBlockEntity> {
    private final ItemRenderer itemRenderer;

    public EntityDeconstructorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(EntityDeconstructorBlockEntity deconstructor, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // The block is centred horizontally at floor level and scaled to 0.4. All layers share
        // this transform, so the overlays line up with the base.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.scale(0.4F, 0.4F, 0.4F);

        // The base is drawn first with the caller's light and overlay.
        renderStandard(TBClientSetup.DECONSTRUCTOR_BASE, poseStack, buffers, packedLight, packedOverlay);
        if (deconstructor.hasCrystal(Aspect.AIR)) {
            renderEmissive(TBClientSetup.DECONSTRUCTOR_AIR, poseStack, buffers);
        }
        if (deconstructor.hasCrystal(Aspect.FIRE)) {
            renderEmissive(TBClientSetup.DECONSTRUCTOR_FIRE, poseStack, buffers);
        }
        if (deconstructor.hasCrystal(Aspect.WATER)) {
            renderEmissive(TBClientSetup.DECONSTRUCTOR_WATER, poseStack, buffers);
        }
        if (deconstructor.hasCrystal(Aspect.EARTH)) {
            renderEmissive(TBClientSetup.DECONSTRUCTOR_EARTH, poseStack, buffers);
        }
        if (deconstructor.hasCrystal(Aspect.ORDER)) {
            renderEmissive(TBClientSetup.DECONSTRUCTOR_ORDER, poseStack, buffers);
        }
        if (deconstructor.hasCrystal(Aspect.ENTROPY)) {
            renderEmissive(TBClientSetup.DECONSTRUCTOR_ENTROPY, poseStack, buffers);
        }
        poseStack.popPose();
    }

    /**
     * The model is drawn with ItemStack.EMPTY in every render type each pass reports.
     */
    private void renderStandard(ModelResourceLocation model, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BakedModel baked = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(model);
        for (BakedModel pass : baked.getRenderPasses(ItemStack.EMPTY, false)) {
            for (RenderType type : pass.getRenderTypes(ItemStack.EMPTY, false)) {
                itemRenderer.renderModelLists(pass, ItemStack.EMPTY, packedLight, packedOverlay, poseStack, buffers.getBuffer(type));
            }
        }
    }

    /**
     * The model's own render types are ignored. Every pass goes into one entityTranslucentEmissive
     * buffer on the block atlas at 0xF000F0, full brightness with no overlay, so these models'
     * textures must be on that atlas.
     */
    private void renderEmissive(ModelResourceLocation model, PoseStack poseStack, MultiBufferSource buffers) {
        BakedModel baked = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(model);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS));
        for (BakedModel pass : baked.getRenderPasses(ItemStack.EMPTY, false)) {
            itemRenderer.renderModelLists(pass, ItemStack.EMPTY, 0xF000F0, OverlayTexture.NO_OVERLAY, poseStack, consumer);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(EntityDeconstructorBlockEntity blockEntity) {
        // The block is still drawn when its own bounding box falls outside the view frustum.
        return true;
    }
}
