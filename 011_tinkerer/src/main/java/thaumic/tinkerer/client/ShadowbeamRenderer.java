package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import thaumic.tinkerer.common.entity.ShadowbeamEntity;

/**
 * Renders {@link ShadowbeamEntity} projectiles: a fading purple line trail behind the core.
 * No model or texture, just line geometry.
 */
public final class ShadowbeamRenderer extends EntityRenderer<ShadowbeamEntity> {

    /** Trail points drawn behind the core, each fainter than the last. */
    private static final int SEGMENT_COUNT = 11;
    /** Blocks of spacing between consecutive trail points. */
    private static final float SEGMENT_SPACING = 0.24F;
    /** RGB trail colour. */
    private static final int COLOR_RGB = 0x9B37FF;

    public ShadowbeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0;
    }

    @Override
    public void render(
            ShadowbeamEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        Vec3 velocity = entity.getDeltaMovement();
        // A near-zero velocity can't be normalised into a heading, so no trail is drawn for a
        // still beam.
        if (velocity.lengthSqr() > 1.0E-6) {
            Vec3 heading = velocity.normalize();
            VertexConsumer consumer = buffers.getBuffer(RenderType.lineStrip());
            PoseStack.Pose pose = poseStack.last();
            // Emitted tail first so the line strip runs from the faintest point to the core.
            for (int index = SEGMENT_COUNT - 1; index >= 0; index--) {
                float trailDistance = SEGMENT_SPACING * index;
                // Dividing by SEGMENT_COUNT + 2 keeps the last point from fading fully; index 10
                // gives fade 1 - 10/13 ≈ 0.23, alpha 59.
                float fade = 1.0F - index / (float) (SEGMENT_COUNT + 2);
                // Alpha never drops below 20, so the tail stays faintly visible.
                int alpha = Math.max(20, Math.round(255.0F * fade));
                // Entity-local coordinates: the PoseStack is already translated to the entity,
                // so the tail vertex sits directly behind the head along -velocity.
                consumer.addVertex(
                        pose,
                        (float) -heading.x * trailDistance,
                        (float) -heading.y * trailDistance,
                        (float) -heading.z * trailDistance
                ).setColor((COLOR_RGB >> 16) & 0xFF, (COLOR_RGB >> 8) & 0xFF, COLOR_RGB & 0xFF, alpha)
                        .setNormal(pose, (float) heading.x, (float) heading.y, (float) heading.z);
            }
        }
        // Called after the trail so the base renderer still draws things like the name tag.
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowbeamEntity entity) {
        // No texture is sampled; the block atlas is returned only because the method must return
        // something.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
