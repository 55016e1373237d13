package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * The plain shapes the machine renderers draw: textured quads centred on the origin, and small
 * untextured boxes. Every vertex carries colour, texture, overlay, light and normal, so the
 * shapes suit any of the entity render types.
 */
final class TTVisualRenderHelper {

    private TTVisualRenderHelper() {
    }

    /**
     * A square lying flat at height y, facing up, with the whole texture on it.
     */
    static void horizontalQuad(VertexConsumer consumer, PoseStack.Pose pose, float halfSize, float y, int light,
                               int red, int green, int blue, int alpha) {
        vertex(consumer, pose, -halfSize, y, -halfSize, 0.0F, 0.0F, light, red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, -halfSize, y, halfSize, 0.0F, 1.0F, light, red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, halfSize, y, halfSize, 1.0F, 1.0F, light, red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, halfSize, y, -halfSize, 1.0F, 0.0F, light, red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
    }

    /**
     * A square standing in the XY plane, facing +Z, with the whole texture on it.
     */
    static void centeredXyQuad(VertexConsumer consumer, PoseStack.Pose pose, float halfSize, int light,
                               int red, int green, int blue, int alpha) {
        vertex(consumer, pose, -halfSize, -halfSize, 0.0F, 0.0F, 1.0F, light, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
        vertex(consumer, pose, halfSize, -halfSize, 0.0F, 1.0F, 1.0F, light, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
        vertex(consumer, pose, halfSize, halfSize, 0.0F, 1.0F, 0.0F, light, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
        vertex(consumer, pose, -halfSize, halfSize, 0.0F, 0.0F, 0.0F, light, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
    }

    /**
     * A box between the two corners, its six faces in one colour, lit fully.
     */
    static void untexturedBox(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float z0,
                              float x1, float y1, float z1, int red, int green, int blue, int alpha) {
        int light = 15728880;
        // Down, up, north, south, west, east; each face wound counter-clockwise seen from outside.
        face(consumer, pose, light, red, green, blue, alpha, 0.0F, -1.0F, 0.0F,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        face(consumer, pose, light, red, green, blue, alpha, 0.0F, 1.0F, 0.0F,
                x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        face(consumer, pose, light, red, green, blue, alpha, 0.0F, 0.0F, -1.0F,
                x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        face(consumer, pose, light, red, green, blue, alpha, 0.0F, 0.0F, 1.0F,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        face(consumer, pose, light, red, green, blue, alpha, -1.0F, 0.0F, 0.0F,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        face(consumer, pose, light, red, green, blue, alpha, 1.0F, 0.0F, 0.0F,
                x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose pose, int light, int red, int green, int blue, int alpha,
                             float nx, float ny, float nz, float... corners) {
        for (int corner = 0; corner < 4; corner++) {
            vertex(consumer, pose, corners[corner * 3], corners[corner * 3 + 1], corners[corner * 3 + 2],
                    corner == 1 || corner == 2 ? 1.0F : 0.0F, corner >= 2 ? 1.0F : 0.0F,
                    light, red, green, blue, alpha, nx, ny, nz);
        }
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                               int light, int red, int green, int blue, int alpha, float nx, float ny, float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
