/*
 * Draws two animated energy effects in world space with additive blending: a straight relay beam
 * and a wandering wispy line. Each public method builds a local frame or path from the two
 * endpoints and emits textured quads through shared helpers that fix light, overlay and normal for
 * every vertex. Scrolling and wobble come only from the gameTicks argument, so the same time value
 * gives the same geometry. Beam opacity also depends on whether the local player's armor reveals
 * nodes.
 */
package thaumcraft.client.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.items.FortressArmorItem;

/**
 * Shared client presentation for VIS-relay beams and wispy energy lines.
 *
 * <p>Movement is driven solely by the render time passed in.</p>
 */
public final class VisEnergyLineRenderer {
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "thaumcraft", "textures/misc/beam1.png");
    private static final ResourceLocation WISPY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "thaumcraft", "textures/misc/wispy.png");
    private static final RenderType BEAM = additive("thaumcraft_vis_relay_beam", BEAM_TEXTURE);
    private static final RenderType WISPY = additive("thaumcraft_wand_pedestal_wispy", WISPY_TEXTURE);

    private static final double RELAY_BEAM_HALF_WIDTH = 0.022;
    /**
     * Upper bound on wispy segments; renderWispyLine applies a lower bound of 8.
     */
    private static final int MAX_WISPY_SEGMENTS = 128;

    private VisEnergyLineRenderer() {
    }

    public static void renderRelayBeam(PoseStack pose, MultiBufferSource buffer, Vec3 start, Vec3 end,
            float gameTicks, float red, float green, float blue, boolean draining) {
        Vec3 delta = end.subtract(start);
        // Coincident endpoints have no direction to normalize, so nothing is drawn.
        if (delta.lengthSqr() < 1.0E-6) {
            return;
        }
        Vec3 direction = delta.normalize();
        // side is perpendicular to both the beam and world up; for a vertical beam that cross
        // product is zero, so the X axis is used instead, and up then completes a right-angled
        // frame.
        Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 1.0E-6) {
            side = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        side = side.normalize();
        Vec3 up = direction.cross(side).normalize();
        // Scroll offset from time: at gameTicks 5 this is -1 - floor(-0.5) - 1 = -1, and at 10 it
        // is -2 - (-1) - 1 = -2.
        float v = -gameTicks * 0.2F - Mth.floor(-gameTicks * 0.1F) - 1.0F;
        // For example a non-draining beam seen without the helmet gets 0.3 × 0.1 = 0.03, which
        // beamPlane turns into an alpha byte of 7.
        float alpha = (draining ? 0.8F : 0.3F) * (hasRevealingHelmet() ? 1.0F : 0.1F);
        VertexConsumer consumer = buffer.getBuffer(BEAM);
        PoseStack.Pose last = pose.last();
        // Two planes crossed at right angles along the axis, each 0.044 wide, keep the beam
        // visible from any side; V spans the beam length so the texture repeats once per block,
        // and the second plane's V is shifted by a third so the two patterns do not line up.
        beamPlane(consumer, last, start, end, side.scale(RELAY_BEAM_HALF_WIDTH), v,
            v + (float) delta.length(), red, green, blue, alpha);
        beamPlane(consumer, last, start, end, up.scale(RELAY_BEAM_HALF_WIDTH), v + (float) (1.0 / 3.0),
            v + (float) (1.0 / 3.0) + (float) delta.length(), red, green, blue, alpha);
    }

    public static void renderWispyLine(PoseStack pose, MultiBufferSource buffer, Vec3 start, Vec3 end,
            float gameTicks, int rgb, float alpha) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        if (length < 1.0E-4 || alpha <= 0.0F) {
            return;
        }
        // For example a 3-block line gets ceil(24) = 24 segments, a 0.5-block line is raised to 8,
        // and a 20-block line is capped at 128.
        int segments = Mth.clamp(Mth.ceil(length * 8.0), 8, MAX_WISPY_SEGMENTS);
        // alpha sets how far along the line is drawn, not its opacity: with 24 segments and alpha
        // 0.5 only the first 12 are emitted; per-vertex opacity comes from fade below.
        int visibleSegments = Mth.clamp(Mth.ceil(segments * alpha), 1, segments);
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        VertexConsumer consumer = buffer.getBuffer(WISPY);
        PoseStack.Pose last = pose.last();
        Vec3 previous = wispyPoint(start, delta, 0.0F, gameTicks, length);
        float previousFade = 0.0F;
        float previousV = (float) length + gameTicks * 0.02F;
        for (int index = 1; index <= visibleSegments; index++) {
            float phase = index / (float) segments;
            Vec3 current = wispyPoint(start, delta, phase, gameTicks, length);
            // fade rises linearly from 0 at the ends to 1 in the middle: with 24 segments, index 6
            // gives 0.5, index 12 gives 1 and index 24 gives 0.
            float fade = 1.0F - Math.abs(index - segments / 2.0F) / (segments / 2.0F);
            fade = Mth.clamp(fade, 0.0F, 1.0F);
            // V falls from the line length at the start to 0 at the end and shifts with time, so
            // the texture flows along the line.
            float v = (1.0F - phase) * (float) length + gameTicks * 0.02F;
            // Two quads per segment, one offset vertically and one along X, each 0.3 wide, so the
            // strip shows from more than one angle.
            wispySegment(consumer, last, previous, current, new Vec3(0.0, 0.15, 0.0),
                previousV, v, r, g, b, previousFade, fade);
            wispySegment(consumer, last, previous, current, new Vec3(0.15, 0.0, 0.0),
                previousV, v, r, g, b, previousFade, fade);
            // Carrying this segment's end forward makes consecutive segments share position, V and
            // fade, so the strip has no gaps or seams.
            previous = current;
            previousFade = fade;
            previousV = v;
        }
    }

    private static Vec3 wispyPoint(Vec3 start, Vec3 delta, float phase, float gameTicks, double length) {
        // This fade scales the wobble to zero at phase 0 and 1, so the path still starts and ends
        // exactly at the endpoints, with at most 0.5 offset per axis at the middle; each axis uses
        // a different divisor so the three sine waves have different wavelengths.
        float fade = 1.0F - Math.abs(phase - 0.5F) * 2.0F;
        double pathV = length * (1.0F - phase);
        double offsetX = Math.sin((pathV * 4.0 - gameTicks / 5.0) / 4.0) * 0.5 * fade;
        double offsetY = Math.sin((pathV * 4.0 - gameTicks / 5.0) / 3.0) * 0.5 * fade;
        double offsetZ = Math.sin((pathV * 4.0 - gameTicks / 5.0) / 2.0) * 0.5 * fade;
        return start.add(delta.scale(phase)).add(offsetX, offsetY, offsetZ);
    }

    private static void beamPlane(VertexConsumer buffer, PoseStack.Pose pose, Vec3 start, Vec3 end,
            Vec3 offset, float startV, float endV, float red, float green, float blue, float alpha) {
        // Colour channels arrive as 0–1 floats and are converted to bytes clamped to 0–255.
        int r = Mth.clamp((int) (red * 255.0F), 0, 255);
        int g = Mth.clamp((int) (green * 255.0F), 0, 255);
        int b = Mth.clamp((int) (blue * 255.0F), 0, 255);
        int a = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        // Vertices go around the quad in order; u is 1 on the minus-offset edge and 0 on the
        // plus-offset edge, the reverse of wispySegment.
        vertex(buffer, pose, start.subtract(offset), 1.0F, startV, r, g, b, a);
        vertex(buffer, pose, end.subtract(offset), 1.0F, endV, r, g, b, a);
        vertex(buffer, pose, end.add(offset), 0.0F, endV, r, g, b, a);
        vertex(buffer, pose, start.add(offset), 0.0F, startV, r, g, b, a);
    }

    private static void wispySegment(VertexConsumer buffer, PoseStack.Pose pose, Vec3 start, Vec3 end,
            Vec3 offset, float startV, float endV, int r, int g, int b, float startFade, float endFade) {
        vertex(buffer, pose, start.subtract(offset), 0.0F, startV, r, g, b, alpha(startFade));
        vertex(buffer, pose, end.subtract(offset), 0.0F, endV, r, g, b, alpha(endFade));
        vertex(buffer, pose, end.add(offset), 1.0F, endV, r, g, b, alpha(endFade));
        vertex(buffer, pose, start.add(offset), 1.0F, startV, r, g, b, alpha(startFade));
    }

    private static int alpha(float value) {
        return Mth.clamp((int) (value * 255.0F), 0, 255);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vec3 position, float u,
            float v, int r, int g, int b, int a) {
        // Every vertex gets the same fixed packed light value and an upward normal, so these
        // effects do not vary with world light or surface orientation.
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
            .setColor(r, g, b, a)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(15728880)
            .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    private static boolean hasRevealingHelmet() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player loaded this counts as no revealing helmet, so beams stay dim.
        return minecraft.player != null && FortressArmorItem.revealsNodes(minecraft.player);
    }

    /**
     * Additive, depth-tested, lightmapped render type for the given texture.
     */
    private static RenderType additive(String name, ResourceLocation texture) {
        return LegacyEffectRenderTypes.textured(texture, LegacyEffectRenderTypes.Blend.ADDITIVE,
            LegacyEffectRenderTypes.Depth.TESTED, LegacyEffectRenderTypes.Lighting.LIGHTMAPPED);
    }

}
