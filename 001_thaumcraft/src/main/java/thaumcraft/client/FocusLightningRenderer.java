/*
 * Keeps a capped list of short-lived lightning bolts and draws them every frame after particles.
 * addShockArc builds each bolt once from a seed: seven midpoint-displacement passes bend a
 * straight line into a jagged path with dimmer side branches. Each piece is tagged with its
 * fractional position along the original line. render advances each bolt's age from game time plus
 * partial tick, drops expired bolts and draws the rest as camera-facing quads in two additive
 * layers. Negative age drives the reveal from source to target, and age from zero to maximumAge
 * drives the fade.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * One-shot fractal bolt renderer for focus-skill arcs: build a random fractal line,
 * reveal it from source to target, then fade the whole bolt.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class FocusLightningRenderer {
    private static final ResourceLocation LARGE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/p_large.png");
    private static final ResourceLocation SMALL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/p_small.png");
    /**
     * Once this many bolts exist, the oldest is dropped to make room for a new one.
     */
    private static final int MAX_BOLTS = 96;
    /**
     * Age units added per game tick, so a bolt with maximumAge 6 fades out in three quarters of a
     * tick once it is fully revealed.
     */
    private static final int INCREMENT = 8;
    private static final float BASE_WIDTH = 0.125F;

    /**
     * addShockArc appends to this list and render removes expired bolts from it while iterating,
     * so index 0 is always the oldest bolt.
     */
    private static final ArrayList<Bolt> BOLTS = new ArrayList<>();

    private FocusLightningRenderer() {
    }

    public static void addShockArc(Vec3 from, Vec3 to, long seed) {
        ClientLevel level = Minecraft.getInstance().level;
        // A bolt needs a level, because its start tick comes from level time. Endpoints closer
        // than a thousandth of a block would give a zero-length line.
        if (level == null || from.distanceToSqr(to) < 1.0E-6D) {
            return;
        }
        if (BOLTS.size() >= MAX_BOLTS) {
            BOLTS.remove(0);
        }
        BOLTS.add(createBolt(from, to, seed, level.getGameTime()));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        // Clearing on a null level keeps leftover bolts from being drawn once a level is loaded
        // again.
        if (level == null || BOLTS.isEmpty()) {
            BOLTS.clear();
            return;
        }

        long now = level.getGameTime();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camera = event.getCamera().getPosition();

        Iterator<Bolt> iterator = BOLTS.iterator();
        while (iterator.hasNext()) {
            Bolt bolt = iterator.next();
            // Age counts up from initialAge, which is zero or negative, by INCREMENT per tick,
            // with the partial tick added for smooth motion. Example: initialAge -12, two ticks
            // elapsed and partial 0.5 gives -12 + 16 + 4 = 8.
            float age = bolt.initialAge + (float) ((now - bolt.startTick) * INCREMENT) + partial * INCREMENT;
            if (age > bolt.maximumAge) {
                iterator.remove();
                continue;
            }
            renderBolt(bolt, age, camera);
        }
    }

    private static Bolt createBolt(Vec3 from, Vec3 to, long seed, long startTick) {
        Random random = new Random(seed);
        // nextInt(6) is 0 to 5, so maximumAge ranges from 3 to 8.
        int maximumAge = 6 + random.nextInt(6) - 3;
        double length = from.distanceTo(to);
        ArrayList<Segment> segments = new ArrayList<>();
        segments.add(new Segment(from, to, 1.0F, 0.0F, 1.0F));

        float complexity = 0.5F;
        // The displacement shrinks with each pass (length/16, then /24 and so on), so coarse bends
        // come first and fine jitter last. Only the first four passes branch; without branches one
        // segment becomes 2^7 = 128. Random numbers are drawn in a fixed order, so one seed always
        // gives one shape, and reordering these calls changes it.
        segments = fractal(segments, random, length * complexity / 8.0D, 0.7F, 0.1F, 45.0F);
        segments = fractal(segments, random, length * complexity / 12.0D, 0.5F, 0.1F, 50.0F);
        segments = fractal(segments, random, length * complexity / 17.0D, 0.5F, 0.1F, 55.0F);
        segments = fractal(segments, random, length * complexity / 23.0D, 0.5F, 0.1F, 60.0F);
        segments = fractal(segments, random, length * complexity / 30.0D, 0.0F, 0.0F, 0.0F);
        segments = fractal(segments, random, length * complexity / 34.0D, 0.0F, 0.0F, 0.0F);
        segments = fractal(segments, random, length * complexity / 40.0D, 0.0F, 0.0F, 0.0F);

        // Reveal time scales with length. A 4-block arc starts at age -12 with revealDelay 12 and
        // is fully shown at age 0, 1.5 ticks later. Arcs shorter than a third of a block start at
        // age 0 and appear whole at once.
        return new Bolt(segments, startTick, -(int) (length * 3.0D), maximumAge, Math.max(1.0D, length * 3.0D));
    }

    /**
     * Splits every segment at a midpoint pushed sideways by up to amount/2 along a random
     * perpendicular, so each input yields at most three outputs. A branch starts at the midpoint
     * and ends past the segment's end by the second half's vector, rotated by 0.33 to 0.99 of
     * splitAngle degrees and scaled by splitLength. It gets half the light, which compounds on
     * later branching, and the second half's progress range, so it is revealed alongside that
     * half.
     */
    private static ArrayList<Segment> fractal(List<Segment> input, Random random,
                                             double amount, float splitChance, float splitLength, float splitAngle) {
        ArrayList<Segment> output = new ArrayList<>(input.size() * 3);
        for (Segment segment : input) {
            Vec3 delta = segment.to.subtract(segment.from);
            Vec3 midpointBase = segment.from.add(delta.scale(0.5D));
            Vec3 perpendicular = randomPerpendicular(delta, random);
            Vec3 midpoint = midpointBase.add(perpendicular.scale((random.nextFloat() - 0.5F) * amount));
            float progressMid = (segment.progressFrom + segment.progressTo) * 0.5F;

            Segment first = new Segment(segment.from, midpoint, segment.light, segment.progressFrom, progressMid);
            Segment second = new Segment(midpoint, segment.to, segment.light, progressMid, segment.progressTo);
            output.add(first);

            if (splitChance > 0.0F && random.nextFloat() < splitChance) {
                Vec3 secondDelta = second.to.subtract(second.from);
                Vec3 axis = randomPerpendicular(secondDelta, random);
                double angle = Math.toRadians((random.nextFloat() * 0.66F + 0.33F) * splitAngle);
                Vec3 split = rotateAroundAxis(secondDelta, axis, angle).scale(splitLength);
                output.add(new Segment(midpoint, segment.to.add(split), segment.light * 0.5F, progressMid, segment.progressTo));
            }
            output.add(second);
        }
        return output;
    }

    /**
     * Returns a random unit vector at right angles to direction. The reference axis is up unless
     * direction lies within about 25 degrees of vertical, where the x axis is used instead, and
     * the result is spun a random full turn about direction. A near-zero direction draws no random
     * number, which shifts later draws for that seed.
     */
    private static Vec3 randomPerpendicular(Vec3 direction, Random random) {
        if (direction.lengthSqr() < 1.0E-9D) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }
        Vec3 normal = direction.normalize();
        Vec3 base = Math.abs(normal.y) < 0.9D
                ? normal.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize()
                : normal.cross(new Vec3(1.0D, 0.0D, 0.0D)).normalize();
        return rotateAroundAxis(base, normal, random.nextDouble() * Math.PI * 2.0D);
    }

    /**
     * Rodrigues' rotation formula rotates vector by angle radians about the axis, which is
     * normalized here first.
     */
    private static Vec3 rotateAroundAxis(Vec3 vector, Vec3 axis, double angle) {
        Vec3 unit = axis.normalize();
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return vector.scale(cos)
                .add(unit.cross(vector).scale(sin))
                .add(unit.scale(unit.dot(vector) * (1.0D - cos)));
    }

    private static void renderBolt(Bolt bolt, float age, Vec3 camera) {
        float boltAge = age >= 0.0F ? age / bolt.maximumAge : 0.0F;
        // reveal is the progress up to which segments are drawn: 0 at age -revealDelay and 1 from
        // age 0 on. Example: revealDelay 12 at age -6 gives 0.5, so half the bolt shows.
        float reveal = Mth.clamp((float) ((age + bolt.revealDelay) / bolt.revealDelay), 0.0F, 1.0F);

        RenderSystem.enableBlend();
        // Additive blending lets overlapping segments and the two layers brighten rather than
        // cover each other. With depth writes off, terrain still hides bolts but bolts do not hide
        // each other, and with culling off quads show from either side.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // The outer, bluer layer fades from alpha 0.4 to zero. The inner layer only drops to half
        // alpha before the bolt is removed.
        drawLayer(bolt, camera, reveal, LARGE, 0.1F, 0.1F, 0.6F, (1.0F - boltAge) * 0.4F);
        drawLayer(bolt, camera, reveal, SMALL, 0.1F, 0.1F, 1.0F, 1.0F - boltAge * 0.5F);

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawLayer(Bolt bolt, Vec3 camera, float reveal, ResourceLocation texture,
                                  float red, float green, float blue, float alpha) {
        if (alpha <= 0.0F) {
            return;
        }
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        boolean rendered = false;

        for (Segment segment : bolt.segments) {
            // Segments starting past the reveal point are skipped, and a segment straddling it is
            // cut short. Example: progress 0.25 to 0.5 at reveal 0.3 draws its first fifth.
            if (segment.progressFrom > reveal) {
                continue;
            }
            Vec3 to = segment.to;
            if (segment.progressTo > reveal) {
                float local = (reveal - segment.progressFrom) / Math.max(0.00001F,
                        segment.progressTo - segment.progressFrom);
                to = segment.from.lerp(segment.to, Mth.clamp(local, 0.0F, 1.0F));
            }
            rendered |= addSegment(buffer, segment.from, to, camera, segment.light, red, green, blue, alpha * segment.light);
        }

        MeshData mesh = buffer.build();
        if (rendered && mesh != null) {
            BufferUploader.drawWithShader(mesh);
        } else if (mesh != null) {
            mesh.close();
        }
    }

    /**
     * Adds one quad as a ribbon turned toward the camera. Positions become camera-relative before
     * the cast to float, which keeps precision far from the world origin. It returns false and
     * adds nothing for segments shorter than about 0.0003 blocks.
     */
    private static boolean addSegment(BufferBuilder buffer, Vec3 worldFrom, Vec3 worldTo, Vec3 camera,
                                      float light, float red, float green, float blue, float alpha) {
        Vec3 from = worldFrom.subtract(camera);
        Vec3 to = worldTo.subtract(camera);
        Vector3f start = new Vector3f((float) from.x, (float) from.y, (float) from.z);
        Vector3f end = new Vector3f((float) to.x, (float) to.y, (float) to.z);
        Vector3f direction = new Vector3f(end).sub(start);
        if (direction.lengthSquared() < 1.0E-7F) {
            return false;
        }
        direction.normalize();
        Vector3f midpoint = new Vector3f(start).add(end).mul(0.5F);
        Vector3f towardCamera = new Vector3f(midpoint).negate();
        if (towardCamera.lengthSquared() < 1.0E-7F) {
            towardCamera.set(0.0F, 1.0F, 0.0F);
        } else {
            towardCamera.normalize();
        }
        // The width axis is perpendicular to both the segment and the line of sight. When those
        // are parallel, the up axis is tried, then the x axis.
        Vector3f side = new Vector3f(direction).cross(towardCamera);
        if (side.lengthSquared() < 1.0E-7F) {
            side = new Vector3f(direction).cross(new Vector3f(0.0F, 1.0F, 0.0F));
        }
        if (side.lengthSquared() < 1.0E-7F) {
            side.set(1.0F, 0.0F, 0.0F);
        } else {
            side.normalize();
        }

        // Width grows with camera distance and with light. Example: a full-light segment 10 blocks
        // away gets half-width 0.125 * 3 * 1 = 0.375 blocks, and a half-light branch there gets
        // about 0.28.
        float distanceScale = (float) (worldFrom.distanceTo(camera) / 5.0D + 1.0D);
        side.mul(BASE_WIDTH * distanceScale * (1.0F + light) * 0.5F);

        Vector3f a = new Vector3f(start).sub(side);
        Vector3f b = new Vector3f(start).add(side);
        Vector3f c = new Vector3f(end).add(side);
        Vector3f d = new Vector3f(end).sub(side);
        int r = Mth.clamp((int) (red * 255.0F), 0, 255);
        int g = Mth.clamp((int) (green * 255.0F), 0, 255);
        int bl = Mth.clamp((int) (blue * 255.0F), 0, 255);
        int al = Mth.clamp((int) (alpha * 255.0F), 0, 255);

        // u stays at 0.5 while v runs from 0 to 1 across the width, so the texture's centre column
        // is stretched along the segment.
        vertex(buffer, a, 0.5F, 0.0F, r, g, bl, al);
        vertex(buffer, b, 0.5F, 1.0F, r, g, bl, al);
        vertex(buffer, c, 0.5F, 1.0F, r, g, bl, al);
        vertex(buffer, d, 0.5F, 0.0F, r, g, bl, al);
        return true;
    }

    private static void vertex(BufferBuilder buffer, Vector3f point, float u, float v,
                               int red, int green, int blue, int alpha) {
        buffer.addVertex(point.x(), point.y(), point.z()).setUv(u, v).setColor(red, green, blue, alpha);
    }

    /**
     * progressFrom and progressTo are fractions of the original straight line, 0 at the source and
     * 1 at the target. light is 1 on the main path and halves at each branching.
     */
    private record Segment(Vec3 from, Vec3 to, float light, float progressFrom, float progressTo) {
    }

    private record Bolt(List<Segment> segments, long startTick, int initialAge, int maximumAge, double revealDelay) {
    }
}
