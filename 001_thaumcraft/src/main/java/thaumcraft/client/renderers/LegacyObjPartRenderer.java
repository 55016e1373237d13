/*
 * Loads Wavefront OBJ models from the client resource manager and draws one named group of a model
 * at a time through a vertex consumer the caller supplies. render looks the model up in a static
 * cache and parses it on first use through load. load reads vertex, texture and normal lines into
 * index-addressable lists and fan-triangulates each face into the group most recently named. Each
 * triangle is then sent as four vertices, so the consumer is expected to take quads. Parsed groups
 * are frozen into immutable lists before they are cached.
 */
package thaumcraft.client.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import thaumcraft.Thaumcraft;

/**
 * Minimal triangulating OBJ loader that renders single named groups of a model, caching each
 * parsed model by its resource location.
 */
public final class LegacyObjPartRenderer {
    /**
     * Keyed by model location; a model that is missing or fails to parse is cached as an empty
     * model too, so the warning is logged once and later calls draw nothing instead of re-reading
     * the file.
     */
    private static final Map<ResourceLocation, Model> CACHE = new HashMap<>();

    private LegacyObjPartRenderer() {
    }

    public static void render(ResourceLocation model, String part, VertexConsumer consumer,
                              PoseStack.Pose pose, int light, int red, int green, int blue, int alpha) {
        Model loaded = CACHE.computeIfAbsent(model, LegacyObjPartRenderer::load);
        // Group names are the first token after a g or o line; faces before any such line land in
        // "default", and an unknown part renders nothing.
        List<Triangle> triangles = loaded.groups().get(part);
        if (triangles == null) {
            return;
        }
        for (Triangle triangle : triangles) {
            for (Vertex vector : triangle.vertices()) {
                emit(consumer, pose, vector, light, red, green, blue, alpha);
            }
            // Repeat the last vertex so each triangle is emitted as a degenerate quad.
            emit(consumer, pose, triangle.vertices()[2], light, red, green, blue, alpha);
        }
    }

    private static void emit(VertexConsumer consumer, PoseStack.Pose pose, Vertex vector, int light,
                              int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, vector.position().x(), vector.position().y(), vector.position().z())
            .setColor(red, green, blue, alpha)
            .setUv(vector.uv().u(), vector.uv().v())
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, vector.normal().x(), vector.normal().y(), vector.normal().z());
    }

    private static Model load(ResourceLocation resource) {
        Optional<Resource> found = Minecraft.getInstance().getResourceManager().getResource(resource);
        if (found.isEmpty()) {
            Thaumcraft.LOGGER.warn("Missing legacy OBJ {}", resource);
            return new Model(Map.of());
        }

        List<Vec3> positions = new ArrayList<>();
        List<Vec3> normals = new ArrayList<>();
        List<Vec2> texture = new ArrayList<>();
        Map<String, List<Triangle>> groups = new HashMap<>();
        // Index 0 of each list holds a default entry, so OBJ's 1-based indices address the lists
        // directly, and a vertex that omits its texture or normal index falls back to a zero UV or
        // an upward normal.
        positions.add(Vec3.ZERO);
        normals.add(Vec3.UP);
        texture.add(Vec2.ZERO);
        String currentGroup = "default";
        try (BufferedReader reader = found.get().openAsReader()) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Keywords this loader does not handle fall into the empty default branch and are
                // ignored.
                String[] parts = line.split("\\s+");
                switch (parts[0]) {
                    case "v" -> positions.add(new Vec3(number(parts, 1), number(parts, 2), number(parts, 3)));
                    // OBJ texture V counts up from the bottom of the image; subtracting it from 1
                    // turns it into the top-down V that the consumer's UVs use.
                    case "vt" -> texture.add(new Vec2(number(parts, 1), 1.0F - number(parts, 2)));
                    case "vn" -> normals.add(new Vec3(number(parts, 1), number(parts, 2), number(parts, 3)));
                    // A group name seen again appends to its existing triangle list rather than
                    // replacing it.
                    case "g", "o" -> currentGroup = parts.length > 1 ? parts[1] : "default";
                    case "f" -> addFace(parts, positions, texture, normals,
                        groups.computeIfAbsent(currentGroup, key -> new ArrayList<>()));
                    default -> {
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            // RuntimeException covers a NumberFormatException from a bad number and an
            // IndexOutOfBoundsException from a face index past the lists, so one bad line discards
            // the whole model.
            Thaumcraft.LOGGER.warn("Failed to read legacy OBJ {}", resource, exception);
            return new Model(Map.of());
        }
        Map<String, List<Triangle>> immutable = new HashMap<>();
        groups.forEach((key, value) -> immutable.put(key, List.copyOf(value)));
        return new Model(Map.copyOf(immutable));
    }

    private static void addFace(String[] parts, List<Vec3> positions, List<Vec2> texture,
                                 List<Vec3> normals, List<Triangle> output) {
        // A face needs at least three vertex tokens after the keyword; shorter lines are skipped.
        if (parts.length < 4) {
            return;
        }
        Vertex first = vertex(parts[1], positions, texture, normals);
        // Fan triangulation around the first vertex: "f a b c d" gives (a,b,c) and (a,c,d), so a
        // face of n vertices yields n−2 triangles.
        for (int index = 2; index < parts.length - 1; index++) {
            output.add(new Triangle(new Vertex[]{
                first,
                vertex(parts[index], positions, texture, normals),
                vertex(parts[index + 1], positions, texture, normals)
            }));
        }
    }

    private static Vertex vertex(String token, List<Vec3> positions, List<Vec2> texture, List<Vec3> normals) {
        // A limit of -1 keeps empty fields, so "3//2" splits into "3", "" and "2", and the empty
        // texture field defaults to index 0.
        String[] indices = token.split("/", -1);
        int position = resolve(Integer.parseInt(indices[0]), positions.size());
        int uv = indices.length > 1 && !indices[1].isEmpty() ? resolve(Integer.parseInt(indices[1]), texture.size()) : 0;
        int normal = indices.length > 2 && !indices[2].isEmpty() ? resolve(Integer.parseInt(indices[2]), normals.size()) : 0;
        return new Vertex(positions.get(position), texture.get(uv), normals.get(normal));
    }

    private static int resolve(int value, int length) {
        // Negative OBJ indices count back from the newest entry: with the sentinel plus three
        // positions read, the size is 4 and −1 resolves to 3, the last position. Positive indices
        // need no shift because of the sentinel.
        return value < 0 ? length + value : value;
    }

    private static float number(String[] values, int index) {
        return Float.parseFloat(values[index]);
    }

    private record Model(Map<String, List<Triangle>> groups) {
    }

    /**
     * addFace always builds exactly three vertices, which render relies on when it repeats index
     * 2.
     */
    private record Triangle(Vertex[] vertices) {
    }

    private record Vertex(Vec3 position, Vec2 uv, Vec3 normal) {
    }

    private record Vec3(float x, float y, float z) {
        private static final Vec3 ZERO = new Vec3(0.0F, 0.0F, 0.0F);
        private static final Vec3 UP = new Vec3(0.0F, 1.0F, 0.0F);
    }

    private record Vec2(float u, float v) {
        private static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    }
}
