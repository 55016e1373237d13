/*
 * Draws four pulsing, tinted crystals, all oriented by the essentia crystallizer's facing. render
 * supplies a tick clock plus the block entity's spin and colour, and renderCrystals does the
 * drawing. renderCrystals is static, so it can be called with any pose and values.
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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.blockentities.EssentiaCrystallizerBlockEntity;

public final class EssentiaCrystallizerBlockEntityRenderer implements BlockEntityRenderer<EssentiaCrystallizerBlockEntity> {
    private static final ResourceLocation CRYSTAL_MODEL =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/vis_relay.obj");
    private static final ResourceLocation CRYSTAL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/vis_relay.png");

    public EssentiaCrystallizerBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public void render(EssentiaCrystallizerBlockEntity crystallizer, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The pulse runs on the camera entity's age plus the partial tick; with no camera entity
        // the clock is just partialTick.
        float ticks = (Minecraft.getInstance().getCameraEntity() == null ? 0.0F
                : Minecraft.getInstance().getCameraEntity().tickCount) + partialTick;
        renderCrystals(poseStack, buffer, crystallizer.facing(), crystallizer.spin(partialTick),
                crystallizer.red(), crystallizer.green(), crystallizer.blue(), ticks);
    }

    public static void renderCrystals(PoseStack pose, MultiBufferSource buffer, Direction facing,
                                      float spin, float red, float green, float blue, float ticks) {
        pose.pushPose();
        // The pose is rotated about the block centre and then stepped half a block along local -z,
        // which the rotation has turned toward facing.
        pose.translate(0.5F, 0.5F, 0.5F);
        rotateFromOrientation(pose, facing);
        pose.translate(0.0F, 0.0F, -0.5F);
        VertexConsumer crystals = buffer.getBuffer(RenderType.entityTranslucent(CRYSTAL_TEXTURE));
        // Colour channels arrive as 0..1 floats and are scaled to 0..255. Clamping keeps
        // out-of-range input valid; for example, 1.2 gives 306, which becomes 255.
        int r = Mth.clamp((int) (red * 255.0F), 0, 255);
        int g = Mth.clamp((int) (green * 255.0F), 0, 255);
        int b = Mth.clamp((int) (blue * 255.0F), 0, 255);
        for (int side = 0; side < 4; side++) {
            pose.pushPose();
            pose.scale(0.75F, 0.75F, 0.75F);
            // Each crystal is turned a further quarter turn about local z, which places the four
            // around the facing axis. Because the scale comes first, the next offsets are in units
            // of 0.75 blocks, so 1.2125 moves about 0.91 blocks.
            pose.mulPose(Axis.ZP.rotationDegrees(90.0F * side));
            pose.translate(0.34F, 0.0F, 1.2125F);
            // spin turns each crystal about its own axis after it has been placed.
            pose.mulPose(Axis.ZP.rotationDegrees(spin));
            // pulse swings between 0.90 and 1.00, with each crystal ten ticks out of phase. The
            // light value then runs from 185 to 200; for example, a pulse of 0.95 gives (int)142.5
            // + 50 = 192.
            float pulse = (Mth.sin((ticks + side * 10.0F) / 2.0F) * 0.05F) + 0.95F;
            int light = (int) (150.0F * pulse) + 50;
            LegacyObjPartRenderer.render(CRYSTAL_MODEL, "Crystal", crystals, pose.last(),
                    LegacyBlockEntityRenderHelper.legacyLight(light), r, g, b, 255);
            pose.popPose();
        }
        pose.popPose();
    }

    private static void rotateFromOrientation(PoseStack pose, Direction facing) {
        // Turns local -z onto facing. North needs no turn, and each other case, checked one by
        // one, sends -z to its own direction; for example, west's 90° about y sends (0,0,-1) to
        // (-1,0,0).
        switch (facing) {
            case DOWN -> pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case UP -> pose.mulPose(Axis.XP.rotationDegrees(90.0F));
            case SOUTH -> pose.mulPose(Axis.YP.rotationDegrees(180.0F));
            case WEST -> pose.mulPose(Axis.YP.rotationDegrees(90.0F));
            case EAST -> pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
            default -> { }
        }
    }
}
