/*
 * Draws the arcane bore as a block entity: a base, a tilting nozzle, a spinning emitter, three
 * counter-rotating vortex quads, a translucent glass core and, while the bore is firing, a
 * two-layer beam to its target. render interpolates the bore's aim and spin for the partial tick
 * and calls renderPlaced for the model, then renderBeam, both from the block's center.
 * renderInventory reuses renderPlaced with fixed angles for item display. Every part is built from
 * boxes and hand-made quads, with nested push/pop pairs so that each transform reaches only the
 * parts it is meant to move.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.renderers.LegacyModelBoxRenderer;
import thaumcraft.common.blockentities.ArcaneBoreBlockEntity;

public final class ArcaneBoreBlockEntityRenderer implements BlockEntityRenderer<ArcaneBoreBlockEntity> {
    /**
     * The base, nozzle and emitter all draw from this one sheet, through a single cutout buffer.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/bore.png");
    private static final ResourceLocation VORTEX = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/vortex.png");
    private static final ResourceLocation JAR = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/jar.png");
    private static final ResourceLocation BEAM_1 = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/beam1.png");
    private static final ResourceLocation BEAM_2 = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/beam2.png");
    /**
     * Texture sheet size in texels for the base and nozzle boxes; the box texel sizes are read
     * against it.
     */
    private static final float BORE_TW = 128.0F;
    private static final float BORE_TH = 64.0F;
    private static final float EMITTER_TW = 128.0F;
    private static final float EMITTER_TH = 64.0F;

    /**
     * The renderer keeps no per-instance state, so the provider context is not used.
     */
    public ArcaneBoreBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(
            ArcaneBoreBlockEntity bore,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        // Moves the origin to the block center; renderPlaced and renderBeam both work around this
        // point.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // The aim angles are blended between the previous and current tick so the motion stays
        // smooth between ticks.
        float aimX = Mth.lerp(partialTick, bore.previousAimRotationX(), bore.aimRotationX());
        float aimZ = Mth.lerp(partialTick, bore.previousAimRotationZ(), bore.aimRotationZ());
        // The rotation is extrapolated by speed times partial tick, and the interpolated aim is
        // subtracted from it; rotX turns the whole model around Y and rotZ tilts the upper parts.
        float rotX = bore.rotationX() + partialTick * bore.rotationSpeedX() - aimX;
        float rotZ = bore.rotationZ() + partialTick * bore.rotationSpeedZ() - aimZ;
        float spin = Mth.lerp(partialTick, bore.previousTopRotation(), bore.topRotation());
        renderPlaced(
                poseStack,
                buffer,
                light,
                bore.baseOrientation(),
                bore.hasFocus(),
                rotX,
                rotZ,
                spin,
                bore.getLevel() == null ? 0L : bore.getLevel().getGameTime(),
                partialTick
        );
        // The beam is drawn after renderPlaced has popped its poses, so the bore's rotations do
        // not affect it.
        renderBeam(poseStack, buffer, bore, partialTick);
        poseStack.popPose();
    }

    private static void renderPlaced(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            Direction mount,
            boolean focus,
            float rotX,
            float rotZ,
            float spin,
            long gameTime,
            float partialTick
    ) {
        // One buffer is shared by the base, nozzle and emitter boxes; the vortices and glass core
        // fetch their own translucent buffers later.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        poseStack.pushPose();
        // The yaw rotation stays on the stack until the final pop, so every part below turns with
        // it.
        poseStack.mulPose(Axis.YP.rotationDegrees(rotX));
        poseStack.pushPose();
        // A bore mounted on a ceiling has its base flipped upside down. Only the base is inside
        // this push, so the flip leaves the nozzle and emitter alone.
        if (mount == Direction.DOWN) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        }
        poseStack.translate(0.0D, -0.5D, 0.0D);
        renderBaseModel(consumer, poseStack.last(), light);
        poseStack.popPose();
        // The tilt is applied outside any inner push, so the nozzle, emitter, vortices and glass
        // core all tilt together while the base does not.
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotZ));
        poseStack.pushPose();
        // The nozzle model is laid on its side by a quarter turn about Z before the shared
        // half-block drop.
        poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
        poseStack.translate(0.0D, -0.5D, 0.0D);
        renderNozzleModel(consumer, poseStack.last(), light);
        poseStack.popPose();
        poseStack.pushPose();
        // The emitter spins about its own axis and is raised half a block, so it sits above the
        // pivot.
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        poseStack.translate(0.0D, 0.5D, 0.0D);
        renderEmitterModel(consumer, poseStack.last(), light, focus);
        poseStack.popPose();
        // The game time wraps every 45 ticks, and at 8 degrees per tick one cycle is exactly 360
        // degrees. For example, tick 44 with partial 1.0 gives 45 × 8 = 360, which matches 0, so
        // the loop has no visible jump.
        float vortexRotation = (gameTime % 45L) + partialTick;
        // Three stacked vortex layers sit at slightly different depths. They alternate spin
        // direction, mirror their tilt on the last one, and shrink in size and alpha.
        renderVortex(poseStack, buffer, -0.17F, -vortexRotation * 8.0F, 10.0F, 0.4F, 255);
        renderVortex(poseStack, buffer, -0.21F, vortexRotation * 8.0F, 10.0F, 0.3F, 204);
        renderVortex(poseStack, buffer, -0.25F, -vortexRotation * 8.0F, -10.0F, 0.2F, 204);
        renderGlassCore(poseStack, buffer, light);
        poseStack.popPose();
    }

    private static void renderBaseModel(VertexConsumer consumer, PoseStack.Pose pose, int light) {
        // Each box takes its two corners in block units, then a texture offset, then its size in
        // texels. For example, -0.375 to 0.375 spans 0.75 = 12/16 and 0 to 0.125 spans 2/16, which
        // matches the 12, 2, 12 size.
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.375F, 0.0F, -0.375F, 0.375F, 0.125F, 0.375F, 0, 32, 12, 2, 12, BORE_TW, BORE_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.125F, -0.34375F, 0.125F, 0.625F, -0.28125F, 0, 0, 4, 8, 1, BORE_TW, BORE_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.125F, 0.28125F, 0.125F, 0.625F, 0.34375F, 0, 0, 4, 8, 1, BORE_TW, BORE_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.0625F, 0.4375F, -0.375F, 0.0625F, 0.5625F, 0.375F, 0, 48, 2, 2, 12, BORE_TW, BORE_TH, light);
    }

    private static void renderNozzleModel(VertexConsumer consumer, PoseStack.Pose pose, int light) {
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.25F, -0.25F, 0.25F, 0.75F, 0.25F, 0, 14, 6, 8, 8, BORE_TW, BORE_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, 0.25F, 0.34375F, -0.15625F, 0.5F, 0.65625F, 0.15625F, 30, 14, 4, 5, 5, BORE_TW, BORE_TH, light);
    }

    private static void renderEmitterModel(VertexConsumer consumer, PoseStack.Pose pose, int light, boolean focus) {
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.0F, -0.125F, 0.125F, 0.0625F, 0.125F, 56, 16, 4, 1, 4, EMITTER_TW, EMITTER_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.1875F, 0.25F, -0.1875F, 0.1875F, 0.3125F, 0.1875F, 56, 24, 6, 1, 6, EMITTER_TW, EMITTER_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.5F, -0.125F, 0.125F, 0.5625F, 0.125F, 56, 16, 4, 1, 4, EMITTER_TW, EMITTER_TH, light);
        LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.0625F, 0.0625F, -0.0625F, 0.0625F, 0.75F, 0.0625F, 56, 0, 2, 11, 2, EMITTER_TW, EMITTER_TH, light);
        // The top box is drawn only when the bore reports a focus, so an unfocused emitter ends at
        // its shaft.
        if (focus) {
            LegacyBlockEntityRenderHelper.renderBox(consumer, pose, -0.125F, 0.75F, -0.125F, 0.125F, 1.0F, 0.125F, 66, 0, 4, 4, 4, EMITTER_TW, EMITTER_TH, light);
        }
    }

    private static void renderVortex(PoseStack poseStack, MultiBufferSource buffer, float y, float rotation, float tilt, float size, int alpha) {
        poseStack.pushPose();
        poseStack.translate(0.0F, y, 0.0F);
        // This turns the quad from the XY plane to lie flat. Then it spins in that plane by
        // rotation and is tilted by a few degrees around Y.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation));
        poseStack.mulPose(Axis.YP.rotationDegrees(tilt));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(VORTEX));
        PoseStack.Pose pose = poseStack.last();
        // The quad is centered on the origin, so size is its full edge length; 0.4 gives corners
        // at ±0.2.
        float half = size * 0.5F;
        // The corners go counter-clockwise, with UV (0,1), (1,1), (1,0), (0,0), so the whole
        // vortex texture covers the quad once.
        vertex(consumer, pose, -half, -half, 0.0F, 0.0F, 1.0F, 255, 255, 255, alpha);
        vertex(consumer, pose, half, -half, 0.0F, 1.0F, 1.0F, 255, 255, 255, alpha);
        vertex(consumer, pose, half, half, 0.0F, 1.0F, 0.0F, 255, 255, 255, alpha);
        vertex(consumer, pose, -half, half, 0.0F, 0.0F, 0.0F, 255, 255, 255, alpha);
        poseStack.popPose();
    }

    private static void renderGlassCore(PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        // Flipping 180° about Z makes the later +0.3 move the core downward in block terms. The
        // box, spanning -0.75 to 0 in local Y, then hangs under the pivot at 0.6 scale.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        poseStack.translate(0.0D, 0.3D, 0.0D);
        poseStack.scale(0.6F, 0.6F, 0.6F);
        VertexConsumer glass = buffer.getBuffer(RenderType.entityTranslucent(JAR));
        // The jar texture sheet is 64×32 texels, not the bore's sheet, and alpha 190 keeps the
        // core partly see-through.
        LegacyModelBoxRenderer.renderBoxColored(glass, poseStack.last(), -0.3125F, -0.75F, -0.3125F, 0.3125F, 0.0F, 0.3125F, 0, 0, 10, 12, 10, 64.0F, 32.0F, light, 255, 255, 255, 190);
        poseStack.popPose();
    }

    private static void renderBeam(PoseStack poseStack, MultiBufferSource buffer, ArcaneBoreBlockEntity bore, float partialTick) {
        // No beam is drawn while the beam length is not positive or the end is still the zero
        // vector.
        if (bore.beamLength() <= 0 || bore.beamEnd().equals(Vec3.ZERO)) {
            return;
        }
        Vec3 center = Vec3.atCenterOf(bore.getBlockPos());
        // The end point is made relative to the block center to match the pose that render
        // translated to, so the beam starts at the bore's center.
        Vec3 end = bore.beamEnd().subtract(center);
        // A beam shorter than about 0.001 blocks is skipped, because normalizing a near-zero
        // vector in beamLayer would give no usable direction.
        if (end.lengthSqr() < 0.000001D) {
            return;
        }
        // There are two layers with opposite scroll directions. 0xFF66 unpacks to RGB (0, 255,
        // 102) and 0xFF8855 to (255, 136, 85).
        beamLayer(poseStack, buffer, BEAM_1, end, 0xFF66, true, bore.beamImpact(), bore.getLevel() == null ? 0L : bore.getLevel().getGameTime(), partialTick);
        beamLayer(poseStack, buffer, BEAM_2, end, 0xFF8855, false, bore.beamImpact(), bore.getLevel() == null ? 0L : bore.getLevel().getGameTime(), partialTick);
    }

    private static void beamLayer(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, Vec3 end, int color, boolean reverse, boolean impact, long gameTime, float partialTick) {
        Vec3 direction = end.normalize();
        // The side axis is perpendicular to the beam. When the beam is vertical, the cross product
        // with Y is zero, so the X axis is used instead.
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 0.000001D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        side = side.normalize();
        // Together, direction, side and other form a right-angled frame around the beam.
        Vec3 other = direction.cross(side).normalize();
        float slide = gameTime + partialTick;
        if (reverse) {
            slide = -slide;
        }
        // This gives the scrolling texture offset. For example, slide = 10 gives -2 - floor(-1) =
        // -1. A reversed layer negates slide, so it scrolls the other way.
        float v0 = -slide * 0.2F - (float) Mth.floor(-slide * 0.1F);
        // The V range grows with the beam length, so the texture repeats once per block instead of
        // stretching.
        float v1 = v0 + (float) end.length();
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(texture));
        PoseStack.Pose pose = poseStack.last();
        for (int plane = 0; plane < 3; plane++) {
            // Three quads at 60°, 120° and 180° around the beam axis form a star-shaped
            // cross-section that looks solid from any side.
            double angle = Math.toRadians(60.0D * (plane + 1));
            Vec3 width = side.scale(Math.cos(angle)).add(other.scale(Math.sin(angle)));
            Vec3 startWidth = width.scale(0.15D);
            // On impact, the far end widens to 0.30 while the start stays at 0.15, so the beam
            // flares toward the target.
            Vec3 endWidth = width.scale(impact ? 0.30D : 0.15D);
            beamVertex(consumer, pose, startWidth.scale(-1.0D), 0.0F, v0, red, green, blue);
            beamVertex(consumer, pose, end.subtract(endWidth), 0.0F, v1, red, green, blue);
            beamVertex(consumer, pose, end.add(endWidth), 1.0F, v1, red, green, blue);
            beamVertex(consumer, pose, startWidth, 1.0F, v0, red, green, blue);
        }
    }

    private static void beamVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 vec, float uCoord, float texV, int red, int green, int blue) {
        // Every beam vertex uses a fixed alpha of 102, full brightness and an upward normal,
        // whatever the layer.
        consumer.addVertex(pose, (float) vec.x, (float) vec.y, (float) vec.z)
                .setColor(red, green, blue, 102)
                .setUv(uCoord, texV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * This quad vertex takes its alpha from the caller, is drawn at full brightness, and has its
     * normal along +Z of the quad's local plane.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float uCoord, float vCoord, int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(uCoord, vCoord)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Draws the bore as an upright, unfocused, unrotated model for item display, lowered by a
     * quarter block. The caller must already have placed the pose where the item's center should
     * be.
     */
    public static void renderInventory(PoseStack poseStack, MultiBufferSource buffer, int light, long gameTime, float partialTick) {
        poseStack.pushPose();
        poseStack.translate(0.0F, -0.25F, 0.0F);
        renderPlaced(poseStack, buffer, light, Direction.UP, false, 0.0F, 0.0F, 0.0F, gameTime, partialTick);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(ArcaneBoreBlockEntity bore) {
        // Returning true keeps the renderer running when the block itself is outside the view,
        // which lets a long beam stay visible.
        return true;
    }

    @Override
    public int getViewDistance() {
        // The block entity is rendered from up to 96 blocks away.
        return 96;
    }
}
