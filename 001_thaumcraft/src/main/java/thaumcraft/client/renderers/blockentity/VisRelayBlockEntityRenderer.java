package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.client.renderers.VisEnergyLineRenderer;
import thaumcraft.common.blockentities.VisRelayBlockEntity;

/**
 * Draws a vis relay: the floating ring and its crystal (from the shared vis_relay obj), turned to
 * the relay's orientation, and the beam to the relay's parent, which brightens while a pulse is
 * passing. The crystal takes the attunement colour, or white when unattuned. The static parts are
 * shared with the magic workbench charger, which is a relay too.
 */
public final class VisRelayBlockEntityRenderer implements BlockEntityRenderer<VisRelayBlockEntity> {
    public static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/vis_relay.obj");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/vis_relay.png");

    public VisRelayBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(VisRelayBlockEntity relay, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        renderParentBeam(relay, partialTick, poseStack, buffer);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        rotateToOrientation(poseStack, relay.orientation());
        VertexConsumer vertices = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        LegacyObjPartRenderer.render(MODEL, "RingFloat", vertices, poseStack.last(), packedLight, 255, 255, 255, 255);
        renderCrystal(relay, renderTicks(relay, partialTick), poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /** Game ticks plus the partial tick, or the partial tick alone before the relay has a level. */
    public static float renderTicks(VisRelayBlockEntity relay, float partialTick) {
        return relay.getLevel() == null ? partialTick : relay.getLevel().getGameTime() + partialTick;
    }

    /** The beam from this relay's centre to its parent's, in the block's own (untranslated) space. */
    public static void renderParentBeam(VisRelayBlockEntity relay, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BlockPos parent = relay.parentPos();
        if (parent == null) {
            return;
        }
        Vec3 end = Vec3.atCenterOf(parent).subtract(Vec3.atLowerCornerOf(relay.getBlockPos()));
        boolean pulsing = relay.pulseTicks() > 0;
        VisEnergyLineRenderer.renderRelayBeam(poseStack, buffer, new Vec3(0.5D, 0.5D, 0.5D), end, renderTicks(relay, partialTick),
                pulsing ? relay.pulseRed() : 0.5F, pulsing ? relay.pulseGreen() : 0.5F, pulsing ? relay.pulseBlue() : 0.5F, pulsing);
    }

    /** The crystal, turning slowly and glowing; expects the origin at the relay's centre. */
    public static void renderCrystal(VisRelayBlockEntity relay, float ticks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        int attunement = relay.attunement();
        int color = attunement >= 0 && attunement < VisRelayBlockEntity.COLORS.length ? VisRelayBlockEntity.COLORS[attunement] : 0xFFFFFF;
        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(ticks * 2.0F % 360.0F));
        int light = LegacyBlockEntityRenderHelper.atLeastLegacyLight(packedLight, 150 + (int) (Mth.sin(ticks / 5.0F) * 50.0F));
        VertexConsumer crystal = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        LegacyObjPartRenderer.render(MODEL, "Crystal", crystal, poseStack.last(), light, color >> 16 & 255, color >> 8 & 255, color & 255,
                255);
        poseStack.popPose();
    }

    /** The obj stands along Z; this turns Z to point away from the face the relay hangs on. */
    private static void rotateToOrientation(PoseStack poseStack, Direction orientation) {
        switch (orientation) {
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case SOUTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            default -> {
            }
        }
    }
}
