/*
 * Draws small projectiles as a single textured square that always faces the camera, with the
 * sprite cell, size, blending and alpha chosen by the Mode passed to the constructor. render works
 * out UV bounds and a scale for the mode, turns and scales the pose, and sends four full-bright
 * vertices through vertex, which takes its alpha from modeAlpha. EXPLOSIVE samples the second
 * particle sheet through the stock translucent emissive type. ELECTRIC and EMBER share the custom
 * additive type, which is fixed to the first sheet.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import thaumcraft.common.entities.EmberEntity;
import thaumcraft.common.entities.GolemOrbEntity;

public final class LegacySpriteProjectileRenderer<T extends Entity> extends EntityRenderer<T> {

    public enum Mode {
        ELECTRIC,
        EXPLOSIVE,
        EMBER
    }

    private static final ResourceLocation PARTICLES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles.png");
    private static final ResourceLocation PARTICLES2 = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles2.png");
    /**
     * The texture is fixed to PARTICLES here, so any mode that draws through this type must use
     * cells from that sheet. Lightning transparency blends additively. COLOR_WRITE leaves depth
     * unwritten, so the glow does not hide things drawn behind it.
     */
    private static final RenderType LEGACY_ALPHA_ADDITIVE = RenderType.create(
            "thaumcraft_legacy_sprite_projectile_alpha_additive",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(PARTICLES, false, false))
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));
    private final Mode mode;

    public LegacySpriteProjectileRenderer(EntityRendererProvider.Context context, Mode mode) {
        super(context);
        this.mode = mode;
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        float minU;
        float maxU;
        float minV;
        float maxV;
        float scale;
        // ELECTRIC cycles through six 1/8-wide columns, starting at column 1. Tick 0 gives minU
        // 0.125 and tick 5 gives 0.75, then it wraps. The row is 0.75 for a red GolemOrbEntity and
        // 0.875 otherwise. The scale pulses smoothly between 1.0 and 1.4.
        if (mode == Mode.ELECTRIC) {
            minU = (1 + entity.tickCount % 6) / 8.0F;
            maxU = minU + 0.125F;
            minV = entity instanceof GolemOrbEntity orb && orb.isRed() ? 0.75F : 0.875F;
            maxV = minV + 0.125F;
            scale = 1.2F + Mth.sin((entity.tickCount + partialTick) / 5.0F) * 0.2F;
        } else if (mode == Mode.EXPLOSIVE) {
            // EXPLOSIVE steps through four 1/16-wide cells on row 13, changing every tick, at a
            // fixed scale.
            minU = (entity.tickCount % 4) / 16.0F;
            maxU = minU + 0.0625F;
            minV = 13.0F / 16.0F;
            maxV = minV + 0.0625F;
            scale = 0.7F;
        } else {
            // Entities that are not EmberEntity assume a 20-tick life. Math.max keeps a zero
            // duration from dividing by zero. With duration 20 at age 10, progress is 0.5, anim is
            // 4, minU is 11/16 and scale is 0.75. Once progress reaches 1, anim is 8, which
            // selects column 15, the last cell in the row.
            int duration = entity instanceof EmberEntity ember ? ember.duration() : 20;
            float progress = Mth.clamp((entity.tickCount + partialTick) / Math.max(1, duration), 0.0F, 1.0F);
            int anim = Mth.clamp((int) (progress * 8.0F), 0, 8);
            minU = (7 + anim) / 16.0F;
            maxU = minU + 0.0625F;
            minV = 9.0F / 16.0F;
            maxV = minV + 0.0625F;
            scale = 0.25F + progress;
        }
        ResourceLocation texture = (mode == Mode.EXPLOSIVE) ? PARTICLES2 : PARTICLES;

        // The camera rotation and scale stay inside this push/pop, so super.render gets the pose
        // unchanged, and it also gets full-bright light.
        poseStack.pushPose();
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.scale(scale, scale, scale);
        VertexConsumer consumer = buffer.getBuffer(mode == Mode.EXPLOSIVE
                ? RenderType.entityTranslucentEmissive(texture)
                : LEGACY_ALPHA_ADDITIVE);
        PoseStack.Pose last = poseStack.last();
        // The corners run from bottom-left round to top-left. maxV sits on the bottom edge so the
        // sprite is not drawn upside down.
        vertex(consumer, last, -0.5F, -0.5F, minU, maxV);
        vertex(consumer, last, 0.5F, -0.5F, maxU, maxV);
        vertex(consumer, last, 0.5F, 0.5F, maxU, minV);
        vertex(consumer, last, -0.5F, 0.5F, minU, minV);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, 15728880);
    }

    private void vertex(VertexConsumer consumer, PoseStack.Pose last, float x, float y, float u, float v) {
        consumer.addVertex(last, x, y, 0.0F).setColor(255, 255, 255, modeAlpha())
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880).setNormal(last, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Alpha is on a 0–255 scale: EMBER is slightly more opaque than the other two modes.
     */
    private int modeAlpha() {
        return mode == Mode.EMBER ? 230 : 204;
    }

    /**
     * Must match the sheet render picks for each mode.
     */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return (mode == Mode.EXPLOSIVE) ? PARTICLES2 : PARTICLES;
    }
}
