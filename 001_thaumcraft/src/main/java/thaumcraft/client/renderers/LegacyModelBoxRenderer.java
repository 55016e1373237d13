/*
 * Emits an axis-aligned box as six textured quads straight into a VertexConsumer, using the
 * box-style texture layout of entity models. renderBox is the white, opaque form of
 * renderBoxColored. renderBoxColored works out texel offsets and the eight corners, then quad maps
 * one rectangle of texels onto four corners and vertex writes each one.
 */
package thaumcraft.client.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class LegacyModelBoxRenderer {
    private LegacyModelBoxRenderer() {
    }

    public static void renderBox(VertexConsumer consumer, PoseStack.Pose pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int texU, int texV, int width, int height, int depth, float textureWidth, float textureHeight, int packedLight) {
        renderBoxColored(consumer, pose, minX, minY, minZ, maxX, maxY, maxZ, texU, texV, width, height, depth, textureWidth, textureHeight, packedLight, 255, 255, 255, 255);
    }

    /**
     * Coordinates (min/max) and texel sizes (width, height, depth) are independent, so a box can
     * be any size while sampling a fixed texture area. For example, texU=0, texV=0, width 4,
     * height 6 and depth 2 give bottom u 2..6 and top u 6..10, both in v 0..2. The side row is v
     * 2..8, with west u 0..2, north 2..6, east 6..8 and south 8..12.
     */
    public static void renderBoxColored(VertexConsumer consumer, PoseStack.Pose pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int texU, int texV, int width, int height, int depth, float textureWidth, float textureHeight, int packedLight, int red, int green, int blue, int alpha) {
        float u0 = texU;
        float u1 = texU + depth;
        float u2 = texU + depth + width;
        // u22 ends the top face, one width past u2. u3 and u4 continue the side row with the east
        // (depth) and south (width) faces.
        float u22 = texU + depth + width + width;
        float u3 = texU + depth + width + depth;
        float u4 = texU + depth + width + depth + width;
        float v0 = texV;
        float v1 = texV + depth;
        float v2 = texV + depth + height;
        // Names follow min Z = north, max X = east and min Y = bottom. The eight corners are
        // shared by the six faces below.
        float[] northWestBottom = {minX, minY, minZ};
        float[] northEastBottom = {maxX, minY, minZ};
        float[] northEastTop = {maxX, maxY, minZ};
        float[] northWestTop = {minX, maxY, minZ};
        float[] southWestBottom = {minX, minY, maxZ};
        float[] southEastBottom = {maxX, minY, maxZ};
        float[] southEastTop = {maxX, maxY, maxZ};
        float[] southWestTop = {minX, maxY, maxZ};

        // Bottom face, from the top strip at u1..u2, v0..v1, with a downward normal.
        quad(consumer, pose, southEastBottom, southWestBottom, northWestBottom, northEastBottom, u1, v0, u2, v1, textureWidth, textureHeight, packedLight, red, green, blue, alpha, 0, -1, 0);
        // Top face takes the next rectangle, u2..u22. Passing v1 before v0 flips it vertically.
        quad(consumer, pose, northEastTop, northWestTop, southWestTop, southEastTop, u2, v1, u22, v0, textureWidth, textureHeight, packedLight, red, green, blue, alpha, 0, 1, 0);
        // The four side faces share the v1..v2 row, left to right: west, north, east, south.
        quad(consumer, pose, northWestBottom, southWestBottom, southWestTop, northWestTop, u0, v1, u1, v2, textureWidth, textureHeight, packedLight, red, green, blue, alpha, -1, 0, 0);
        quad(consumer, pose, northEastBottom, northWestBottom, northWestTop, northEastTop, u1, v1, u2, v2, textureWidth, textureHeight, packedLight, red, green, blue, alpha, 0, 0, -1);
        quad(consumer, pose, southEastBottom, northEastBottom, northEastTop, southEastTop, u2, v1, u3, v2, textureWidth, textureHeight, packedLight, red, green, blue, alpha, 1, 0, 0);
        quad(consumer, pose, southWestBottom, southEastBottom, southEastTop, southWestTop, u3, v1, u4, v2, textureWidth, textureHeight, packedLight, red, green, blue, alpha, 0, 0, 1);
    }

    /**
     * The first corner gets (u1, v0), then (u0, v0), (u0, v1) and (u1, v1), so corner order
     * decides how the rectangle lies on the face. Texel coordinates are divided by the texture
     * size to get 0..1 UVs.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose,
                             float[] first, float[] second, float[] third, float[] fourth,
                             float u0, float v0, float u1, float v1,
                             float textureWidth, float textureHeight, int packedLight,
                             int red, int green, int blue, int alpha,
                             float nx, float ny, float nz) {
        vertex(consumer, pose, first[0], first[1], first[2], u1 / textureWidth, v0 / textureHeight, packedLight, red, green, blue, alpha, nx, ny, nz);
        vertex(consumer, pose, second[0], second[1], second[2], u0 / textureWidth, v0 / textureHeight, packedLight, red, green, blue, alpha, nx, ny, nz);
        vertex(consumer, pose, third[0], third[1], third[2], u0 / textureWidth, v1 / textureHeight, packedLight, red, green, blue, alpha, nx, ny, nz);
        vertex(consumer, pose, fourth[0], fourth[1], fourth[2], u1 / textureWidth, v1 / textureHeight, packedLight, red, green, blue, alpha, nx, ny, nz);
    }

    /**
     * The normal is passed through the pose, so it turns with the geometry. The overlay is always
     * NO_OVERLAY.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int packedLight, int red, int green, int blue, int alpha, float nx, float ny, float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, nx, ny, nz);
    }
}
