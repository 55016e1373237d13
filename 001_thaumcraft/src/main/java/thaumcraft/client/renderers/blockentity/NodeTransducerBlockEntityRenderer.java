/*
 * The block renderer only supplies the transducer's count and status and a time from the camera
 * entity's tick count, then calls renderDevice. renderDevice draws the lock once and every piston
 * twice, once with the base texture at world light and once with the overlay texture at a glow
 * light. Piston extension comes from NodeDeviceGeometry.transducerExtension of the count. With
 * animateGlow false the overlay uses world light instead of the status glow, so no glow level is
 * worked out. The whole device sits in one pushed pose, and each arm in a nested one.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.blockentities.NodeTransducerBlockEntity;
import thaumcraft.common.nodes.NodeDeviceGeometry;

/**
 * Draws the node transducer with the node stabilizer's lock and four pistons (same obj model), its
 * pistons pushed out by the transducer's own extension curve. The glow follows the status: dim
 * while idle, pulsing while charging, full once the node is energized. renderDevice is shared
 * with the node device item renderer, which passes count -1 (pistons in) and a fixed glow.
 */
public final class NodeTransducerBlockEntityRenderer implements BlockEntityRenderer<NodeTransducerBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "models/block/node_stabilizer.obj");
    private static final ResourceLocation BASE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/node_transducer.png");
    private static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/node_transducer_over.png");

    public NodeTransducerBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(NodeTransducerBlockEntity transducer, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // Time comes from the camera entity's ticks, not world time; with no camera entity it
        // stays 0.
        float ticks = Minecraft.getInstance().getCameraEntity() == null ? 0.0F
                : (float) Minecraft.getInstance().getCameraEntity().tickCount + partialTick;
        renderDevice(poseStack, buffer, packedLight, transducer.count(), transducer.status(), ticks, true);
    }

    public static void renderDevice(PoseStack poseStack, MultiBufferSource buffer, int packedLight, float count, int status, float ticks,
            boolean animateGlow) {
        poseStack.pushPose();
        // Negative counts, such as the item's -1, are raised to 0 before the extension is worked
        // out.
        float extension = NodeDeviceGeometry.transducerExtension(Math.max(0.0F, count));
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // Turning -90 degrees about X maps the model's +Z axis onto world up.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        VertexConsumer base = buffer.getBuffer(RenderType.entityCutoutNoCull(BASE));
        VertexConsumer glow = buffer.getBuffer(RenderType.entityCutoutNoCull(OVERLAY));
        // The lock is drawn once, untinted and opaque, at world light.
        LegacyObjPartRenderer.render(MODEL, "lock", base, poseStack.last(), packedLight, 0xFF, 0xFF, 0xFF, 0xFF);
        int glowLight = animateGlow ? LegacyBlockEntityRenderHelper.legacyLight(glowLevel(status, ticks)) : packedLight;
        // Arms step by 90 degrees about the model's Z axis, so four arms go once around.
        for (int arm = 0; arm < NodeDeviceGeometry.ARM_COUNT; arm++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F * arm));
            // Each arm is tilted 45 degrees about its Y axis before sliding, so the slide runs at
            // that angle.
            poseStack.mulPose(Axis.YP.rotationDegrees(45.0F));
            // Slides the piston along its tilted Z axis by the shared extension, so all arms move
            // together.
            poseStack.translate(0.0F, 0.0F, extension);
            LegacyObjPartRenderer.render(MODEL, "piston", base, poseStack.last(), packedLight, 0xFF, 0xFF, 0xFF, 0xFF);
            // Same piston geometry again with the overlay texture; only the light differs from the
            // base pass.
            LegacyObjPartRenderer.render(MODEL, "piston", glow, poseStack.last(), glowLight, 0xFF, 0xFF, 0xFF, 0xFF);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * Glow light level for a status: energized is full, charging pulses, anything else is dim.
     */
    private static int glowLevel(int status, float ticks) {
        return switch (status) {
            case NodeTransducerBlockEntity.STATUS_ENERGIZED -> 240;
            // Charging swings between 60 and 180, one cycle about every 19 ticks (2π × 3).
            case NodeTransducerBlockEntity.STATUS_CHARGING -> 120 + (int) (Mth.sin(ticks / 3.0F) * 60.0F);
            // Idle and any unlisted status share this dim level.
            default -> 50;
        };
    }
}
