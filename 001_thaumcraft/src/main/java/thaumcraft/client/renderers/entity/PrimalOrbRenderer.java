/*
 * Draws a primal orb as twelve coloured rays fanning out from the centre, plus an animated core
 * sprite facing the camera. The rays come from a Random seeded with the entity id, so each orb
 * keeps the same ray directions and sizes every frame while a shared angle spins them. fan emits
 * each ray as three triangles through triangle into the lightning buffer. renderCore then draws
 * the core quad through vertex. The rays grow to full size over the first 10 ticks.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import thaumcraft.common.entities.PrimalOrbEntity;

public final class PrimalOrbRenderer extends EntityRenderer<PrimalOrbEntity> {

    private static final ResourceLocation PARTICLES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles.png");
    private static final int[] COLORS = {
            0xFFFFFF, 0xFFFF7E, 0xFF3C01, 0x0090FF, 0x00A000, 0xEECCFF, 0x555577
    };

    public PrimalOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(PrimalOrbEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Because of the fixed seed, the nextFloat calls below must keep their count and order.
        // Adding or moving one changes how every orb looks.
        Random random = new Random(entity.getId());
        // One full turn takes 80 ticks, which is 4.5 degrees per tick. grow is 0 at spawn, 0.5 at
        // tick 5 and 1 from tick 10 onward.
        float rotation = (entity.tickCount + partialTick) / 80.0F * 360.0F;
        float grow = Math.min(entity.tickCount + partialTick, 10.0F) / 10.0F;
        VertexConsumer energy = buffer.getBuffer(RenderType.lightning());

        poseStack.pushPose();
        for (int i = 0; i < 12; i++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F + rotation));
            // Before grow is applied, length ranges from 5/30 to 25/30 of a block and width from
            // 1/30 to 3/30.
            float length = ((random.nextFloat() * 20.0F + 5.0F) / 30.0F) * grow;
            float width = ((random.nextFloat() * 2.0F + 1.0F) / 30.0F) * grow;
            // Rays share colours in pairs: rays 0–1 use COLORS[1] and rays 10–11 use COLORS[6].
            int color = COLORS[i / 2 + 1];
            fan(poseStack.last().pose(), energy, length, width, color);
            poseStack.popPose();
        }
        poseStack.popPose();

        renderCore(entity, poseStack, buffer);
        // This passes full-bright light to the base renderer.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, 15728880);
    }

    private void renderCore(PrimalOrbEntity entity, PoseStack poseStack, MultiBufferSource buffer) {
        // The core steps through 13 cells on row 2 of the particle sheet, one per tick. Its span
        // is just under 1/16 so sampling stays inside each cell.
        float minU = (entity.tickCount % 13) / 16.0F;
        float maxU = minU + 0.0624375F;
        float minV = 2.0F / 16.0F;
        float maxV = minV + 0.0624375F;
        poseStack.pushPose();
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // The eyes type draws the core glowing from the particle sheet.
        VertexConsumer consumer = buffer.getBuffer(RenderType.eyes(PARTICLES));
        PoseStack.Pose last = poseStack.last();
        vertex(consumer, last, -0.5F, -0.5F, minU, maxV);
        vertex(consumer, last, 0.5F, -0.5F, maxU, maxV);
        vertex(consumer, last, 0.5F, 0.5F, maxU, minV);
        vertex(consumer, last, -0.5F, 0.5F, minU, minV);
        poseStack.popPose();
    }

    /**
     * This builds three side faces from the origin to three points 120 degrees apart; 0.866 is sin
     * 60°. They lie on a circle of radius width at height length, which makes an open pyramid. The
     * packed colour is unpacked into 0–1 floats.
     */
    private static void fan(Matrix4f matrix, VertexConsumer consumer, float length, float width, int color) {
        float r = ((color >> 16) & 255) / 255.0F;
        float g = ((color >> 8) & 255) / 255.0F;
        float b = (color & 255) / 255.0F;
        triangle(matrix, consumer, 0.0F, 0.0F, 0.0F,
                -0.866F * width, length, -0.5F * width,
                0.866F * width, length, -0.5F * width, r, g, b);
        triangle(matrix, consumer, 0.0F, 0.0F, 0.0F,
                0.866F * width, length, -0.5F * width,
                0.0F, length, width, r, g, b);
        triangle(matrix, consumer, 0.0F, 0.0F, 0.0F,
                0.0F, length, width,
                -0.866F * width, length, -0.5F * width, r, g, b);
    }

    /**
     * The lightning type takes quads with position and colour only. Each triangle is therefore
     * sent as four vertices, with the last corner repeated. The centre is opaque white and the two
     * far corners carry the tint at alpha 0, so each ray fades out toward its tip.
     */
    private static void triangle(Matrix4f matrix, VertexConsumer consumer,
            float ax, float ay, float az,
            float bx, float by, float bz,
            float cx, float cy, float cz,
            float r, float g, float b) {
        consumer.addVertex(matrix, ax, ay, az).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        consumer.addVertex(matrix, bx, by, bz).setColor(r, g, b, 0.0F);
        consumer.addVertex(matrix, cx, cy, cz).setColor(r, g, b, 0.0F);
        consumer.addVertex(matrix, cx, cy, cz).setColor(r, g, b, 0.0F);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, float x, float y, float u, float v) {
        consumer.addVertex(last, x, y, 0.0F)
                .setColor(255, 255, 255, 205)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(last, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(PrimalOrbEntity entity) {
        return PARTICLES;
    }
}
