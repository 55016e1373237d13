/*
 * Draws a block face as a parallax "window": a tunnel texture plus fifteen additive particle
 * layers whose texture coordinates shift with the viewer's position, so the layers appear to lie
 * at different depths behind the face. render finds the viewer and a point unprojected from the
 * current view matrices, then builds one UV transform per pass from them. It emits four vertices
 * per pass, with the tunnel in its own translucent draw and all particle passes batched into a
 * single additive draw. The pass table is fixed at class load, and the unprojected point is cached
 * in static fields that every call shares.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

final class LegacyMirrorProjectiveRenderer {
    /**
     * Pass 0 is the tunnel layer and passes 1 to 15 are particle layers, so PASSES, createPasses
     * and the particle loop in render all depend on this count.
     */
    private static final int PASS_COUNT = 16;
    private static final int SOURCE_LIGHT = 180;
    /**
     * A fixed seed makes every pass colour the same on every run and for every mirror.
     */
    private static final long RANDOM_SEED = 31100L;
    /**
     * Scroll offset is time modulo 700000 ms divided by 250000, so it climbs from 0 to just under
     * 2.8 and then jumps back to 0.
     */
    private static final long SCROLL_PERIOD_MILLIS = 700_000L;
    private static final double SCROLL_DIVISOR = 250_000.0D;
    /**
     * The quad covers 3/16 to 13/16 on both in-plane axes, leaving a 3/16 border on each side.
     */
    private static final float INSET = 3.0F / 16.0F;
    /**
     * The quad plane sits 0.01 inside the block on one side or the other, chosen per face in
     * faceVertices and matched by the plane term in legacyTransform.
     */
    private static final float LOW_FACE = 0.01F;
    private static final float HIGH_FACE = 0.99F;
    private static final float UNLIT_NORMAL_X = 0.16169041F;
    private static final float UNLIT_NORMAL_Y = 0.80845207F;
    private static final float UNLIT_NORMAL_Z = -0.5659165F;
    private static final ResourceLocation TUNNEL =
            texture("tunnel.png");
    private static final ResourceLocation PARTICLE_FIELD =
            texture("particlefield.png");
    private static final RenderType TUNNEL_PASS =
            createPass("thaumcraft_legacy_mirror_tunnel", TUNNEL, false, RenderStateShard.TRANSLUCENT_TRANSPARENCY);
    private static final RenderType PARTICLE_PASSES = createPass(
            "thaumcraft_legacy_mirror_particles",
            PARTICLE_FIELD,
            true,
            RenderStateShard.ADDITIVE_TRANSPARENCY);
    /**
     * Built once at class initialisation, so changing the pass values requires restarting the
     * client.
     */
    private static final Pass[] PASSES = createPasses();
    /**
     * Copies of the last projection and model-view matrices, used by activeObject to detect
     * whether the view changed.
     */
    private static final Matrix4f CACHED_PROJECTION = new Matrix4f();
    private static final Matrix4f CACHED_MODEL_VIEW = new Matrix4f();
    /**
     * False until the first activeObject call and never reset afterwards; the three coordinates
     * below are meaningful only once it is true.
     */
    private static boolean activeObjectCacheValid;
    private static float cachedActiveObjectX;
    private static float cachedActiveObjectY;
    private static float cachedActiveObjectZ;

    private LegacyMirrorProjectiveRenderer() {}

    /**
     * Draws nothing if there is no camera entity. Otherwise it computes the viewer and active
     * point once and reuses them for all sixteen passes, so every layer is offset from the same
     * view. The tunnel buffer is drawn before the particle buffer begins, so the additive
     * particles blend over the finished tunnel.
     */
    static void render(BlockPos position, Direction face, float partialTick, PoseStack poseStack) {
        Viewer viewer = viewer(partialTick);
        if (viewer == null) {
            return;
        }
        ActiveObject activeObject = activeObject(viewer);
        // Example: at 350000 ms into the period, scroll is 350000 / 250000 = 1.4 texture units
        // added to every V coordinate.
        double scroll = Math.floorMod(System.currentTimeMillis(), SCROLL_PERIOD_MILLIS) / SCROLL_DIVISOR;

        Tesselator tunnelTesselator = Tesselator.getInstance();
        BufferBuilder tunnel = tunnelTesselator.begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.NEW_ENTITY);
        emitPass(tunnel, poseStack.last(), position, face, viewer, activeObject, PASSES[0], scroll);
        TUNNEL_PASS.draw(tunnel.buildOrThrow());

        Tesselator particleTesselator = Tesselator.getInstance();
        BufferBuilder particles = particleTesselator.begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.NEW_ENTITY);
        // Passes 1 to 15 go into one buffer and one draw call, because they share a texture and
        // additive blending.
        for (int pass = 1; pass < PASS_COUNT; pass++) {
            emitPass(particles, poseStack.last(), position, face, viewer, activeObject, PASSES[pass], scroll);
        }
        PARTICLE_PASSES.draw(particles.buildOrThrow());
    }

    /**
     * Depth is 16 minus the pass index, so later passes are shallower and brighter, since
     * intensity is 1 / (depth + 1). Pass 0 is overridden to depth 65 and intensity 0.1 at 1/8
     * texture scale. Pass 1 uses 1/2 scale and every other pass uses 1/16.
     */
    private static Pass[] createPasses() {
        Pass[] passes = new Pass[PASS_COUNT];
        Random random = new Random(RANDOM_SEED);
        for (int pass = 0; pass < PASS_COUNT; pass++) {
            // Example: pass 1 has depth 15 and intensity 1/16, while pass 15 has depth 1 and
            // intensity 1/2.
            double depth = PASS_COUNT - pass;
            double textureScale = 1.0D / 16.0D;
            double intensity = 1.0D / (depth + 1.0D);
            if (pass == 0) {
                intensity = 0.1D;
                depth = 65.0D;
                textureScale = 1.0D / 8.0D;
            } else if (pass == 1) {
                textureScale = 1.0D / 2.0D;
            }

            // Red falls in [0.1, 0.6), green in [0.4, 0.9) and blue in [0.5, 1.0). The three draws
            // happen even for pass 0, whose colour is then overwritten with white. Removing them
            // would shift the random sequence and change every later pass colour.
            float red = random.nextFloat() * 0.5F + 0.1F;
            float green = random.nextFloat() * 0.5F + 0.4F;
            float blue = random.nextFloat() * 0.5F + 0.5F;
            if (pass == 0) {
                red = green = blue = 1.0F;
            }
            // Gives each pass its own texture rotation. Example: pass 1 gives (4321 + 9) * 2 =
            // 8660 degrees, whose cosine and sine are stored in the Pass.
            double angle = Math.toRadians((pass * pass * 4_321.0D + pass * 9.0D) * 2.0D);
            passes[pass] = new Pass(
                    depth,
                    textureScale,
                    Math.cos(angle),
                    Math.sin(angle),
                    red * (float) intensity,
                    green * (float) intensity,
                    blue * (float) intensity);
        }
        return passes;
    }

    /**
     * Builds a single UV transform for the pass and face, then emits the face quad's four corners
     * in order with the pass colour.
     */
    private static void emitPass(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            BlockPos position,
            Direction face,
            Viewer viewer,
            ActiveObject activeObject,
            Pass pass,
            double scroll) {
        UvTransform transform = legacyTransform(position, face, viewer, activeObject, pass, scroll);
        float[][] quad = faceVertices(face);
        for (float[] vertex : quad) {
            vertex(
                    vertices,
                    pose,
                    position,
                    face,
                    viewer,
                    transform,
                    vertex[0],
                    vertex[1],
                    vertex[2],
                    pass.red,
                    pass.green,
                    pass.blue);
        }
    }

    /**
     * The vertex order fixes the winding for each face, and the render types cull back faces, so
     * reordering corners can make a face disappear. An UP face is drawn at y = 0.01 and a DOWN
     * face at y = 0.99, and the other axes follow the same low and high pattern.
     */
    private static float[][] faceVertices(Direction face) {
        float positive = 1.0F - INSET;
        return switch (face) {
            case UP -> new float[][] {
                {INSET, LOW_FACE, INSET}, {INSET, LOW_FACE, positive}, {positive, LOW_FACE, positive}, {positive, LOW_FACE, INSET}
            };
            case DOWN -> new float[][] {
                {INSET, HIGH_FACE, positive}, {INSET, HIGH_FACE, INSET}, {positive, HIGH_FACE, INSET}, {positive, HIGH_FACE, positive}
            };
            case NORTH -> new float[][] {
                {INSET, INSET, HIGH_FACE}, {INSET, positive, HIGH_FACE}, {positive, positive, HIGH_FACE}, {positive, INSET, HIGH_FACE}
            };
            case SOUTH -> new float[][] {
                {INSET, positive, LOW_FACE}, {INSET, INSET, LOW_FACE}, {positive, INSET, LOW_FACE}, {positive, positive, LOW_FACE}
            };
            case WEST -> new float[][] {
                {HIGH_FACE, INSET, INSET}, {HIGH_FACE, INSET, positive}, {HIGH_FACE, positive, positive}, {HIGH_FACE, positive, INSET}
            };
            case EAST -> new float[][] {
                {LOW_FACE, positive, INSET}, {LOW_FACE, positive, positive}, {LOW_FACE, INSET, positive}, {LOW_FACE, INSET, INSET}
            };
        };
    }

    /**
     * Positions are emitted in block-local space and placed by the pose. UVs come from world-space
     * offsets to the viewer, projected onto the face's two tangent axes, scaled by inverseQ,
     * shifted by the pass base, rotated about the texture centre (0.5, 0.5), then scaled and
     * scrolled.
     */
    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            BlockPos position,
            Direction face,
            Viewer viewer,
            UvTransform transform,
            float localX,
            float localY,
            float localZ,
            float red,
            float green,
            float blue) {
        // The block position plus the local corner, minus the render origin, gives the corner's
        // offset from the viewer in world units.
        double relativeX = position.getX() + localX - viewer.x;
        double relativeY = position.getY() + localY - viewer.y;
        double relativeZ = position.getZ() + localZ - viewer.z;
        double unrotatedU = tangentU(face, relativeX, relativeY, relativeZ) * transform.inverseQ
                + transform.baseU - 0.5D;
        double unrotatedV = tangentV(face, relativeX, relativeY, relativeZ) * transform.inverseQ
                + transform.baseV - 0.5D;
        // A standard 2D rotation by the pass angle around the centre. Subtracting 0.5 before the
        // rotation and adding it back after keeps the pivot at the texture centre.
        float u = (float) (((transform.cosine * unrotatedU - transform.sine * unrotatedV) + 0.5D)
                * transform.textureScale);
        float v = (float) (((transform.sine * unrotatedU + transform.cosine * unrotatedV) + 0.5D)
                * transform.textureScale + transform.scroll);

        vertices.addVertex(pose, localX, localY, localZ)
                .setColor(red, green, blue, 1.0F)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LegacyBlockEntityRenderHelper.legacyLight(SOURCE_LIGHT))
                .setNormal(UNLIT_NORMAL_X, UNLIT_NORMAL_Y, UNLIT_NORMAL_Z);
    }

    /**
     * Finds the signed distance along the face normal from the viewer to the quad plane and from
     * the plane to the active point. The depth-dependent factor q turns viewer offsets into
     * texture offsets. Shallow passes (small depth) get larger |1/q| and so shift more as the
     * viewer moves.
     */
    private static UvTransform legacyTransform(
            BlockPos position,
            Direction face,
            Viewer viewer,
            ActiveObject activeObject,
            Pass pass,
            double scroll) {
        // The plane offset matches faceVertices: DOWN, NORTH and WEST use 0.99, and UP, SOUTH and
        // EAST use 0.01.
        double plane = switch (face) {
            case DOWN -> position.getY() + HIGH_FACE - viewer.y;
            case UP -> position.getY() + LOW_FACE - viewer.y;
            case NORTH -> position.getZ() + HIGH_FACE - viewer.z;
            case SOUTH -> position.getZ() + LOW_FACE - viewer.z;
            case WEST -> position.getX() + HIGH_FACE - viewer.x;
            case EAST -> position.getX() + LOW_FACE - viewer.x;
        };

        double activeNormal = normal(face, activeObject.x, activeObject.y, activeObject.z);
        // For DOWN, WEST and NORTH the distance is plane minus the active point's normal
        // coordinate; for the other three faces the sign is flipped.
        boolean lowSide = face == Direction.DOWN || face == Direction.WEST || face == Direction.NORTH;
        double distance = lowSide ? plane - activeNormal : -plane + activeNormal;
        // Distances within 1e-6 of zero are pushed out to ±1e-6, keeping their sign and treating
        // exact zero as positive, so the divisions below cannot hit zero.
        if (Math.abs(distance) < 0.000001D) {
            distance = Math.copySign(0.000001D, distance == 0.0D ? 1.0D : distance);
        }
        // q works out to -distance / (distance + depth). Example: distance 1 and depth 15 give q =
        // -1/16, so inverseQ = -16.
        double translatedPlane = plane + distance / (distance + pass.depth);
        double q = plane - translatedPlane;
        if (Math.abs(q) < 0.000001D) {
            q = Math.copySign(0.000001D, q == 0.0D ? 1.0D : q);
        }
        // The active point's tangent coordinate, scaled by depth / distance, minus the
        // float-rounded render origin, sets where the pass's texture is centred.
        double baseU = tangentU(face, activeObject.x, activeObject.y, activeObject.z)
                * pass.depth / distance
                - tangentU(face, viewer.textureX, viewer.textureY, viewer.textureZ);
        double baseV = tangentV(face, activeObject.x, activeObject.y, activeObject.z)
                * pass.depth / distance
                - tangentV(face, viewer.textureX, viewer.textureY, viewer.textureZ);
        return new UvTransform(
                1.0D / q,
                baseU,
                baseV,
                pass.cosine,
                pass.sine,
                pass.textureScale,
                scroll);
    }

    /**
     * Picks the coordinate on the face's axis, which is x for EAST and WEST, y for UP and DOWN,
     * and z for NORTH and SOUTH.
     */
    private static double normal(Direction face, double x, double y, double z) {
        return switch (face.getAxis()) {
            case X -> x;
            case Y -> y;
            case Z -> z;
        };
    }

    /**
     * The tangent pair (U, V) is (z, y) on X faces, (x, z) on Y faces and (x, y) on Z faces.
     */
    private static double tangentU(Direction face, double x, double y, double z) {
        return face.getAxis() == Direction.Axis.X ? z : x;
    }

    private static double tangentV(Direction face, double x, double y, double z) {
        return face.getAxis() == Direction.Axis.Y ? z : y;
    }

    /**
     * In third person the origin is the entity's interpolated eye position, and cameraOffset holds
     * the camera's displacement from it. In first person the origin is the camera itself and the
     * offset is zero.
     */
    private static Viewer viewer(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Entity entity = camera.getEntity();
        if (entity == null) {
            return null;
        }
        Vec3 cameraPosition = camera.getPosition();
        Vec3 renderOrigin = camera.isDetached()
                ? entity.getEyePosition(partialTick)
                : cameraPosition;
        return new Viewer(
                renderOrigin.x,
                renderOrigin.y,
                renderOrigin.z,
                (float) renderOrigin.x,
                (float) renderOrigin.y,
                (float) renderOrigin.z,
                cameraPosition.x - renderOrigin.x,
                cameraPosition.y - renderOrigin.y,
                cameraPosition.z - renderOrigin.z);
    }

    /**
     * Unprojects NDC (0, 0, -1) through the inverse of projection times model-view to get a point
     * straight ahead of the view. The cached result is shared by every mirror drawn with the same
     * matrices, and the viewer's camera offset is added afresh on every call.
     */
    private static ActiveObject activeObject(Viewer viewer) {
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        Matrix4f modelView = RenderSystem.getModelViewMatrix();
        // Unproject a point in front of the view; recomputed only when the matrices change.
        if (!activeObjectCacheValid
                || !projection.equals(CACHED_PROJECTION)
                || !modelView.equals(CACHED_MODEL_VIEW)) {
            CACHED_PROJECTION.set(projection);
            CACHED_MODEL_VIEW.set(modelView);
            Matrix4f inverseViewProjection = new Matrix4f(projection)
                    .mul(modelView)
                    .invert();
            Vector4f active = new Vector4f(0.0F, 0.0F, -1.0F, 1.0F);
            inverseViewProjection.transform(active);
            // The perspective divide is skipped when w is non-finite or near zero, to avoid
            // dividing by it.
            if (Float.isFinite(active.w) && Math.abs(active.w) > 0.000001F) {
                active.div(active.w);
            }
            if (Float.isFinite(active.x) && Float.isFinite(active.y) && Float.isFinite(active.z)) {
                cachedActiveObjectX = active.x;
                cachedActiveObjectY = active.y;
                cachedActiveObjectZ = active.z;
            } else {
                // A non-finite result, for example from a singular matrix, falls back to the
                // origin instead of caching NaN or infinity.
                cachedActiveObjectX = cachedActiveObjectY = cachedActiveObjectZ = 0.0F;
            }
            activeObjectCacheValid = true;
        }
        return new ActiveObject(
                cachedActiveObjectX + viewer.cameraOffsetX,
                cachedActiveObjectY + viewer.cameraOffsetY,
                cachedActiveObjectZ + viewer.cameraOffsetZ);
    }

    /**
     * Builds a QUADS render type on the translucent entity shader with a 1536-byte buffer. It does
     * not affect crumbling or sort on upload, and has mipmapping off, back-face culling,
     * less-or-equal depth test, colour and depth writes, lightmap and overlay. The blur flag
     * selects filtered sampling of the texture.
     */
    private static RenderType createPass(
            String name,
            ResourceLocation texture,
            boolean blur,
            RenderStateShard.TransparencyStateShard transparency) {
        return RenderType.create(
                name,
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, blur, false))
                        .setTransparencyState(transparency)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setCullState(RenderStateShard.CULL)
                        .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                        .setLightmapState(RenderStateShard.LIGHTMAP)
                        .setOverlayState(RenderStateShard.OVERLAY)
                        .createCompositeState(false));
    }

    /**
     * Resolves a name under the thaumcraft namespace's textures/misc folder.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/" + name);
    }

    /**
     * World-space render origin in doubles, a float-rounded copy used for texture offsets, and the
     * camera's offset from that origin.
     */
    private record Viewer(
            double x, double y, double z,
            float textureX, float textureY, float textureZ,
            double cameraOffsetX, double cameraOffsetY, double cameraOffsetZ) {}

    private record ActiveObject(double x, double y, double z) {}

    /**
     * Per-layer constants from createPasses: parallax depth, texture scale, cosine and sine of the
     * rotation angle, and the colour already multiplied by intensity.
     */
    private record Pass(
            double depth, double textureScale,
            double cosine, double sine,
            float red, float green, float blue) {}

    /**
     * Everything vertex needs to map a world offset to UVs for one pass and face, computed once
     * per pass by legacyTransform.
     */
    private record UvTransform(
            double inverseQ, double baseU, double baseV,
            double cosine, double sine, double textureScale, double scroll) {}
}
