/*
 * Renders a relocator's field as a beam along its FACING direction, with a length equal to the
 * block entity's power. ATTRACTING sets which way the beam runs and its colour: when pulling it
 * runs from the far end to the centre, and when pushing from the centre outward.
 */
package tb.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import tb.common.block.RelocatorBlock;
import tb.common.blockentity.RelocatorBlockEntity;

/**
 * Shows a relocator's field as a faint beam out of its open face, yellow when pushing and blue
 * when pulling; nothing while it is powered.
 */
public final class RelocatorBlockEntityRenderer implements BlockEntityRenderer<RelocatorBlockEntity> {
    public RelocatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RelocatorBlockEntity relocator, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = relocator.getBlockState();
        // No beam when the state has no FACING, when POWERED is set, or when power is zero or
        // less.
        if (!state.hasProperty(RelocatorBlock.FACING) || state.getValue(RelocatorBlock.POWERED) || relocator.power() <= 0) {
            return;
        }
        Direction facing = state.getValue(RelocatorBlock.FACING);
        Vec3 center = new Vec3(0.5D, 0.5D, 0.5D);
        // The facing's unit steps are scaled by power: facing north with power 4 puts the end at
        // (0.5, 0.5, -3.5).
        Vec3 end = center.add(new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ()).scale(relocator.power()));
        // Wrapping game time at 24000 keeps the float animation value small.
        float ticks = (relocator.getLevel() == null ? 0L : relocator.getLevel().getGameTime() % 24000L) + partialTick;
        boolean attracting = state.getValue(RelocatorBlock.ATTRACTING);
        // Start and end swap with ATTRACTING, so the beam begins at the far end when pulling and
        // at the centre when pushing.
        AuraLinkerBlockEntityRenderer.renderBeam(poseStack, buffers, attracting ? end : center, attracting ? center : end,
                attracting ? 0x0077FF : 0xFFFF77, ticks);
    }

    @Override
    public boolean shouldRenderOffScreen(RelocatorBlockEntity blockEntity) {
        // The beam can stretch past the block's own bounds, so it is still drawn when the block is
        // off screen.
        return true;
    }
}
