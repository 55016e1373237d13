/*
 * Item renderer for casting bracelets. It draws a baked model chosen by the bracelet's kind and,
 * if the stack holds a focus item, a translucent cube tinted with the focus colour above it. In
 * third-person hand contexts nothing is drawn while the local client player is invisible. The
 * BLAZE kind is always drawn at full brightness.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import tb.client.TBClientSetup;
import tb.common.item.CastingBraceletItem;

import thaumcraft.client.renderers.LegacyModelBoxRenderer;
import thaumcraft.common.items.TCFunctionalItems;

public final class CastingBraceletItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation FOCUS_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/wand.png");

    private final ItemRenderer itemRenderer;

    public CastingBraceletItemRenderer() {
        super(net.minecraft.client.Minecraft.getInstance().getBlockEntityRenderDispatcher(), net.minecraft.client.Minecraft.getInstance().getEntityModels());
        this.itemRenderer = net.minecraft.client.Minecraft.getInstance().getItemRenderer();
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (!(stack.getItem() instanceof CastingBraceletItem bracelet)) {
            return;
        }
        // This check reads the local client player's invisibility, not that of whoever the item is
        // being drawn for.
        if ((displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
            && net.minecraft.client.Minecraft.getInstance().player != null
            && net.minecraft.client.Minecraft.getInstance().player.isInvisible()) {
            return;
        }

        poseStack.pushPose();
        // The 0.05 scale makes 20 model units equal one block, so the focus cube's 2-unit edge is
        // 0.1 blocks.
        poseStack.translate(0.5F, 0.2F, 0.5F);
        poseStack.scale(0.05F, 0.05F, 0.05F);
        // 0xF000F0 is full brightness, so the BLAZE model ignores world light. Other kinds use the
        // caller's light.
        int light = bracelet.kind() == CastingBraceletItem.Kind.BLAZE ? 0xF000F0 : packedLight;
        renderModel(TBClientSetup.castingBraceletModel(bracelet.kind()), stack, poseStack, buffers, light, packedOverlay);

        ItemStack focus = bracelet.getFocus(stack);
        if (focus.getItem() instanceof TCFunctionalItems.FocusItem focusItem) {
            // The time is given in 50 ms units, the length of one tick, and wraps at 1,000,000 ms
            // so the float stays precise as the clock grows.
            int color = focusItem.focusColor(focus, (System.currentTimeMillis() % 1_000_000L) / 50.0F);
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(FOCUS_TEXTURE));
            // A 2-unit cube spanning Y 2.75 to 4.75, above the model origin, on a 32x32 texture.
            // It is lit fully and drawn at alpha 230 of 255 with the focus colour's RGB bytes.
            LegacyModelBoxRenderer.renderBoxColored(
                consumer,
                poseStack.last(),
                -1.0F,
                2.75F,
                -1.0F,
                1.0F,
                4.75F,
                1.0F,
                0,
                0,
                6,
                6,
                6,
                32.0F,
                32.0F,
                0x00F000F0,
                color >> 16 & 255,
                color >> 8 & 255,
                color & 255,
                230
            );
        }
        poseStack.popPose();
    }

    /**
     * Each render pass is drawn once for every render type it reports, each into that type's own
     * buffer. stack.hasFoil() is passed as the flag to both queries.
     */
    private void renderModel(ModelResourceLocation model, ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BakedModel baked = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(model);
        for (BakedModel pass : baked.getRenderPasses(stack, stack.hasFoil())) {
            for (RenderType type : pass.getRenderTypes(stack, stack.hasFoil())) {
                VertexConsumer consumer = buffers.getBuffer(type);
                itemRenderer.renderModelLists(pass, stack, packedLight, packedOverlay, poseStack, consumer);
            }
        }
    }
}
