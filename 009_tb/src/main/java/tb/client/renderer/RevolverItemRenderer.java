/*
 * Draws a revolver item stack by picking one of twelve baked models from a cache indexed by
 * handle, metal and gun build. It then renders every pass of the chosen model. The cache fills on
 * the first render after construction or after reloadModel clears it, so reloadModel has to run
 * after a model reload, or stale models stay in use. Each index is read from the stack through
 * RevolverItem's part-texture and upgrade-level helpers.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import tb.api.RevolverUpgrade;
import tb.client.TBClientSetup;
import tb.common.item.RevolverItem;

/**
 * Item renderer for the revolver: one of the twelve baked revolver models, chosen by the handle's
 * texture (an upgrade may replace it), eldritch metal and the gun's build.
 */
public final class RevolverItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * The handle texture compared against: any other resolved handle texture selects the
     * replaced-handle models.
     */
    private static final ResourceLocation HANDLE = ResourceLocation.fromNamespaceAndPath("thaumicbases", "textures/item/revolver/handle.png");

    private final ItemRenderer itemRenderer;
    /** Baked models by [handle][metal][gun], fetched on first use after each model reload. */
    private BakedModel[][][] models;

    public RevolverItemRenderer() {
        super(net.minecraft.client.Minecraft.getInstance().getBlockEntityRenderDispatcher(), net.minecraft.client.Minecraft.getInstance().getEntityModels());
        this.itemRenderer = net.minecraft.client.Minecraft.getInstance().getItemRenderer();
    }

    /** Drops the baked models so the next frame fetches the newly baked ones. */
    public void reloadModel() {
        this.models = null;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // A stack of any other item draws nothing.
        if (!(stack.getItem() instanceof RevolverItem)) {
            return;
        }
        if (this.models == null) {
            // 2 × 2 × 3 = 12 entries; on the first two axes, index 1 passes true to revolverModel,
            // and gun is passed as 0, 1 or 2.
            this.models = new BakedModel[2][2][3];
            for (int handle = 0; handle < 2; handle++) {
                for (int metal = 0; metal < 2; metal++) {
                    for (int gun = 0; gun < 3; gun++) {
                        this.models[handle][metal][gun] = net.minecraft.client.Minecraft.getInstance().getModelManager()
                                .getModel(TBClientSetup.revolverModel(handle == 1, metal == 1, gun));
                    }
                }
            }
        }
        // Part 0 is resolved with HANDLE passed in; a result equal to HANDLE keeps index 0.
        boolean replacedHandle = !RevolverItem.resolvePartTexture(stack, 0, HANDLE).equals(HANDLE);
        boolean eldritch = RevolverItem.upgradeLevel(stack, RevolverUpgrade.ELDRITCH) > 0;
        // PRIMAL outranks HEAVY: a stack with both gets gun 2, HEAVY alone gives 1, and neither
        // gives 0.
        int gun = RevolverItem.upgradeLevel(stack, RevolverUpgrade.PRIMAL) > 0 ? 2 : RevolverItem.upgradeLevel(stack, RevolverUpgrade.HEAVY) > 0 ? 1 : 0;
        BakedModel model = this.models[replacedHandle ? 1 : 0][eldritch ? 1 : 0][gun];
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Every render pass and render type of the chosen model is drawn into its own buffer.
        for (BakedModel pass : model.getRenderPasses(stack, stack.hasFoil())) {
            for (RenderType type : pass.getRenderTypes(stack, stack.hasFoil())) {
                itemRenderer.renderModelLists(pass, stack, packedLight, packedOverlay, poseStack, buffers.getBuffer(type));
            }
        }
        poseStack.popPose();
    }
}
