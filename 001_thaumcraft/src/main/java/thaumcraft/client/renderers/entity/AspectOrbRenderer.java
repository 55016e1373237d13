/*
 * Renders an aspect orb entity as a camera-facing quad from a particle atlas, tinted with its
 * aspect's colour and animated through a 16-frame strip. The quad shrinks as the orb ages. When a
 * shader pack is in use it switches to a cutout render type with full alpha and the world light
 * level. Otherwise it uses one of two custom emissive render types that differ only in their
 * blending.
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

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.renderers.ShaderCompatibility;
import thaumcraft.common.entities.AspectOrbEntity;

public class AspectOrbRenderer extends EntityRenderer<AspectOrbEntity> {
    private static final ResourceLocation PARTICLES_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles.png");
    /**
     * The two custom types share shader, texture and state, differing only in transparency mode.
     */
    private static final RenderType ADDITIVE = renderType("thaumcraft_aspect_orb_additive", RenderStateShard.ADDITIVE_TRANSPARENCY);
    private static final RenderType TRANSLUCENT = renderType("thaumcraft_aspect_orb_translucent", RenderStateShard.TRANSLUCENT_TRANSPARENCY);

    public AspectOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.1f;
    }

    @Override
    public void render(AspectOrbEntity orb, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Aspect aspect = orb.getAspect();
        // An orb with no aspect is drawn white.
        int rgb = aspect == null ? 0xFFFFFF : aspect.color();
        boolean shaders = ShaderCompatibility.isShaderPackInUse();
        // Without shaders the orb is half transparent.
        int alpha = shaders ? 0xFF : 0x80;

        // 16-frame atlas animation stepped at 40 Hz (frame index derived from
        // wall-clock nanos, independent of render frame rate).
        final int frame = (int) ((System.nanoTime() / 25_000_000L) % 16L);
        // Each frame is 1/16 of the atlas width, so frame 3 covers u 0.1875 to 0.25, and all
        // frames sit in the row from v 0.5 to 0.5625.
        final float uMin = frame / 16F;
        final float uMax = (frame + 1) / 16F;
        final float vMin = 0.5F;
        final float vMax = 0.5F + 1F / 16F;

        // Shrink as the orb ages.
        float scale = 0.1F + 0.3F * ((150F - (orb.getOrbAge() + partialTicks)) / 150F);
        scale = Mth.clamp(scale, 0.1F, 0.4F);

        poseStack.pushPose();
        // Applying the camera orientation makes the quad always face the viewer.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(scale, scale, scale);

        // An aspect whose blend value is 771 takes the translucent type; all others, and orbs with
        // no aspect, take the additive one.
        RenderType type = shaders
                ? RenderType.entityCutoutNoCull(PARTICLES_TEXTURE)
                : (aspect != null && aspect.blend() == 771 ? TRANSLUCENT : ADDITIVE);
        // Full brightness unless shaders handle lighting.
        int light = shaders ? packedLight : 15728880;
        VertexConsumer consumer = bufferSource.getBuffer(type);
        PoseStack.Pose camera = poseStack.last();
        // The quad spans x -0.5 to 0.5 and y -0.25 to 0.75, so it sits mostly above the entity's
        // origin.
        addVertex(consumer, camera, -0.5F, -0.25F, 0F, uMin, vMax, rgb, alpha, light);
        addVertex(consumer, camera, 0.5F, -0.25F, 0F, uMax, vMax, rgb, alpha, light);
        addVertex(consumer, camera, 0.5F, 0.75F, 0F, uMax, vMin, rgb, alpha, light);
        addVertex(consumer, camera, -0.5F, 0.75F, 0F, uMin, vMin, rgb, alpha, light);
        poseStack.popPose();

        // The base renderer still runs its own handling, such as the name tag.
        super.render(orb, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(AspectOrbEntity entity) {
        return PARTICLES_TEXTURE;
    }

    /**
     * Unpacks 0xRRGGBB into channels and gives every vertex a +z normal in the current pose.
     */
    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
            float u, float v, int rgb, int alpha, int light) {
        consumer.addVertex(pose, x, y, z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0F, 0F, 1F);
    }

    /**
     * Builds a quad render type with a 1536-byte buffer that does not take the block-breaking
     * overlay and sorts on upload. It writes colour but not depth, so overlapping orbs do not hide
     * each other.
     */
    private static RenderType renderType(String name, RenderStateShard.TransparencyStateShard transparency) {
        return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1536, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(PARTICLES_TEXTURE, false, false))
                        .setTransparencyState(transparency).setCullState(RenderStateShard.NO_CULL)
                        .setLightmapState(RenderStateShard.LIGHTMAP)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE).createCompositeState(false));
    }
}
