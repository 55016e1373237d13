// Stand-in for Mojang's VertexConsumer: the chained vertex writer; the stand-in's buffers draw nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setWhiteAlpha(int alpha) {
        return setColor(255, 255, 255, alpha);
    }

    default VertexConsumer setOverlay(int overlay) {
        return setUv1(overlay & 65535, overlay >> 16 & 65535);
    }

    default VertexConsumer setLight(int light) {
        return setUv2(light & 65535, light >> 16 & 65535);
    }

    default VertexConsumer addVertex(Matrix4f matrix, float x, float y, float z) {
        Vector3f point = matrix.transformPosition(x, y, z, new Vector3f());
        return addVertex(point.x(), point.y(), point.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, Vector3f point) {
        return addVertex(pose, point.x(), point.y(), point.z());
    }

    /**
     * The transformed normal is passed on as it is; Minecraft's version normalizes it once a
     * non-uniform scale has made the normal matrix untrusted.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(normal.x(), normal.y(), normal.z());
    }

    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
        addVertex(x, y, z).setColor(color).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(normalX, normalY, normalZ);
    }
}
