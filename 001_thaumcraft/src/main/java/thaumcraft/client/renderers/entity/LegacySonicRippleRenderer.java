/*
 * Draws an eldritch guardian's sonic blast as a hemisphere mesh that steps through 15 ripple
 * textures over a ten-tick life. The mesh is read once from an OBJ resource, triangulated into a
 * flat vertex list and cached in a static field. render places that mesh in front of the guardian
 * along its stored sonic yaw and pitch, then emits every vertex into the RenderType for the
 * current frame. Those 15 RenderTypes are built at class load, draw additively and write no depth.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;

import thaumcraft.Thaumcraft;
import thaumcraft.common.entities.EldritchGuardianEntity;

final class LegacySonicRippleRenderer {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/hemis.obj");
    private static final RenderType[] FRAMES = createFrameTypes();

    /**
     * This is null until the first render. Afterwards it holds the parsed mesh, or an empty list
     * if loading failed; the empty list is cached too, so a bad model is reported once and not on
     * every frame.
     */
    private static List<Vertex> mesh;

    private LegacySonicRippleRenderer() {}

    static void render(EldritchGuardianEntity guardian, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer) {
        // Age counts up while getSonicTicks counts down from 10. With 5 ticks left and partialTick
        // 0, age is 5, progress 0.5 and frame 7 + 1 = 8. Frame 15 is reached only at progress 1,
        // and a tick count above 10 clamps to frame 1.
        float age = 10f - guardian.getSonicTicks() + partialTick;
        float progress = Mth.clamp(age / 10f, 0f, 1f);
        int frame = Mth.clamp((int) (progress * 14f) + 1, 1, 15);
        List<Vertex> vertices = mesh();
        // With no mesh, nothing is pushed, so the pose stack is left untouched.
        if (vertices.isEmpty()) return;

        poseStack.pushPose();
        // The blast starts at eye height, turns by the negated sonic yaw, then pitches, and moves
        // forward by twice the height plus half the width.
        poseStack.translate(0.0, guardian.getEyeHeight(), 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(-guardian.getSonicYaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(guardian.getSonicPitch()));
        poseStack.translate(0.0, 0.0,
                2f * guardian.getBbHeight() + guardian.getBbWidth() * 0.5f);
        // The x and y scale widen the dome to a quarter of the guardian's height. The negative z
        // scale stretches it to the full height and also mirrors it along z.
        poseStack.scale(guardian.getBbHeight() * 0.25f, guardian.getBbHeight() * 0.25f,
                -guardian.getBbHeight());

        VertexConsumer consumer = buffer.getBuffer(FRAMES[frame - 1]);
        PoseStack.Pose pose = poseStack.last();
        for (Vertex vertex : vertices) {
            // Mid-grey at full alpha, under additive blending, adds about half of the texture's
            // brightness. Light is fixed at full bright.
            consumer.addVertex(pose, vertex.x, vertex.y, vertex.z)
                    .setColor(128, 128, 128, 255)
                    .setUv(vertex.u, vertex.v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0)
                    .setNormal(pose, vertex.nx, vertex.ny, vertex.nz);
        }
        poseStack.popPose();
    }

    private static List<Vertex> mesh() {
        if (mesh == null) mesh = loadMesh();
        return mesh;
    }

    /**
     * Parses only the v, vt, vn and f records and ignores any other keyword. A missing resource, a
     * read error, or a malformed number or index logs a warning and returns an empty list, which
     * render treats as nothing to draw.
     */
    private static List<Vertex> loadMesh() {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(MODEL);
        if (resource.isEmpty()) {
            Thaumcraft.LOGGER.warn("Missing TC4 sonic model {}", MODEL);
            return List.of();
        }

        List<Vec3> positions = new ArrayList<>();
        List<Vec2> textures = new ArrayList<>();
        List<Vec3> normals = new ArrayList<>();
        List<Vertex> vertices = new ArrayList<>();
        // OBJ indices start at 1, so slot 0 holds a placeholder
        positions.add(Vec3.ZERO);
        textures.add(Vec2.ZERO);
        normals.add(Vec3.UP);

        try (BufferedReader reader = resource.get().openAsReader()) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+");
                switch (parts[0]) {
                    case "v" -> positions.add(new Vec3(value(parts, 1), value(parts, 2), value(parts, 3)));
                    // OBJ texture V runs bottom-up, so it is flipped to the top-down V that the
                    // texture sampling uses.
                    case "vt" -> textures.add(new Vec2(value(parts, 1), 1f - value(parts, 2)));
                    case "vn" -> normals.add(new Vec3(value(parts, 1), value(parts, 2), value(parts, 3)));
                    case "f" -> addFace(parts, positions, textures, normals, vertices);
                    default -> {
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            Thaumcraft.LOGGER.warn("Failed to load TC4 sonic model {}", MODEL, exception);
            return List.of();
        }
        // Returns an unmodifiable snapshot, so the cached mesh cannot be changed after loading.
        return List.copyOf(vertices);
    }

    /**
     * Fans a polygon into triangles around its first vertex, to match the TRIANGLES mode of
     * FRAMES: "f a b c d" yields (a,b,c) and (a,c,d). A line with fewer than three vertex tokens
     * adds nothing.
     */
    private static void addFace(String[] parts, List<Vec3> positions, List<Vec2> textures, List<Vec3> normals,
                                List<Vertex> output) {
        if (parts.length < 4) return;
        Vertex first = parseVertex(parts[1], positions, textures, normals);
        for (int i = 2; i < parts.length - 1; i++) {
            output.add(first);
            output.add(parseVertex(parts[i], positions, textures, normals));
            output.add(parseVertex(parts[i + 1], positions, textures, normals));
        }
    }

    /**
     * Reads a token of the form v, v/vt, v//vn or v/vt/vn. A missing texture index gives UV 0,0
     * and a missing normal points straight up. Indices are used as written, and the placeholders
     * at slot 0 keep OBJ's 1-based numbering aligned.
     */
    private static Vertex parseVertex(String token, List<Vec3> positions, List<Vec2> textures, List<Vec3> normals) {
        String[] indices = token.split("/");
        Vec3 position = positions.get(Integer.parseInt(indices[0]));
        Vec2 texture = indices.length > 1 && !indices[1].isEmpty()
                ? textures.get(Integer.parseInt(indices[1])) : Vec2.ZERO;
        Vec3 normal = indices.length > 2 && !indices[2].isEmpty()
                ? normals.get(Integer.parseInt(indices[2])) : Vec3.UP;
        return new Vertex(position.x, position.y, position.z, texture.u, texture.v,
                normal.x, normal.y, normal.z);
    }

    private static float value(String[] parts, int index) {
        return Float.parseFloat(parts[index]);
    }

    /**
     * Frame k uses rippleK.png. Additive blending with color-only writes lets the ripple brighten
     * what lies behind it without occupying the depth buffer, and turning off culling shows both
     * sides of the dome. The two booleans turn off crumbling and turn on sorting at upload.
     */
    private static RenderType[] createFrameTypes() {
        RenderType[] types = new RenderType[15];
        for (int frame = 1; frame <= types.length; frame++) {
            ResourceLocation texture =
                    ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/ripple" + frame + ".png");
            types[frame - 1] = RenderType.create(
                    "thaumcraft_eldritch_sonic_" + frame,
                    DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.TRIANGLES,
                    1536,
                    false,
                    true,
                    RenderType.CompositeState.builder()
                            .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                            .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                            .setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY)
                            .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                            .setCullState(RenderStateShard.NO_CULL)
                            .setLightmapState(RenderStateShard.LIGHTMAP)
                            .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                            .createCompositeState(false));
        }
        return types;
    }

    /**
     * These are local records used only while parsing; this Vec3 is not Minecraft's Vec3.
     */
    private record Vec3(float x, float y, float z) {
        private static final Vec3 ZERO = new Vec3(0f, 0f, 0f);
        private static final Vec3 UP = new Vec3(0f, 1f, 0f);
    }

    private record Vec2(float u, float v) {
        private static final Vec2 ZERO = new Vec2(0f, 0f);
    }

    private record Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
    }
}
