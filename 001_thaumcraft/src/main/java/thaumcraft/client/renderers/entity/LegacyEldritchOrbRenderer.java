/*
 * Draws the eldritch orb as a billboarded, animated particle sprite surrounded by twelve additive
 * light spikes. render draws the spikes, then the core quad, then calls the base renderer at full
 * brightness. Spike layout comes from a random generator seeded with the entity id, so it is the
 * same on every frame. Spike size scales in over the first ten ticks and the cluster slowly spins.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.entities.EldritchOrbEntity;

/**
 * Draws the eldritch orb as a camera-facing particle sprite inside a cluster of additive
 * triangle spikes that grow in over the orb's first ten ticks.
 */
public final class LegacyEldritchOrbRenderer extends EntityRenderer<EldritchOrbEntity> {
    private static final ResourceLocation PARTICLES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles.png");
    /**
     * Custom type for spike triangles: position-and-colour vertices, additive lightning
     * transparency, no culling, and colour-only writes so spikes do not fill the depth buffer. The
     * depth test still hides them behind nearer geometry, and the sortOnUpload flag is true.
     */
    private static final RenderType SPIKES = RenderType.create(
            "thaumcraft_eldritch_orb_spikes",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    public LegacyEldritchOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius stops the entity from casting a shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(EldritchOrbEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderSpikes(entity, partialTick, poseStack, buffer);
        renderCore(entity, poseStack, buffer);
        // Passes full-bright light to the base renderer instead of the received packedLight.
        super.render(entity, yaw, partialTick, poseStack, buffer, LightTexture.FULL_BRIGHT);
    }

    private static void renderSpikes(EldritchOrbEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        // Growth is elapsed ticks over 10, capped at 1; at tick 5 with no partial tick it is 0.5.
        float growth = Math.min(entity.tickCount + partialTick, 10.0F) / 10.0F;
        if (growth <= 0.0F) {
            return;
        }
        // Seeding with the entity id repeats the same rotations and sizes each frame. Each spike
        // takes exactly eight floats in a fixed order, so reordering the calls would change every
        // later spike.
        Random random = new Random(entity.getId());
        VertexConsumer consumer = buffer.getBuffer(SPIKES);
        poseStack.pushPose();
        // Rotations are not pushed per spike, so each spike adds to the turns of the ones before
        // it. The last Z turn adds 360 degrees per 80 ticks, spinning the cluster.
        for (int i = 0; i < 12; i++) {
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F + (entity.tickCount + partialTick) / 80.0F * 360.0F));
            // Length is 5 to 25 thirtieths of a block times growth, at most about 0.83 blocks;
            // radius is 1 to 3 thirtieths.
            float length = (random.nextFloat() * 20.0F + 5.0F) * growth / 30.0F;
            float radius = (random.nextFloat() * 2.0F + 1.0F) * growth / 30.0F;
            PoseStack.Pose pose = poseStack.last();
            // Three triangles from the origin to the base points form the sides of a three-sided
            // pyramid pointing along local Y.
            spikeTriangle(consumer, pose, length, radius, 0, 1);
            spikeTriangle(consumer, pose, length, radius, 1, 2);
            spikeTriangle(consumer, pose, length, radius, 2, 0);
        }
        poseStack.popPose();
    }

    private static void spikeTriangle(VertexConsumer consumer, PoseStack.Pose pose, float length, float radius, int from, int to) {
        // The apex vertex at the orb centre is opaque white; with transparent tips each face fades
        // outward.
        spikeVertex(consumer, pose, 0.0F, 0.0F, 0.0F, 0xFF, 0xFF, 0xFF, 0xFF);
        spikeTip(consumer, pose, length, radius, from);
        spikeTip(consumer, pose, length, radius, to);
    }

    /** Spike tips are pale violet and fully transparent. */
    private static void spikeTip(VertexConsumer consumer, PoseStack.Pose pose, float length, float radius, int index) {
        float x = switch (index) {
            case 0 -> -0.866F * radius;
            case 1 -> 0.866F * radius;
            default -> 0.0F;
        };
        // The three base points lie on a circle of the given radius at 120-degree spacing:
        // (−0.866r, −0.5r), (0.866r, −0.5r) and (0, r).
        float z = index == 2 ? radius : -0.5F * radius;
        spikeVertex(consumer, pose, x, length, z, 0xEE, 0xCC, 0xFF, 0x00);
    }

    private static void spikeVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                                    int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, x, y, z).setColor(red, green, blue, alpha);
    }

    private static void renderCore(EldritchOrbEntity entity, PoseStack poseStack, MultiBufferSource buffer) {
        // Cycles 13 frames, each 1/16 wide, across the sprite row starting at v = 3/16. At tick
        // 27, 27 mod 13 = 1 gives u0 = 0.0625.
        float u0 = (entity.tickCount % 13) / 16.0F;
        // The width is just under 1/16, which keeps samples off the next frame's edge.
        float u1 = u0 + 0.0624375F;
        float v0 = 3.0F / 16.0F;
        float v1 = v0 + 0.0624375F;
        poseStack.pushPose();
        // Rotating by the camera orientation keeps the 1×1 quad facing the viewer.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        RenderType type = RenderType.entityTranslucentEmissive(PARTICLES);
        VertexConsumer consumer = buffer.getBuffer(type);
        PoseStack.Pose pose = poseStack.last();
        coreVertex(consumer, pose, -0.5F, -0.5F, u0, v1);
        coreVertex(consumer, pose, 0.5F, -0.5F, u1, v1);
        coreVertex(consumer, pose, 0.5F, 0.5F, u1, v0);
        coreVertex(consumer, pose, -0.5F, 0.5F, u0, v0);
        poseStack.popPose();
    }

    private static void coreVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v) {
        // Vertices are full bright with no overlay and a +Z normal, the quad's facing before the
        // camera rotation.
        consumer.addVertex(pose, x, y, 0.0F)
                .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(EldritchOrbEntity entity) {
        return PARTICLES;
    }
}
