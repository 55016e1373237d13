/*
 * Shows the output of the thaumatorium's display recipes on the block's facing side, cycling to
 * the next recipe every 40 ticks. The item is drawn in the FIXED display context at three-quarter
 * size, turned to face outward.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.blockentities.ThaumatoriumBlockEntity;
import thaumcraft.common.blocks.ThaumatoriumBlock;

public final class ThaumatoriumBlockEntityRenderer implements BlockEntityRenderer<ThaumatoriumBlockEntity> {
    private final ItemRenderer itemRenderer;

    public ThaumatoriumBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(ThaumatoriumBlockEntity thaumatorium, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        List<CrucibleRecipe> recipes = thaumatorium.displayRecipes();
        // With no recipes there is nothing to cycle through, which also keeps the modulo below
        // from dividing by zero.
        if (recipes.isEmpty()) return;
        long ticks = thaumatorium.getLevel() == null ? 0L : thaumatorium.getLevel().getGameTime();
        // For example, with 3 recipes at tick 100 the index is (100 / 40) % 3 = 2; at tick 130 it
        // is 3 % 3 = 0. Without a level, ticks stay 0, so the first recipe is always shown.
        ItemStack output = recipes.get((int) ((ticks / 40L) % recipes.size())).getRecipeOutput();
        if (output.isEmpty()) return;
        Direction facing = thaumatorium.getBlockState().getValue(ThaumatoriumBlock.FACING);
        poseStack.pushPose();
        // Dividing the step by 1.99 instead of 2 puts the item about 0.5025 from the centre, just
        // outside the facing face.
        poseStack.translate(0.5F + (float) facing.getStepX() / 1.99F, 1.325F, 0.5F + (float) facing.getStepZ() / 1.99F);
        // SOUTH and the vertical directions fall to 0 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(switch (facing) {
            case NORTH -> 180.0F;
            case WEST -> 270.0F;
            case EAST -> 90.0F;
            default -> 0.0F;
        }));
        poseStack.scale(0.75F, 0.75F, 0.75F);
        itemRenderer.renderStatic(output.copyWithCount(1), ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, buffer, thaumatorium.getLevel(), thaumatorium.getBlockPos().hashCode());
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(ThaumatoriumBlockEntity thaumatorium) {
        return true;
    }
}
