/*
 * Draws the enchanter's two inventory items above the block. Slot 0 is drawn laid flat and tilted.
 * Slot 1 is drawn only if it holds a casting wand, which bobs and wobbles with wall-clock time.
 * render pushes a shared 0.75 lift and each helper nests its own push and pop, so no transform
 * leaks between the two items or out to other renderers.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.common.LegacyMachineRenderState;
import thaumic.tinkerer.common.blockentity.OsmoticEnchanterBlockEntity;

public final class OsmoticEnchanterBlockEntityRenderer implements BlockEntityRenderer<OsmoticEnchanterBlockEntity> {
    private final ItemRenderer items;

    public OsmoticEnchanterBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        items = context.getItemRenderer();
    }

    @Override
    public void render(OsmoticEnchanterBlockEntity enchanter, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Raises both items 0.75 of a block above the block's origin.
        poseStack.translate(0.0F, 0.75F, 0.0F);
        renderTool(enchanter, enchanter.getItem(0), poseStack, buffer, packedLight, packedOverlay);
        renderWand(enchanter, enchanter.getItem(1), poseStack, buffer, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderTool(OsmoticEnchanterBlockEntity enchanter, ItemStack stack, PoseStack poseStack,
                            MultiBufferSource buffer, int light, int overlay) {
        // An empty tool slot draws nothing.
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        // The pose calls below compose so that the last one acts first on the item's vertices, so
        // reordering them moves the item.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.scale(0.7F, 0.7F, 0.7F);
        poseStack.translate(0.6F, -0.2F, 0.0F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(30.0F));
        poseStack.translate(0.5F, 0.5F, 0.0F);
        // Drawing a one-item copy keeps the slot's stack count from affecting the model. The block
        // position hash seeds the model's randomness, and the wand adds 1 so the two items get
        // different seeds.
        items.renderStatic(stack.copyWithCount(1), ItemDisplayContext.NONE, light, overlay, poseStack, buffer,
                enchanter.getLevel(), enchanter.getBlockPos().hashCode());
        poseStack.popPose();
    }

    private void renderWand(OsmoticEnchanterBlockEntity enchanter, ItemStack stack, PoseStack poseStack,
                            MultiBufferSource buffer, int light, int overlay) {
        // Anything other than a casting wand, including an empty slot whose item is air, draws
        // nothing.
        if (!((Object) stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) return;
        // Motion follows system time rather than game ticks or partialTick, so the offset and
        // wobble are read from the clock on each frame.
        long milliseconds = System.currentTimeMillis();
        poseStack.pushPose();
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.scale(0.5F, 0.5F, 0.5F);
        poseStack.translate(0.6F, 1.5F, -0.1F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(-70.0F));
        poseStack.translate(0.0F, 0.0F, LegacyMachineRenderState.enchanterWandOffset(milliseconds));
        // Translating out by 0.325, rotating and translating back makes the wobble pivot 0.325
        // along y rather than at the origin.
        poseStack.translate(0.0F, 0.325F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(LegacyMachineRenderState.enchanterWandWobble(milliseconds)));
        poseStack.translate(0.0F, -0.325F, 0.0F);
        // Staffs are moved 2.0 along y (0.5 + 1.5) and scaled to 0.9, while other wands move 1.0.
        if (wand.isStaff(stack)) {
            poseStack.translate(0.0F, 0.5F, 0.0F);
            poseStack.translate(0.0F, 1.5F, 0.0F);
            poseStack.scale(0.9F, 0.9F, 0.9F);
        } else {
            poseStack.translate(0.0F, 1.0F, 0.0F);
        }
        // Half a turn about x draws the wand upside down.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        items.renderStatic(stack.copyWithCount(1), ItemDisplayContext.NONE, light, overlay, poseStack, buffer,
                enchanter.getLevel(), enchanter.getBlockPos().hashCode() + 1);
        poseStack.popPose();
    }
}
