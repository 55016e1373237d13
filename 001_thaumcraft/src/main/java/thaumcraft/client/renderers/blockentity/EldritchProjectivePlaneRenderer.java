/*
 * Draws a rectangle on one face of a block as an end-portal style field when the camera is near,
 * and as a flat textured quad when it is far. renderBlockFace covers a whole face and hands off to
 * renderRect, which chooses the path by camera distance. The near path builds a basis from the
 * face and wraps a short-lived vanilla end portal block entity around it. The block entity
 * dispatcher then draws that portal's top face through the basis, with its render type swapped for
 * one using the mod's textures. The far path writes four vertices directly.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class EldritchProjectivePlaneRenderer {
    /**
     * Squared distance from the camera to the block centre, which is roughly 22.6 blocks; at or
     * beyond it the cheaper flat quad is drawn.
     */
    private static final double PROJECTIVE_DISTANCE_SQR = 512.0;
    private static final ResourceLocation TUNNEL = texture("tunnel.png");
    private static final ResourceLocation PARTICLE_FIELD = texture("particlefield.png");
    private static final ResourceLocation DISTANT_FIELD = texture("particlefield32.png");

    // End portal shader bound to the tunnel and particle field textures.
    private static final RenderType PROJECTIVE_FIELD = RenderType.create(
            "thaumcraft_eldritch_projective_field",
            DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_END_PORTAL_SHADER)
                    .setTextureState(RenderStateShard.MultiTextureStateShard.builder()
                            .add(TUNNEL, false, false)
                            .add(PARTICLE_FIELD, true, false)
                            .build())
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                    .createCompositeState(false)
    );
    /**
     * The far path uses this type; it does no culling, so the quad shows whichever way its
     * vertices wind.
     */
    private static final RenderType DISTANT_FIELD_TYPE = RenderType.entityCutoutNoCull(DISTANT_FIELD);

    private EldritchProjectivePlaneRenderer() {
    }

    static void renderBlockFace(BlockEntity source,
                                float partialTick,
                                PoseStack poseStack,
                                MultiBufferSource buffer,
                                Direction face) {
        // Positive faces (south, east, up) lie on the far side of the unit block at coordinate 1,
        // and negative faces lie at 0; the rectangle spans the whole face.
        float plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0F : 0.0F;
        renderRect(source, partialTick, poseStack, buffer, face, 0.0F, 1.0F, 0.0F, 1.0F, plane);
    }

    /**
     * u0..u1 and v0..v1 give the rectangle's extent within the face, and plane is its fixed
     * coordinate along the normal; which world axes u and v stand for depends on the face, as both
     * switches show.
     */
    static void renderRect(BlockEntity source,
                           float partialTick,
                           PoseStack poseStack,
                           MultiBufferSource buffer,
                           Direction face,
                           float u0,
                           float u1,
                           float v0,
                           float v1,
                           float plane) {
        // The proxy borrows this level, so a block entity that is not yet in a level draws nothing
        // at all.
        if (source.getLevel() == null) {
            return;
        }
        Entity camera = Minecraft.getInstance().getCameraEntity();
        // With no camera entity the distance cannot be measured, so the flat quad is used.
        if (camera == null || camera.distanceToSqr(source.getBlockPos().getCenter()) >= PROJECTIVE_DISTANCE_SQR) {
            renderDistant(poseStack, buffer, face, u0, u1, v0, v1, plane);
            return;
        }

        Vector3f origin = new Vector3f();
        Vector3f axisX = new Vector3f();
        // axisY is the face normal, and axisX and axisZ span the rectangle. Checked case by case,
        // axisX crossed with the normal gives axisZ, so the basis stays right-handed and the
        // transform never mirrors, which matters because the projective field culls back faces.
        Vector3f axisY = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
        Vector3f axisZ = new Vector3f();
        float width = u1 - u0;
        float height = v1 - v0;
        // Each origin is the rectangle corner from which axisX and axisZ reach the others; for
        // example, a full south face gives origin (1,0,1), axisX (-1,0,0) and axisZ (0,1,0), which
        // covers x 0..1 and y 0..1 at z 1.
        switch (face) {
            case SOUTH -> { origin.set(u1, v0, plane); axisX.set(-width, 0.0F, 0.0F); axisZ.set(0.0F, height, 0.0F); }
            case NORTH -> { origin.set(u0, v0, plane); axisX.set(width, 0.0F, 0.0F); axisZ.set(0.0F, height, 0.0F); }
            case EAST -> { origin.set(plane, v0, u0); axisX.set(0.0F, 0.0F, width); axisZ.set(0.0F, height, 0.0F); }
            case WEST -> { origin.set(plane, v0, u1); axisX.set(0.0F, 0.0F, -width); axisZ.set(0.0F, height, 0.0F); }
            case UP -> { origin.set(u0, plane, v0); axisX.set(width, 0.0F, 0.0F); axisZ.set(0.0F, 0.0F, height); }
            case DOWN -> { origin.set(u0, plane, v1); axisX.set(width, 0.0F, 0.0F); axisZ.set(0.0F, 0.0F, -height); }
        }
        renderProxy(source, partialTick, poseStack, buffer, origin, axisX, axisY, axisZ);
    }

    private static void renderProxy(BlockEntity source,
                                    float partialTick,
                                    PoseStack poseStack,
                                    MultiBufferSource buffer,
                                    Vector3f origin,
                                    Vector3f axisX,
                                    Vector3f axisY,
                                    Vector3f axisZ) {
        // Draw a vanilla end portal proxy, routing its position-only geometry to the projective field.
        EndPortalPlaneProxy proxy = new EndPortalPlaneProxy(source);
        // The end portal renderer asks for a position-only render type, and only that request is
        // swapped for PROJECTIVE_FIELD; any other type passes through unchanged.
        MultiBufferSource routedBuffer = requested ->
                buffer.getBuffer(requested.format() == DefaultVertexFormat.POSITION
                        ? PROJECTIVE_FIELD
                        : requested);

        // Shift the origin 0.75 back along the face normal.
        Vector3f translation = new Vector3f(origin).fma(-0.75F, axisY);
        // The matrix columns are axisX, axisY, axisZ and the translation, so a local (x,y,z) maps
        // to translation + x·axisX + y·axisY + z·axisZ. The portal's top face sits at local height
        // 0.75, which the earlier shift cancels: on a full south face, local (1,0.75,1) lands on
        // (0,1,1), a corner of that face.
        Matrix4f transform = new Matrix4f()
                .m00(axisX.x).m01(axisX.y).m02(axisX.z).m03(0.0F)
                .m10(axisY.x).m11(axisY.y).m12(axisY.z).m13(0.0F)
                .m20(axisZ.x).m21(axisZ.y).m22(axisZ.z).m23(0.0F)
                .m30(translation.x).m31(translation.y).m32(translation.z).m33(1.0F);

        // Pushing and popping keep the basis transform from leaking into whatever the caller draws
        // next.
        poseStack.pushPose();
        poseStack.mulPose(transform);
        // The dispatcher finds the vanilla end portal renderer from the proxy's type and draws
        // through routedBuffer.
        Minecraft.getInstance().getBlockEntityRenderDispatcher().render(proxy, partialTick, poseStack, routedBuffer);
        poseStack.popPose();
    }

    private static void renderDistant(PoseStack poseStack,
                                      MultiBufferSource buffer,
                                      Direction face,
                                      float u0,
                                      float u1,
                                      float v0,
                                      float v1,
                                      float plane) {
        // The far path ignores partial ticks and the source block, so it draws the same gray,
        // fully lit quad for any block.
        VertexConsumer consumer = buffer.getBuffer(DISTANT_FIELD_TYPE);
        PoseStack.Pose pose = poseStack.last();
        switch (face) {
            // The corner order differs per face, but each case lists the rectangle's four in-plane
            // corners; because this type does not cull, the order only sets which way the texture
            // lies.
            case SOUTH -> quad(consumer, pose, face, u0, v0, plane, u1, v0, plane, u1, v1, plane, u0, v1, plane);
            case NORTH -> quad(consumer, pose, face, u0, v0, plane, u0, v1, plane, u1, v1, plane, u1, v0, plane);
            case EAST -> quad(consumer, pose, face, plane, v0, u0, plane, v1, u0, plane, v1, u1, plane, v0, u1);
            case WEST -> quad(consumer, pose, face, plane, v0, u0, plane, v0, u1, plane, v1, u1, plane, v1, u0);
            case UP -> quad(consumer, pose, face, u0, plane, v0, u0, plane, v1, u1, plane, v1, u1, plane, v0);
            case DOWN -> quad(consumer, pose, face, u0, plane, v0, u1, plane, v0, u1, plane, v1, u0, plane, v1);
        }
    }

    private static void quad(VertexConsumer consumer,
                             PoseStack.Pose pose,
                             Direction normal,
                             float x0,
                             float y0,
                             float z0,
                             float x1,
                             float y1,
                             float z1,
                             float x2,
                             float y2,
                             float z2,
                             float x3,
                             float y3,
                             float z3) {
        // The UVs are fixed at the texture's corners, so the whole distant texture is stretched
        // over the rectangle whatever its size.
        vertex(consumer, pose, normal, x0, y0, z0, 0.0F, 1.0F);
        vertex(consumer, pose, normal, x1, y1, z1, 0.0F, 0.0F);
        vertex(consumer, pose, normal, x2, y2, z2, 1.0F, 0.0F);
        vertex(consumer, pose, normal, x3, y3, z3, 1.0F, 1.0F);
    }

    private static void vertex(VertexConsumer consumer,
                               PoseStack.Pose pose,
                               Direction normal,
                               float x,
                               float y,
                               float z,
                               float u,
                               float v) {
        // A vertex colour of 128 gray at full alpha roughly halves the texture's brightness. The
        // light value 0xF000F0 is full block and sky light, so the quad ignores the world's
        // lighting.
        consumer.addVertex(pose, x, y, z)
                .setColor(128, 128, 128, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    /**
     * Resolves a file name under the mod's textures/misc folder.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/" + name);
    }

    /**
     * End portal block entity built fresh for each near draw only to feed the vanilla renderer; it
     * exists for the length of that one draw.
     */
    private static final class EndPortalPlaneProxy extends TheEndPortalBlockEntity {
        private EndPortalPlaneProxy(BlockEntity source) {
            super(source.getBlockPos(), Blocks.END_PORTAL.defaultBlockState());
            // The level is copied from the source so that the dispatcher treats the proxy as being
            // in a world; renderRect returns early when the source has no level.
            setLevel(source.getLevel());
        }

        @Override
        public boolean shouldRenderFace(Direction face) {
            // Only the upward face, which the transform maps onto the plane, is drawn.
            return face == Direction.UP;
        }
    }
}
