/*
 * Renders a projectile entity as a camera-facing, full-bright sprite cut from a particle sheet and
 * tinted by one RGB color fixed at construction. Each call picks an animation cell from the
 * entity's age, turns a quad toward the camera and emits it. It then lets the base renderer handle
 * its extras at full brightness.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class LegacyProjectileOrbRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/misc/particles.png");

    private final int color;

    public LegacyProjectileOrbRenderer(EntityRendererProvider.Context context, int color) {
        super(context);
        this.color = color;
        // A zero shadow radius removes the ground shadow.
        shadowRadius = 0f;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // There are sixteen cells along one row of the sheet, advancing every 2 ticks and
        // wrapping. For example, tickCount 37 gives 18 & 15 = 2, so u runs from 0.125 to 0.1875.
        // The row starts halfway down the sheet, at v 0.5.
        float u0 = ((entity.tickCount / 2) & 15) / 16f;
        float u1 = u0 + 1f / 16f;
        float v0 = 0.5f;
        float v1 = v0 + 1f / 16f;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        poseStack.pushPose();
        // Applying the camera orientation keeps the quad facing the viewer, and the 0.45 scale
        // makes it 0.45 blocks square.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(0.45f, 0.45f, 0.45f);

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        vertex(consumer, pose, -0.5f, -0.5f, u0, v1, r, g, b);
        vertex(consumer, pose, 0.5f, -0.5f, u1, v1, r, g, b);
        vertex(consumer, pose, 0.5f, 0.5f, u1, v0, r, g, b);
        vertex(consumer, pose, -0.5f, 0.5f, u0, v0, r, g, b);

        poseStack.popPose();
        // Full-bright light is passed to the base renderer in place of packedLight.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, 0xF000F0);
    }

    /**
     * Alpha is fixed at 230 and light at full bright, so only the per-renderer tint changes
     * between projectile types.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v,
                               int red, int green, int blue) {
        consumer.addVertex(pose, x, y, 0f)
                .setColor(red, green, blue, 230)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0f, 0f, 1f);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
