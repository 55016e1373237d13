/*
 * Emits textured boxes in the style of older model boxes: a box is given by its bounds plus a
 * texture origin and per-axis pixel sizes, and the six face regions are cut from a fixed unwrap of
 * the texture. The public overloads either fill in white opaque color or choose between mirrored
 * and plain mode, and all of them lead into renderModelBox. renderModelBox builds eight corners
 * and calls face six times; face turns pixel UVs into fractions, derives a normal from three
 * corners and writes four vertices. legacyLight and atLeastLegacyLight turn a value on a scale
 * sixteen times finer into a packed block-light level.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

final class LegacyBlockEntityRenderHelper {
    private LegacyBlockEntityRenderHelper() {}

    /**
     * Divides the coordinate by 16, rounds it and clamps it to a block-light level of 0 to 15,
     * with sky light 0. For example, 100 gives 6.25, which rounds to 6, and 300 clamps to 15.
     */
    static int legacyLight(int coordinate) {
        return LightTexture.pack(Mth.clamp(Math.round(coordinate / 16.0F), 0, 15), 0);
    }

    /**
     * Keeps the sky light of packedLight and raises its block light to the converted level when
     * that level is higher. A block level of 3 with coordinate 128 becomes 8, while a level of 12
     * stays 12.
     */
    static int atLeastLegacyLight(int packedLight, int coordinate) {
        return LightTexture.pack(
                Math.max(LightTexture.block(packedLight), Mth.clamp(Math.round(coordinate / 16.0F), 0, 15)),
                LightTexture.sky(packedLight));
    }

    /**
     * Mirrored variant drawn in white at full alpha.
     */
    static void renderMirroredBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            int texU,
            int texV,
            int scaleX,
            int scaleY,
            int scaleZ,
            float textureWidth,
            float textureHeight,
            int packedLight) {
        renderMirroredBox(consumer, pose, minX, minY, minZ, maxX, maxY, maxZ, texU, texV, scaleX, scaleY, scaleZ,
                textureWidth, textureHeight, packedLight, 255, 255, 255, 255);
    }

    static void renderBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            int texU,
            int texV,
            int scaleX,
            int scaleY,
            int scaleZ,
            float textureWidth,
            float textureHeight,
            int packedLight) {
        renderBox(consumer, pose, minX, minY, minZ, maxX, maxY, maxZ, texU, texV, scaleX, scaleY, scaleZ,
                textureWidth, textureHeight, packedLight, 255, 255, 255, 255);
    }

    /**
     * Plain variant with explicit color. texU, texV and the scale values are texture pixels, and
     * textureWidth and textureHeight are the sizes they are divided by.
     */
    static void renderBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            int texU,
            int texV,
            int scaleX,
            int scaleY,
            int scaleZ,
            float textureWidth,
            float textureHeight,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha) {
        renderModelBox(consumer, pose, minX, minY, minZ, maxX, maxY, maxZ, texU, texV, scaleX, scaleY, scaleZ,
                textureWidth, textureHeight, packedLight, red, green, blue, alpha, false);
    }

    static void renderMirroredBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            int texU,
            int texV,
            int scaleX,
            int scaleY,
            int scaleZ,
            float textureWidth,
            float textureHeight,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha) {
        renderModelBox(consumer, pose, minX, minY, minZ, maxX, maxY, maxZ, texU, texV, scaleX, scaleY, scaleZ,
                textureWidth, textureHeight, packedLight, red, green, blue, alpha, true);
    }

    private static void renderModelBox(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            int texU,
            int texV,
            int scaleX,
            int scaleY,
            int scaleZ,
            float textureWidth,
            float textureHeight,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha,
            boolean mirrored) {
        // Mirroring swaps the X bounds, so every corner named as max-X sits at minX and each
        // texture region lands on the opposite X side. face then reverses the winding, so the
        // normal still points out of the box.
        float modelMinX = mirrored ? maxX : minX;
        float modelMaxX = mirrored ? minX : maxX;
        // Each corner's name gives its X, Y and Z side, with 0 for min and 1 for max.
        Point corner000 = new Point(modelMinX, minY, minZ);
        Point corner100 = new Point(modelMaxX, minY, minZ);
        Point corner110 = new Point(modelMaxX, maxY, minZ);
        Point corner010 = new Point(modelMinX, maxY, minZ);
        Point corner001 = new Point(modelMinX, minY, maxZ);
        Point corner101 = new Point(modelMaxX, minY, maxZ);
        Point corner111 = new Point(modelMaxX, maxY, maxZ);
        Point corner011 = new Point(modelMinX, maxY, maxZ);

        // The regions unwrap from (texU, texV) into an area 2(scaleX+scaleZ) wide and
        // scaleZ+scaleY tall. Take plain mode with scaleX=4, scaleY=6, scaleZ=2 at the origin:
        // min-Y gets u 2 to 6 and max-Y gets u 6 to 10, both with v 0 to 2. Below them, with v 2
        // to 8, come min-X at 0 to 2, min-Z at 2 to 6, max-X at 6 to 8 and max-Z at 8 to 12.
        face(consumer, pose, corner101, corner100, corner110, corner111, texU + scaleZ + scaleX,
                texV + scaleZ, texU + scaleZ + scaleX + scaleZ, texV + scaleZ + scaleY,
                textureWidth, textureHeight, packedLight, red, green, blue, alpha, mirrored);
        face(consumer, pose, corner000, corner001, corner011, corner010, texU, texV + scaleZ,
                texU + scaleZ, texV + scaleZ + scaleY, textureWidth, textureHeight, packedLight, red, green,
                blue, alpha, mirrored);
        face(consumer, pose, corner101, corner001, corner000, corner100, texU + scaleZ, texV,
                texU + scaleZ + scaleX, texV + scaleZ, textureWidth, textureHeight, packedLight, red, green,
                blue, alpha, mirrored);
        // The max-Y face passes its V bounds swapped, so its texture is flipped vertically
        // relative to the other faces.
        face(consumer, pose, corner110, corner010, corner011, corner111, texU + scaleZ + scaleX,
                texV + scaleZ, texU + scaleZ + scaleX + scaleX, texV, textureWidth, textureHeight,
                packedLight, red, green, blue, alpha, mirrored);
        face(consumer, pose, corner100, corner000, corner010, corner110, texU + scaleZ, texV + scaleZ,
                texU + scaleZ + scaleX, texV + scaleZ + scaleY, textureWidth, textureHeight, packedLight, red,
                green, blue, alpha, mirrored);
        face(consumer, pose, corner001, corner101, corner111, corner011, texU + scaleZ + scaleX + scaleZ,
                texV + scaleZ, texU + scaleZ + scaleX + scaleZ + scaleX, texV + scaleZ + scaleY,
                textureWidth, textureHeight, packedLight, red, green, blue, alpha, mirrored);
    }

    private static void face(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Point first,
            Point second,
            Point third,
            Point fourth,
            float minU,
            float minV,
            float maxU,
            float maxV,
            float textureWidth,
            float textureHeight,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha,
            boolean reverse) {
        // Corners get (maxU,minV), (minU,minV), (minU,maxV) and (maxU,maxV) in order. Dividing by
        // the texture size gives fractions, which fall in 0 to 1 for regions inside the texture.
        LegacyVertex[] vertices = {
                new LegacyVertex(first, maxU / textureWidth, minV / textureHeight),
                new LegacyVertex(second, minU / textureWidth, minV / textureHeight),
                new LegacyVertex(third, minU / textureWidth, maxV / textureHeight),
                new LegacyVertex(fourth, maxU / textureWidth, maxV / textureHeight)
        };
        // In reverse mode the three points come from the other end of the list, and the vertices
        // are emitted in the order 3, 2, 1, 0, which flips the winding to match the mirrored
        // corners.
        Point pointA = vertices[reverse ? 3 : 0].point;
        Point pointB = vertices[reverse ? 2 : 1].point;
        Point pointC = vertices[reverse ? 1 : 2].point;
        Point edgeA = pointB.subtract(pointC);
        Point edgeB = pointB.subtract(pointA);
        // The normal is (B−C)×(B−A). On the plain unit-cube min-Z face, A=(1,0,0), B=(0,0,0) and
        // C=(0,1,0) give (0,−1,0)×(−1,0,0) = (0,0,−1), pointing out of the box.
        Point normal = edgeA.cross(edgeB).normalized();

        // All four vertices share the one flat normal, which is passed with the pose so it follows
        // the pose's rotation.
        for (int step = 0; step < 4; step++) {
            int index = reverse ? 3 - step : step;
            LegacyVertex vertex = vertices[index];
            consumer.addVertex(pose, vertex.point.x, vertex.point.y, vertex.point.z)
                    .setColor(red, green, blue, alpha)
                    .setUv(vertex.u, vertex.v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, normal.x, normal.y, normal.z);
        }
    }

    /**
     * Pairs a corner with its UV, already divided into texture fractions.
     */
    private record LegacyVertex(Point point, float u, float v) {
    }

    /**
     * A small float 3-vector used for the corners, the edges and the face normal.
     */
    private record Point(float x, float y, float z) {
        Point subtract(Point other) {
            return new Point(x - other.x, y - other.y, z - other.z);
        }

        Point cross(Point other) {
            return new Point(
                    y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x);
        }

        Point normalized() {
            float length = Mth.sqrt(x * x + y * y + z * z);
            // A zero-area face, such as one from a box with zero size on an axis, gives a
            // near-zero cross product. It falls back to +Y rather than dividing by almost nothing.
            return length < 1.0E-6F ? new Point(0.0F, 1.0F, 0.0F) : new Point(x / length, y / length, z / length);
        }
    }
}
