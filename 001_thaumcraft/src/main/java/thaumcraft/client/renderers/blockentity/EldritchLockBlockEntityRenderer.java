/*
 * Draws a lock block entity in three passes: four chains of wobbling cubes radiating from the
 * block centre around the facing axis, a projective field rectangle on the facing side, and a
 * runed tablet item set just beyond that face. The tile's count shrinks the chains as it grows
 * and, when negative, hides the tablet, while its facing drives every rotation. Camera-entity
 * ticks plus the partial tick drive the wobble, and the chain and tablet passes each push and pop
 * the pose stack.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.blockentities.EldritchLockBlockEntity;
import thaumcraft.common.registry.TCItems;

public final class EldritchLockBlockEntityRenderer implements BlockEntityRenderer<EldritchLockBlockEntity> {
    private static final ResourceLocation CUBE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/eldritch_cube.png");
    private static final double LEGACY_ENTITY_ITEM_CENTER_Y = 0.25d;
    private final ItemRenderer itemRenderer;

    public EldritchLockBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(EldritchLockBlockEntity tile, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Direction facing = tile.facing();
        // Time in ticks for the wobble; with no camera entity it stays at 0, so the cubes still
        // draw but do not move.
        float ticks = Minecraft.getInstance().getCameraEntity() == null ? 0.0F
                : Minecraft.getInstance().getCameraEntity().tickCount + partialTick;

        renderCubeChains(tile.count(), facing, ticks, poseStack, buffer, packedLight);
        EldritchDeepFieldRenderer.renderRect(tile, partialTick, poseStack, buffer, facing, -2.0F, 3.0F, -2.0F, 3.0F, 0.5F);
        // A negative count skips the tablet while the chains and field still draw.
        if (tile.count() >= 0) {
            renderTablet(tile, facing, poseStack, buffer, packedLight);
        }
    }

    private static void renderCubeChains(int count, Direction facing, float ticks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        VertexConsumer cube = buffer.getBuffer(RenderType.entityCutoutNoCull(CUBE));
        poseStack.pushPose();
        poseStack.translate(0.5d, 0.5d, 0.5d);
        for (int arm = 0; arm < 4; arm++) {
            poseStack.pushPose();
            rotateAroundFacing(poseStack, facing, arm * 90.0F);
            // Each arm loses cubes as the count rises, staggered per arm
            int end = 5 - (count + arm * 5) / 20;
            // With integer division, count 0 gives end 5 on every arm (four cubes, parts 1 to 4);
            // count 10 gives end 5, 5, 4, 4 for arms 0 to 3; a count of 80 or more leaves no cubes
            // on any arm.
            for (int part = 1; part < end; part++) {
                poseStack.pushPose();
                // Cube centres sit 0.75, 1.25, 1.75 and 2.25 along the arm from the block centre.
                poseStack.translate(0.0F, 0.25F + 0.5F * part, 0.0F);
                float wobble = Mth.sin((ticks + part * 10.0F + arm * 20.0F) / 20.0F) * 0.1F;
                // Outer cubes 1 and 4 wobble half as much and are widened: their X/Z scale ranges
                // 0.65 to 0.75, against 0.4 to 0.6 for cubes 2 and 3.
                if (part == 1 || part == 4) {
                    wobble = wobble / 2.0F + 0.2F;
                }
                poseStack.scale(0.5F + wobble, 0.5F, 0.5F + wobble);
                LegacyBlockEntityRenderHelper.renderBox(cube, poseStack.last(),
                        -0.5F, -0.5F, -0.5F, 0.5F, 0.5F, 0.5F,
                        0, 0, 16, 16, 16, 64.0F, 64.0F, packedLight);
                poseStack.popPose();
            }
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private void renderTablet(EldritchLockBlockEntity tile, Direction facing, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // The tablet sits 0.525 from the centre along the facing, 0.025 outside the face;
        // horizontal facings lift it just above mid-height to about 0.535.
        double y = facing.getAxis() == Direction.Axis.Y ? 0.5d + facing.getStepY() * 0.525d : 0.5349999999999999d;
        poseStack.translate(0.5d + facing.getStepX() * 0.525d, y, 0.5d + facing.getStepZ() * 0.525d);
        orientItem(poseStack, facing);
        poseStack.scale(0.75F, 0.75F, 0.75F);
        this.itemRenderer.renderStatic(new ItemStack(TCItems.RUNED_TABLET.get()), ItemDisplayContext.FIXED,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, tile.getLevel(), tile.getBlockPos().hashCode());
        poseStack.popPose();
    }

    /**
     * Spins the local +Y arm about the facing axis so angles 0, 90, 180 and 270 spread the four
     * arms in the face's plane; for UP and DOWN the X tilt, applied to the geometry first, lays +Y
     * flat before the Y spin, and opposite faces negate the angle.
     */
    private static void rotateAroundFacing(PoseStack poseStack, Direction direction, float angle) {
        switch (direction) {
            case EAST -> poseStack.mulPose(Axis.XP.rotationDegrees(angle));
            case WEST -> poseStack.mulPose(Axis.XP.rotationDegrees(-angle));
            case UP -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(angle));
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
            case DOWN -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(-angle));
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
            case SOUTH -> poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
            case NORTH -> poseStack.mulPose(Axis.ZP.rotationDegrees(-angle));
            default -> {
            }
        }
    }

    /**
     * Turns the tablet to face outward; SOUTH needs no turn and falls to the empty default.
     */
    private static void orientItem(PoseStack poseStack, Direction facing) {
        switch (facing) {
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case NORTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            default -> {
            }
        }
    }

    /**
     * Kept rendering when the block itself is out of view, since the chains reach 2.5 blocks from
     * the centre.
     */
    @Override
    public boolean shouldRenderOffScreen(EldritchLockBlockEntity tile) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }
}
