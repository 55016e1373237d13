/*
 * Keeps a shared list of timed visual effects: spawn adds one with a type-specific lifetime, tick
 * ages each effect once per client tick and drops it when its age reaches that lifetime, and
 * render draws every live effect after particles. Each effect picks a named quad model from its
 * type and interpolated age. It is placed relative to the camera, turned by its yaw and pitch,
 * given a per-type transform and faded in and out. Models come from a JSON resource, parsed once
 * when the class loads, into an unmodifiable map from model name to quads.
 */
package thaumcraft.celestial.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import thaumcraft.celestial.CelestialThaumaturgy;

/** Client-side renderer for short-lived Gale Glaive VFX models built from quads loaded from JSON geometry. */
public final class GaleVfxRenderer {
    private static final String GEOMETRY = "/assets/thaumcraftcelestial/vfx/gale_geometry.json";
    /**
     * Filled by loadGeometry during class initialisation. A missing or malformed resource leaves
     * it empty, or holding only the models read before the failure, and model names not in it draw
     * nothing.
     */
    private static final Map<String, List<Quad>> MODELS = loadGeometry();
    /**
     * Mutable state shared by spawn, tick and render. Each entry carries its own age, so entries
     * are aged independently of their place in the list.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();

    private GaleVfxRenderer() {}

    /**
     * Position and rotation are fixed at spawn, and only age changes afterwards. Unknown types
     * still get the default lifetime of 20 ticks, but modelFor returns null for them, so they draw
     * nothing.
     */
    public static void spawn(int type, double x, double y, double z, float yaw, float pitch) {
        EFFECTS.add(new Effect(type, new Vec3(x, y, z), yaw, pitch, lifetime(type)));
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded, every effect is discarded at once instead of being aged.
        if (minecraft.level == null) { EFFECTS.clear(); return; }
        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            effect.age++;
            // Removal goes through the iterator so the list is not modified behind the loop. An
            // effect with lifetime 24 is last drawn at age 23 plus the partial tick.
            if (effect.age >= effect.lifetime) iterator.remove();
        }
    }

    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages per frame. Drawing only at AFTER_PARTICLES keeps each
        // effect from being drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        Vec3 camera = event.getCamera().getPosition();
        // The partial tick, between 0 and 1, is added to each effect's whole-tick age so animation
        // moves smoothly between ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        PoseStack pose = event.getPoseStack();
        for (Effect effect : EFFECTS) renderEffect(effect, partial, camera, pose, buffers);
        // Flushes the buffered quads of every effect in one batch after the loop.
        buffers.endBatch();
    }

    private static void renderEffect(Effect effect, float partial, Vec3 camera, PoseStack pose, MultiBufferSource buffers) {
        float age = effect.age + partial;
        // The model name depends on age, so frame sequences advance as the effect ages.
        String model = modelFor(effect.type, age);
        if (model == null) return;
        pose.pushPose();
        Vec3 position = effect.position;
        // The spear effect travels forward along its facing direction over time.
        if (effect.type == 9) {
            Vec3 direction = Vec3.directionFromRotation(effect.pitch, effect.yaw);
            // The offset grows by 1.55 blocks per tick of age, so at age 10 the spear sits 15.5
            // blocks ahead of its spawn point.
            position = position.add(direction.scale(age * 1.55));
        }
        // Subtracting the camera position makes the translation camera-relative.
        pose.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        // Yaw is negated and applied about Y before pitch about X, so the model first turns to its
        // heading and then tilts.
        pose.mulPose(Axis.YP.rotationDegrees(-effect.yaw));
        pose.mulPose(Axis.XP.rotationDegrees(effect.pitch));
        applyModelEngineState(pose, effect, age);
        // Fades in over the first two ticks and out over the last two. With lifetime 24, age 1
        // gives 0.5, age 12 gives 1 and age 23.5 gives 0.25. Negative values are clamped to 0 in
        // renderQuad.
        float alpha = Math.min(1.0F, Math.min(age * 0.5F, (effect.lifetime - age) * 0.5F));
        renderModel(model, pose, buffers, alpha, age);
        pose.popPose();
    }

    /** Per-type offset, rotation and scale applied before the model is drawn. */
    private static void applyModelEngineState(PoseStack pose, Effect effect, float age) {
        // These transforms apply after the facing rotation, in the model's local frame. Type 5
        // grows from nothing to full size over ten ticks (age 5 gives 1.6, 1.2, 1.6). Type 7 keeps
        // growing without a cap (age 10 gives 2.5). Type 8 caps at 1.6, reached near age 8.9.
        switch (effect.type) {
            case 0 -> {
                pose.translate(0.0, -0.35, -0.2);
                // Rotation about Z advances 7.7 degrees per tick, sweeping 184.8 degrees over a
                // 24-tick lifetime. Type 1 sweeps the opposite way.
                pose.mulPose(Axis.ZP.rotationDegrees(-75.0F + age * 7.7F));
                pose.mulPose(Axis.YP.rotationDegrees(-89.0F));
                pose.scale(1.5F, 1.5F, 1.5F);
            }
            case 1 -> {
                pose.translate(0.0, -0.35, -0.2);
                pose.mulPose(Axis.ZP.rotationDegrees(90.0F - age * 7.7F));
                pose.mulPose(Axis.XP.rotationDegrees(-22.5F));
                pose.scale(1.5F, 1.5F, 1.5F);
            }
            case 2 -> {
                pose.translate(0.0, 0.0, -0.94);
                // The non-uniform scale stretches the model to 4.8 along Z against 2.7 across.
                pose.scale(2.7F, 2.7F, 4.8F);
            }
            case 3 -> pose.scale(1.25F, 1.25F, 1.25F);
            case 4 -> {
                pose.mulPose(Axis.YP.rotationDegrees(age * 18.0F));
                pose.scale(1.25F, 1.25F, 1.25F);
            }
            case 5 -> {
                pose.translate(0.0, 0.25, 0.0);
                pose.mulPose(Axis.YP.rotationDegrees(age * 22.5F));
                float grow = Math.min(1.0F, age / 10.0F);
                pose.scale(3.2F * grow, 2.4F * grow, 3.2F * grow);
            }
            case 6 -> {
                pose.translate(0.0, 0.875, 0.0);
                pose.mulPose(Axis.YP.rotationDegrees(age * 28.0F));
                pose.mulPose(Axis.XP.rotationDegrees(5.0F));
                pose.scale(3.7F, 3.7F, 3.7F);
            }
            case 7 -> {
                pose.mulPose(Axis.YP.rotationDegrees(age * 31.0F));
                float scale = 0.3F + age * 0.22F;
                pose.scale(scale, scale, scale);
            }
            case 8 -> {
                float grow = Math.min(1.6F, age * 0.18F);
                pose.scale(grow, grow, grow);
            }
            case 9 -> {
                pose.scale(1.15F, 1.15F, 1.15F);
            }
            case 10 -> {
                pose.translate(-0.55, 0.0, -0.2);
                pose.mulPose(Axis.ZP.rotationDegrees(-32.0F + age * 8.0F));
                pose.mulPose(Axis.YP.rotationDegrees(-42.5F));
                pose.scale(3.0F, 3.0F, 3.0F);
            }
            default -> {}
        }
    }

    /**
     * The frame number is half the whole age plus one, capped at the last frame. For types 0, 1
     * and 10, age 5.6 gives frame 3, and age 23 gives 12, capped to 11, so the final frame holds
     * until removal. Types 5 to 9 use a single model, and other types return null and are skipped.
     */
    private static String modelFor(int type, float age) {
        return switch (type) {
            case 0, 1, 10 -> {
                int frame = Math.min(11, (int) age / 2 + 1);
                yield "vfx_gale_slash_" + frame;
            }
            case 2 -> {
                int frame = Math.min(9, (int) age / 2 + 1);
                yield "vfx_gale_thrust_" + frame;
            }
            case 3 -> {
                int frame = Math.min(14, (int) age / 2 + 1);
                yield "vfx_gale_dash_" + frame;
            }
            case 4 -> {
                int frame = Math.min(8, (int) age / 2 + 1);
                yield "vfx_gale_vault_" + frame;
            }
            case 5 -> "vfx_gale_tornado";
            case 6 -> "vfx_gale_spin";
            case 7 -> "vfx_gale_impact";
            case 8 -> "vfx_ground_crack";
            case 9 -> "vfx_gale_spear";
            default -> null;
        };
    }

    /**
     * Lifetimes are in ticks. Since frames advance every two ticks, the slash types reach frame 11
     * at age 20 and hold it for their last four ticks.
     */
    private static int lifetime(int type) {
        return switch (type) {
            case 0, 1, 10 -> 24;
            case 2 -> 20;
            case 3 -> 28;
            case 4 -> 16;
            case 5 -> 120;
            case 6 -> 36;
            case 7 -> 14;
            case 8 -> 82;
            case 9 -> 22;
            default -> 20;
        };
    }

    private static void renderModel(String name, PoseStack pose, MultiBufferSource buffers, float alpha, float age) {
        List<Quad> quads = MODELS.get(name);
        if (quads == null) return;
        // Each quad is drawn with its base texture and, when one is set, a second time with its
        // emissive texture on the same geometry.
        for (Quad quad : quads) {
            renderQuad(quad, quad.texture, pose, buffers, alpha, age);
            if (quad.emissive != null) renderQuad(quad, quad.emissive, pose, buffers, alpha, age);
        }
    }

    private static void renderQuad(Quad quad, ResourceLocation texture, PoseStack pose, MultiBufferSource buffers,
                                   float alpha, float age) {
        // The buffer is fetched per quad because each quad may use a different texture, and so a
        // different render type.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(texture, false));
        PoseStack.Pose current = pose.last();
        // Each quad has four vertices. The vertices array is read as twelve floats in x, y, z
        // triples and the uv array as eight floats in u, v pairs.
        for (int vertex = 0; vertex < 4; vertex++) {
            int xyz = vertex * 3;
            int uv = vertex * 2;
            // Only V is shifted, which scrolls the texture through vertically stacked frames.
            float animatedV = quad.uv[uv + 1] + animationVOffset(texture, age);
            // The full-bright light value 0xF000F0 and a fixed upward normal make the shading
            // independent of world light and of quad orientation.
            consumer.addVertex(current, quad.vertices[xyz], quad.vertices[xyz + 1], quad.vertices[xyz + 2])
                    .setColor(255, 255, 255, Math.max(0, Math.min(255, (int) (alpha * 255.0F))))
                    .setUv(quad.uv[uv], animatedV)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0)
                    .setNormal(current, 0.0F, 1.0F, 0.0F);
        }
    }

    private static float animationVOffset(ResourceLocation texture, float age) {
        String path = texture.getPath();
        int frames = path.contains("tornado_gale") ? 6 : path.contains("spin_gale") ? 4 : 1;
        // Steps one stacked frame per whole tick. For a tornado texture, age 8.3 gives 8 mod 6 =
        // 2, an offset of 2/6. Textures that match neither name get no offset.
        return frames == 1 ? 0.0F : (float) ((int) age % frames) / frames;
    }

    /**
     * Expects a top-level models object mapping each name to an array of quads with texture,
     * emissive, vertices and uv fields. Any exception, including the missing-resource one thrown
     * here, is logged instead of propagated, so class initialisation still completes.
     */
    private static Map<String, List<Quad>> loadGeometry() {
        Map<String, List<Quad>> result = new HashMap<>();
        try (InputStream stream = GaleVfxRenderer.class.getResourceAsStream(GEOMETRY)) {
            if (stream == null) throw new IllegalStateException("Missing " + GEOMETRY);
            JsonObject models = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("models");
            for (Map.Entry<String, JsonElement> model : models.entrySet()) {
                List<Quad> quads = new ArrayList<>();
                for (JsonElement element : model.getValue().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject();
                    ResourceLocation texture = ResourceLocation.parse(object.get("texture").getAsString());
                    String emissiveName = object.get("emissive").getAsString();
                    // An empty emissive name means the quad has no emissive layer.
                    ResourceLocation emissive = emissiveName.isEmpty() ? null : ResourceLocation.parse(emissiveName);
                    quads.add(new Quad(texture, emissive, floats(object.getAsJsonArray("vertices")), floats(object.getAsJsonArray("uv"))));
                }
                // The copies are unmodifiable, so the model lists cannot be changed at render
                // time.
                result.put(model.getKey(), List.copyOf(quads));
            }
        } catch (Exception exception) {
            CelestialThaumaturgy.LOGGER.error("Could not load Gale Glaive v1.2 VFX geometry", exception);
        }
        return Map.copyOf(result);
    }

    /**
     * Reads every element as a float. A non-numeric element throws, which ends loading in
     * loadGeometry's catch.
     */
    private static float[] floats(JsonArray array) {
        float[] result = new float[array.size()];
        for (int index = 0; index < result.length; index++) result[index] = array.get(index).getAsFloat();
        return result;
    }

    /**
     * All fields except age are fixed at spawn. Age counts whole ticks and is advanced only by
     * tick.
     */
    private static final class Effect {
        final int type;
        final Vec3 position;
        final float yaw;
        final float pitch;
        final int lifetime;
        int age;

        Effect(int type, Vec3 position, float yaw, float pitch, int lifetime) {
            this.type = type;
            this.position = position;
            this.yaw = yaw;
            this.pitch = pitch;
            this.lifetime = lifetime;
        }
    }

    /**
     * emissive is null when the JSON names none. renderQuad reads twelve entries from vertices and
     * eight from uv.
     */
    private record Quad(ResourceLocation texture, ResourceLocation emissive, float[] vertices, float[] uv) {}
}
