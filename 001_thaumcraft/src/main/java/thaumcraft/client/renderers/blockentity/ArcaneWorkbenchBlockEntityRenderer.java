/*
 * Draws the items held by an arcane workbench. A wand in slot 10 is shown lying on the worktop. If
 * the bench is upgraded, the wands in slots 11 to 19 are also shown as a 3×3 grid on the side that
 * matches the block's facing. Items of other types in these slots are not drawn. Each item gets
 * its own pose push and is drawn as a single-count copy.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.item.ItemRenderTuning;
import thaumcraft.common.blockentities.ArcaneWorkbenchBlockEntity;
import thaumcraft.common.blocks.ChargedArcaneWorkbenchBlock;
import thaumcraft.common.items.TCFunctionalItems;

public final class ArcaneWorkbenchBlockEntityRenderer implements BlockEntityRenderer<ArcaneWorkbenchBlockEntity> {
    private final ItemRenderer itemRenderer;

    public ArcaneWorkbenchBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // The item renderer is taken once from the provider context and reused for every frame.
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
            ArcaneWorkbenchBlockEntity workbench,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        ItemStack wand = workbench.getItem(10);
        // Only wand casting items are drawn; any other stack in slot 10 is ignored.
        if (wand.getItem() instanceof TCFunctionalItems.WandCastingItem) {
            poseStack.pushPose();
            poseStack.translate(0.65D, 1.0625D, 0.25D);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(20.0F));
            poseStack.scale(0.75F, 0.75F, 0.75F);
            // After the fixed placement, the pose goes through ItemRenderTuning under the GUI
            // context, using this key.
            ItemRenderTuning.apply("arcane_workbench_wand", ItemDisplayContext.GUI, poseStack);
            itemRenderer.renderStatic(
                    wand.copyWithCount(1),
                    ItemDisplayContext.NONE,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    buffer,
                    workbench.getLevel(),
                    (int) workbench.getBlockPos().asLong()
            );
            poseStack.popPose();
        }

        // The charging grid only exists on an upgraded bench, so a plain bench stops after the
        // wand.
        if (!workbench.isUpgraded()) {
            return;
        }

        Direction facing = workbench.getBlockState().getValue(ChargedArcaneWorkbenchBlock.FACING);
        // This maps the facing to a yaw about the block center. SOUTH and any other value give 0°,
        // so the grid stays on the unrotated face.
        float yaw = switch (facing) {
            case WEST -> 270.0F;
            case NORTH -> 180.0F;
            case EAST -> 90.0F;
            default -> 0.0F;
        };
        poseStack.pushPose();
        // The turn happens around the block center by translating there, rotating, and translating
        // back, so the slot offsets below stay in block coordinates.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        for (int slot = 11; slot < 20; slot++) {
            ItemStack charging = workbench.getItem(slot);
            if (!(charging.getItem() instanceof TCFunctionalItems.WandCastingItem)) {
                continue;
            }
            int index = slot - 11;
            poseStack.pushPose();
            // Slot 11 + i goes to column i % 3 and row i / 3, each step a quarter block. For
            // example, slot 15 has index 4 and lands at (0.5, 0.5), the center. z = 0.985 places
            // it just inside the face.
            poseStack.translate(0.25D + (double) (index % 3) * 0.25D, 0.25D + (double) (index / 3) * 0.25D, 0.985D);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-45.0F));
            poseStack.scale(0.24F, 0.24F, 0.24F);
            itemRenderer.renderStatic(
                    charging.copyWithCount(1),
                    ItemDisplayContext.NONE,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    buffer,
                    workbench.getLevel(),
                    (int) (workbench.getBlockPos().asLong() + slot)
            );
            poseStack.popPose();
        }
        poseStack.popPose();
    }
}
