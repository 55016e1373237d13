/*
 * Keeps a capped client-side list of lightning bolts and draws them each frame once particles have
 * rendered. addBolt and addDefaultBolt build each bolt once through createBolt, which splits a
 * straight line over seven seeded fractal passes into jittered, sometimes branching segments, each
 * tagged with its progress along the bolt. The render event handler ages every bolt from the
 * level's game time plus the partial tick, drops the expired ones, and hands the rest to
 * renderBolt. renderBolt draws two layers of camera-facing quads, one with the large texture and
 * one with the small. A bolt first grows from its start to its end, then fades until its age
 * passes its maximum.
 */
package thaumcraft.client.effects;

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

import thaumcraft.common.particles.LegacyParticleProfiles;

/**
 * Renders fractal lightning bolts in the world after the particle stage.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class LegacyLightningEffectRenderer {
    private static final ResourceLocation LARGE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/misc/p_large.png");
    private static final ResourceLocation SMALL = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/misc/p_small.png");
    private static final int MAX_BOLTS = 96;
    /**
     * Kept in insertion order, so index 0 is the oldest bolt and is the one evicted once MAX_BOLTS
     * is reached.
     */
    private static final ArrayList<Bolt> BOLTS = new ArrayList<>();

    private LegacyLightningEffectRenderer() {
    }

    /**
     * Caller chooses the lifetime (duration), jitter scale (multiplier) and growth rate (speed);
     * createBolt clamps speed to at least 1, width to at least 0.001 and type to 0..6.
     */
    public static void addBolt(Vec3 from, Vec3 to, long seed, int type, int duration, float multiplier,
            int speed, float width) {
        ClientLevel level = Minecraft.getInstance().level;
        // Endpoints closer than 0.001 blocks are ignored, which keeps the bolt length, and so its
        // reveal delay, away from zero.
        if (level == null || from.distanceToSqr(to) < 1.0E-6D) {
            return;
        }
        if (BOLTS.size() >= MAX_BOLTS) {
            BOLTS.removeFirst();
        }
        BOLTS.add(createBolt(from, to, seed, type, duration, multiplier, speed, width, level.getGameTime(), false));
    }

    /**
     * Adds a bolt with a short random lifetime of 2 to 4 ticks and the default branching.
     */
    public static void addDefaultBolt(Vec3 from, Vec3 to, long seed, int type, float width) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || from.distanceToSqr(to) < 1.0E-6D) {
            return;
        }
        if (BOLTS.size() >= MAX_BOLTS) {
            BOLTS.removeFirst();
        }
        BOLTS.add(createBolt(from, to, seed, type, 3, 0.4F, 4, width, level.getGameTime(), true));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || BOLTS.isEmpty()) {
            if (level == null) {
                BOLTS.clear();
            }
            return;
        }
        long gameTime = level.getGameTime();
        // The partial tick lets the age advance smoothly between game ticks instead of jumping
        // once per tick.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camera = event.getCamera().getPosition();
        Iterator<Bolt> iterator = BOLTS.iterator();
        while (iterator.hasNext()) {
            Bolt bolt = iterator.next();
            // Worked example: a 4-block bolt with speed 4 starts at age -12, so 2 ticks later it
            // reaches -12 + 2*4 = -4, and it hits age 0 (fully grown) after 3 ticks.
            float age = bolt.initialAge + (gameTime - bolt.startTick) * bolt.increment
                    + partial * bolt.increment;
            if (age > bolt.maximumAge) {
                iterator.remove();
                continue;
            }
            // Bolts more than 100 blocks from the camera are not drawn, but they keep aging and
            // are still removed on expiry.
            if (bolt.from.distanceToSqr(camera) > 10_000.0D) {
                continue;
            }
            renderBolt(bolt, age, camera);
        }
    }

    private static Bolt createBolt(Vec3 from, Vec3 to, long seed, int type, int duration, float multiplier,
            int speed, float width, long startTick, boolean defaultAge) {
        // Seeding from the caller's value means the same seed and endpoints always give the same
        // shape and lifetime.
        Random random = new Random(seed);
        int maximumAge;
        if (defaultAge) {
            // 3 + random.nextInt(3) - 1  => 2..4 ticks
            maximumAge = 3 + random.nextInt(3) - 1;
        } else {
            // Discarded draw so both branches consume the same first random value
            random.nextInt(3);
            int safeDuration = Math.max(1, duration);
            // duration + random(duration) - duration/2
            maximumAge = safeDuration + random.nextInt(safeDuration) - safeDuration / 2;
        }
        double length = from.distanceTo(to);
        ArrayList<Segment> segments = new ArrayList<>();
        segments.add(new Segment(from, to, 1.0F, 0.0F, 1.0F));
        // Each pass halves every segment, so a bolt ends with at least 2^7 = 128 main segments.
        // The displacement scale shrinks from length/8 to length/40. Only the first four passes
        // can branch, with a falling chance and a widening angle.
        segments = fractal(segments, random, length * multiplier / 8.0D, 0.7F, 0.1F, 45.0F);
        segments = fractal(segments, random, length * multiplier / 12.0D, 0.5F, 0.1F, 50.0F);
        segments = fractal(segments, random, length * multiplier / 17.0D, 0.5F, 0.1F, 55.0F);
        segments = fractal(segments, random, length * multiplier / 23.0D, 0.5F, 0.1F, 60.0F);
        segments = fractal(segments, random, length * multiplier / 30.0D, 0.0F, 0.0F, 0.0F);
        segments = fractal(segments, random, length * multiplier / 34.0D, 0.0F, 0.0F, 0.0F);
        segments = fractal(segments, random, length * multiplier / 40.0D, 0.0F, 0.0F, 0.0F);
        // The negative initial age, about the length times 3, matches revealDelay, so a bolt
        // spends its negative ages growing before it starts to fade.
        return new Bolt(from, segments, startTick, -(int) (length * 3.0D), maximumAge,
                Math.max(1.0D, length * 3.0D), Math.max(1, speed), Math.max(0.001F, width),
                Mth.clamp(type, 0, 6));
    }

    /**
     * The random values are drawn in a fixed order per segment, so adding or reordering draws
     * changes every bolt produced from a given seed.
     */
    private static ArrayList<Segment> fractal(List<Segment> input, Random random, double amount,
            float splitChance, float splitLength, float splitAngle) {
        ArrayList<Segment> output = new ArrayList<>(input.size() * 3);
        for (Segment segment : input) {
            Vec3 delta = segment.to.subtract(segment.from);
            Vec3 midpointBase = segment.from.add(delta.scale(0.5D));
            Vec3 perpendicular = randomPerpendicular(delta, random);
            // The midpoint moves sideways by up to half of amount in either direction, along a
            // random perpendicular.
            Vec3 midpoint = midpointBase.add(perpendicular.scale((random.nextFloat() - 0.5F) * amount));
            float progressMid = (segment.progressFrom + segment.progressTo) * 0.5F;
            Segment first = new Segment(segment.from, midpoint, segment.light, segment.progressFrom, progressMid);
            Segment second = new Segment(midpoint, segment.to, segment.light, progressMid, segment.progressTo);
            output.add(first);
            // When splitChance is 0, the condition short-circuits and no random value is consumed.
            if (splitChance > 0.0F && random.nextFloat() < splitChance) {
                Vec3 secondDelta = second.to.subtract(second.from);
                Vec3 axis = randomPerpendicular(secondDelta, random);
                double angle = Math.toRadians((random.nextFloat() * 0.66F + 0.33F) * splitAngle);
                Vec3 split = rotateAroundAxis(secondDelta, axis, angle).scale(splitLength);
                // A branch starts at the midpoint and overshoots the original end by the rotated
                // second half scaled by splitLength. It has half the parent's light and shares the
                // second half's progress range, so it grows alongside it.
                output.add(new Segment(midpoint, segment.to.add(split), segment.light * 0.5F, progressMid,
                        segment.progressTo));
            }
            output.add(second);
        }
        return output;
    }

    /**
     * For a near-zero direction it returns the x axis. Otherwise it crosses the direction with the
     * world up axis, or with the x axis when the direction is within about 25 degrees of vertical
     * so the cross product stays well defined, then spins the result by a random angle.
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
     * Rodrigues' rotation formula, rotating the vector by angle radians around the normalized
     * axis.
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
        // Example for a 4-block bolt: revealDelay is 12, so age -12 gives reveal 0, age -6 gives
        // 0.5 and any age of 0 or more gives 1. boltAge stays 0 until the bolt is fully grown.
        float boltAge = age >= 0.0F ? age / bolt.maximumAge : 0.0F;
        float reveal = Mth.clamp((float) ((age + bolt.revealDelay) / bolt.revealDelay), 0.0F, 1.0F);
        LegacyParticleProfiles.LightningType type = LegacyParticleProfiles.lightningType(bolt.type);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                type.additive() ? GlStateManager.DestFactor.ONE : GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        // Depth testing stays on so terrain hides the bolt, but depth writes are off so the two
        // translucent layers do not cut each other out.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The outer glow starts at 40% alpha and reaches zero at the maximum age. The inner core
        // fades half as fast, so it is still at half strength when the bolt is removed.
        drawLayer(bolt, camera, reveal, LARGE, type.outer(), (1.0F - boltAge) * 0.4F * type.alphaMultiplier());
        drawLayer(bolt, camera, reveal, SMALL, type.inner(), (1.0F - boltAge * 0.5F) * type.alphaMultiplier());
        // Restores the render state changed above, so later world rendering is unaffected.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawLayer(Bolt bolt, Vec3 camera, float reveal, ResourceLocation texture,
            LegacyParticleProfiles.Color color, float alpha) {
        // A fully faded layer is skipped entirely, including the texture bind and buffer setup.
        if (alpha <= 0.0F) {
            return;
        }
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        boolean rendered = false;
        for (Segment segment : bolt.segments) {
            if (segment.progressFrom > reveal) {
                continue;
            }
            Vec3 to = segment.to;
            // The segment the reveal front sits on is cut short by linear interpolation. For
            // example, progress 0.25..0.5 with reveal 0.3 draws the first 20% of the segment.
            if (segment.progressTo > reveal) {
                float local = (reveal - segment.progressFrom)
                        / Math.max(1.0E-5F, segment.progressTo - segment.progressFrom);
                to = segment.from.lerp(segment.to, Mth.clamp(local, 0.0F, 1.0F));
            }
            rendered |= addSegment(buffer, segment.from, to, camera, segment.light, bolt.width, color, alpha * segment.light);
        }
        // The mesh is released unused when no segment produced a quad.
        MeshData mesh = buffer.build();
        if (rendered && mesh != null) {
            BufferUploader.drawWithShader(mesh);
        } else if (mesh != null) {
            mesh.close();
        }
    }

    /**
     * Builds one quad of full width 2 * baseWidth * (1 + light)/2 * distance scale, turned to face
     * the camera. It returns false without writing vertices when the segment is degenerate.
     */
    private static boolean addSegment(BufferBuilder buffer, Vec3 worldFrom, Vec3 worldTo, Vec3 camera,
            float light, float baseWidth, LegacyParticleProfiles.Color color, float alpha) {
        // Camera-relative coordinates keep the float conversion precise far from the world origin.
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
        // The side vector is perpendicular to both the segment and the view ray. Fallbacks to
        // world up, then to the x axis, cover segments pointing straight at the camera or straight
        // up.
        Vector3f side = new Vector3f(direction).cross(towardCamera);
        if (side.lengthSquared() < 1.0E-7F) {
            side = new Vector3f(direction).cross(new Vector3f(0.0F, 1.0F, 0.0F));
        }
        if (side.lengthSquared() < 1.0E-7F) {
            side.set(1.0F, 0.0F, 0.0F);
        } else {
            side.normalize();
        }
        // Width grows with distance so far bolts stay visible. At 10 blocks the scale is 10/5 + 1
        // = 3, and a full-light segment is 3 * baseWidth wide on each side.
        float distanceScale = (float) (worldFrom.distanceTo(camera) / 5.0D + 1.0D);
        side.mul(baseWidth * distanceScale * (1.0F + light) * 0.5F);
        Vector3f a = new Vector3f(start).sub(side);
        Vector3f b = new Vector3f(start).add(side);
        Vector3f c = new Vector3f(end).add(side);
        Vector3f d = new Vector3f(end).sub(side);
        int red = Mth.clamp((int) (color.red() * 255.0F), 0, 255);
        int green = Mth.clamp((int) (color.green() * 255.0F), 0, 255);
        int blue = Mth.clamp((int) (color.blue() * 255.0F), 0, 255);
        int alphaByte = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        // u stays at the texture's centre column while v runs 0 to 1 across the width, so the
        // texture's vertical profile forms the cross-section.
        vertex(buffer, a, 0.5F, 0.0F, red, green, blue, alphaByte);
        vertex(buffer, b, 0.5F, 1.0F, red, green, blue, alphaByte);
        vertex(buffer, c, 0.5F, 1.0F, red, green, blue, alphaByte);
        vertex(buffer, d, 0.5F, 0.0F, red, green, blue, alphaByte);
        return true;
    }

    private static void vertex(BufferBuilder buffer, Vector3f point, float u, float v, int red, int green,
            int blue, int alpha) {
        buffer.addVertex(point.x(), point.y(), point.z()).setUv(u, v).setColor(red, green, blue, alpha);
    }

    /**
     * increment is the number of age units added per tick, and revealDelay is the age span over
     * which the bolt grows; type indexes the lightning profile.
     */
    private record Bolt(Vec3 from, List<Segment> segments, long startTick, int initialAge, int maximumAge,
            double revealDelay, int increment, float width, int type) {
    }

    private record Segment(Vec3 from, Vec3 to, float light, float progressFrom, float progressTo) {
    }
}
