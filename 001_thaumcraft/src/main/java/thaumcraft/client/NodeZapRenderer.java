/*
 * Draws short-lived jagged lightning bolts between two world points. addZap stores the endpoints,
 * the start tick and a random seed in a capped list. Each after-particles frame, the handler
 * removes zaps outside their 7-tick life and rebuilds a 10-segment jittered path for each
 * remaining zap from its seed and age. It then emits that path twice, a wide faint outer ribbon
 * and a thin bright inner one, as camera-facing quads in one additive batch. Because the jitter
 * seed changes every half tick of age, the bolt flickers into new shapes while it fades.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class NodeZapRenderer {

    /**
     * Lifetime in ticks; ages above 7 are removed, and fade falls linearly from 1 at birth to 0 at
     * age 7.
     */
    private static final int DURATION_TICKS = 7;
    /**
     * Ten segments means 11 points, with both endpoints fixed and only the 9 inner points
     * jittered.
     */
    private static final int SEGMENTS = 10;
    private static final int MAX_ZAPS = 64;
    /**
     * Packed 0xRRGGBB colours; vertex splits them into byte channels.
     */
    private static final int OUTER_COLOR = 0x955CFF;
    private static final int INNER_COLOR = 0xF8FFFF;
    /**
     * Half-widths at full fade; addSegment offsets each side by this amount, so the outer ribbon
     * starts 0.36 units across.
     */
    private static final float OUTER_WIDTH = 0.18F;
    private static final float INNER_WIDTH = 0.055F;
    /**
     * Upper bound on the sideways displacement scale, reached at about 9.7 blocks of bolt length.
     */
    private static final double MAX_JITTER = 0.42D;

    private static final ArrayList<NodeZap> ZAPS = new ArrayList<>();

    private NodeZapRenderer() {}

    public static void addZap(final Vec3 from, final Vec3 to) {
        final ClientLevel level = Minecraft.getInstance().level;
        // Endpoints closer than about 0.003 blocks (squared distance under 1e-5) would give a
        // degenerate path, so they are ignored.
        if (level == null || from.distanceToSqr(to) < 1.0E-5D) {
            return;
        }

        if (ZAPS.size() >= MAX_ZAPS) {
            // Evicts the oldest zap to keep at most 64.
            ZAPS.remove(0);
        }
        // The seed is fixed per zap, so its shape stays the same between frames within each half
        // tick of age.
        ZAPS.add(new NodeZap(from, to, level.getGameTime(), level.random.nextLong()));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null || ZAPS.isEmpty()) {
            return;
        }

        final Vec3 camera = event.getCamera().getPosition();
        final float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        final long gameTime = level.getGameTime();

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        final BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Records whether any quad was written; build is still called every time so the builder is
        // always finished.
        boolean rendered = false;

        for (final Iterator<NodeZap> iterator = ZAPS.iterator(); iterator.hasNext(); ) {
            final NodeZap zap = iterator.next();
            final float age = gameTime - zap.startTick + partialTick;
            // Expired and not-yet-started zaps are removed in the same pass that draws the rest.
            if (age < 0.0F || age > DURATION_TICKS) {
                iterator.remove();
                continue;
            }

            // Example: at age 3.5 fade is 0.5, so the outer ribbon has half-width 0.09 and alpha
            // 0.21 (53), and the inner one has half-width 0.0275 and alpha 0.5 (127).
            final float fade = 1.0F - age / DURATION_TICKS;
            final List<Vec3> points = createPoints(zap, age);
            rendered |= renderBolt(buffer, points, camera, OUTER_WIDTH * fade, fade * 0.42F, OUTER_COLOR);
            rendered |= renderBolt(buffer, points, camera, INNER_WIDTH * fade, fade, INNER_COLOR);
        }

        final MeshData meshData = buffer.build();
        if (rendered && meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Builds the bolt's points along the straight line from start to end, pushing each inner point
     * sideways within a frame perpendicular to the bolt.
     */
    private static List<Vec3> createPoints(final NodeZap zap, final float age) {
        final Vec3 delta = zap.to.subtract(zap.from);
        final double distance = Math.max(0.001D, delta.length());
        final Vec3 direction = delta.normalize();
        // The side axis is perpendicular to the bolt and to world up; for a vertical bolt that
        // cross product is near zero, so world X is used instead.
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 1.0E-5D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        side = side.normalize();
        // up is perpendicular to both the bolt and side, giving two axes for the jitter.
        final Vec3 up = side.cross(direction).normalize();

        // Make short hits visibly twist, while keeping long-distance jumps from tearing apart.
        final double amplitude = Math.min(MAX_JITTER, 0.08D + distance * 0.035D);
        // age × 2 truncated changes once per half tick, so the shape holds for half a tick and
        // then jumps.
        final Random random = new Random(zap.seed + (long) (age * 2.0F));
        final ArrayList<Vec3> points = new ArrayList<>(SEGMENTS + 1);
        points.add(zap.from);
        for (int i = 1; i < SEGMENTS; i++) {
            final double t = i / (double) SEGMENTS;
            // The sine envelope is 0 at both ends and 1 at the midpoint, so jitter is largest
            // mid-bolt and fades out toward the endpoints.
            final double envelope = Math.sin(Math.PI * t);
            // The difference of two uniform draws lies in -1..1 and clusters near 0, so large
            // kinks are rarer than small ones.
            final double sx = (random.nextDouble() - random.nextDouble()) * amplitude * envelope;
            final double sy = (random.nextDouble() - random.nextDouble()) * amplitude * envelope;
            points.add(zap.from.add(delta.scale(t)).add(side.scale(sx)).add(up.scale(sy)));
        }
        points.add(zap.to);
        return points;
    }

    /**
     * Converts each consecutive point pair to camera-relative space and adds one quad per pair; it
     * returns true if at least one segment was long enough to draw.
     */
    private static boolean renderBolt(
            final BufferBuilder buffer,
            final List<Vec3> points,
            final Vec3 camera,
            final float width,
            final float alpha,
            final int color) {

        boolean rendered = false;
        // Clamps to 0..255, so negative or oversized alphas cannot wrap.
        final int alphaInt = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        for (int i = 0; i < points.size() - 1; i++) {
            rendered |= addSegment(buffer,
                    points.get(i).subtract(camera),
                    points.get(i + 1).subtract(camera),
                    width,
                    alphaInt,
                    color);
        }
        return rendered;
    }

    /**
     * Adds a flat ribbon quad along one segment, turned so that its broad face points at the
     * camera, which sits at the origin in these coordinates.
     */
    private static boolean addSegment(
            final BufferBuilder buffer,
            final Vec3 from,
            final Vec3 to,
            final float width,
            final int alpha,
            final int color) {

        final Vector3f start = new Vector3f((float) from.x, (float) from.y, (float) from.z);
        final Vector3f end = new Vector3f((float) to.x, (float) to.y, (float) to.z);
        final Vector3f direction = new Vector3f(end).sub(start);
        // Segments shorter than about 0.003 blocks add nothing and report false.
        if (direction.lengthSquared() < 1.0E-5F) {
            return false;
        }
        direction.normalize();

        final Vector3f mid = new Vector3f(start).add(end).mul(0.5F);
        // The negated midpoint points from the segment toward the camera; if the camera sits on
        // the midpoint, world up is used.
        final Vector3f toCamera = new Vector3f(mid).negate();
        if (toCamera.lengthSquared() < 1.0E-5F) {
            toCamera.set(0.0F, 1.0F, 0.0F);
        } else {
            toCamera.normalize();
        }

        // Crossing the segment with the view direction gives the sideways offset that faces the
        // ribbon at the viewer; when the segment points straight at the camera this vanishes, so
        // world up and then world X serve as fallbacks.
        Vector3f normal = new Vector3f(direction).cross(toCamera);
        if (normal.lengthSquared() < 1.0E-5F) {
            normal = new Vector3f(direction).cross(new Vector3f(0.0F, 1.0F, 0.0F));
        }
        if (normal.lengthSquared() < 1.0E-5F) {
            normal.set(1.0F, 0.0F, 0.0F);
        } else {
            normal.normalize();
        }
        // Each edge sits width away from the centre line, so the quad is 2 × width across.
        normal.mul(width);

        // a, b, c, d run around the quad's outline, which the quad mode requires.
        final Vector3f a = new Vector3f(start).sub(normal);
        final Vector3f b = new Vector3f(start).add(normal);
        final Vector3f c = new Vector3f(end).add(normal);
        final Vector3f d = new Vector3f(end).sub(normal);
        vertex(buffer, a, color, alpha);
        vertex(buffer, b, color, alpha);
        vertex(buffer, c, color, alpha);
        vertex(buffer, d, color, alpha);
        return true;
    }

    /**
     * Unpacks 0xRRGGBB by shifts; for example 0x955CFF becomes 149, 92, 255.
     */
    private static void vertex(final BufferBuilder buffer, final Vector3f pos, final int color, final int alpha) {
        buffer.addVertex(pos.x(), pos.y(), pos.z())
                .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha);
    }

    /**
     * Immutable zap: endpoints, creation tick and jitter seed.
     */
    private record NodeZap(Vec3 from, Vec3 to, long startTick, long seed) {}
}
