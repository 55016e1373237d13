/*
 * Draws the energy orb as two camera-facing quads in an additive, emissive render type, cycling
 * through a 16-frame strip of the particle sheet and pulsing in size with the entity's age. The
 * outer quad has a different color at each corner. A smaller, brighter inner quad is drawn on top
 * after an extra scale.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.entities.CrimsonEnergyOrbEntity;

public class CrimsonEnergyOrbRenderer extends EntityRenderer<CrimsonEnergyOrbEntity> {
    private static final ResourceLocation PARTICLES_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles.png");
    /**
     * Additive blending, no face culling and colour-only writes, so the glow adds light without
     * writing depth; the buffer size is 1536 and quads are sorted on upload.
     */
    private static final RenderType ADDITIVE = RenderType.create("thaumcraft_crimson_energy_orb", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true, RenderType.CompositeState.builder().setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER).setTextureState(new RenderStateShard.TextureStateShard(PARTICLES_TEXTURE, false, false)).setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY).setCullState(RenderStateShard.NO_CULL).setLightmapState(RenderStateShard.LIGHTMAP).setWriteMaskState(RenderStateShard.COLOR_WRITE).createCompositeState(false));
    public CrimsonEnergyOrbRenderer(EntityRendererProvider.Context context) { super(context); shadowRadius = 0.0F; }
    @Override public void render(CrimsonEnergyOrbEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The frame comes from wall-clock time at 18 ms per frame, so the 16-frame cycle repeats
        // every 288 ms whatever the tick rate.
        int frame = (int)((System.nanoTime() / 18000000L) % 16L);
        // For frame 3, u spans 3/16 = 0.1875 to 0.25, and v always spans the ninth row of sixteen,
        // 8/16 to 9/16.
        float u0 = frame / 16.0F, u1 = (frame + 1) / 16.0F, v0 = 0.5F, v1 = 9.0F / 16.0F;
        // Pulse swings between 0.67 and 1.03, so size runs from about 0.415 to 0.639 blocks.
        float pulse = 0.85F + Mth.sin((entity.tickCount + partialTick) * 0.42F) * 0.18F;
        float size = 0.62F * pulse;
        poseStack.pushPose();
        // Applies the camera orientation so the quads always face the viewer.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(size, size, size);
        VertexConsumer consumer = buffer.getBuffer(ADDITIVE);
        // The pose is captured once, but PoseStack.scale mutates it in place; the outer quad is
        // already emitted, so only the inner quad picks up the 0.55 scale.
        var pose = poseStack.last();
        addVertex(consumer, pose, -0.5F, -0.5F, 0.0F, u0, v1, 255, 24, 34, 220);
        addVertex(consumer, pose, 0.5F, -0.5F, 0.0F, u1, v1, 255, 108, 54, 220);
        addVertex(consumer, pose, 0.5F, 0.5F, 0.0F, u1, v0, 255, 35, 60, 220);
        addVertex(consumer, pose, -0.5F, 0.5F, 0.0F, u0, v0, 255, 185, 95, 220);
        poseStack.scale(0.55F, 0.55F, 0.55F);
        addVertex(consumer, pose, -0.5F, -0.5F, 0.0F, u0, v1, 255, 230, 190, 245);
        addVertex(consumer, pose, 0.5F, -0.5F, 0.0F, u1, v1, 255, 230, 190, 245);
        addVertex(consumer, pose, 0.5F, 0.5F, 0.0F, u1, v0, 255, 230, 190, 245);
        addVertex(consumer, pose, -0.5F, 0.5F, 0.0F, u0, v0, 255, 230, 190, 245);
        poseStack.popPose();
        // The name-tag pass in super is drawn full-bright too, not with the world light.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, 0xF000F0);
    }
    @Override public ResourceLocation getTextureLocation(CrimsonEnergyOrbEntity entity) { return PARTICLES_TEXTURE; }
    /**
     * Every vertex is full-bright with no overlay, and its normal points along +Z of the
     * billboarded pose.
     */
    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int r, int g, int b, int a) {
        consumer.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}
