/*
 * Draws the moving and decorative parts of an essentia tube on top of its block model. render
 * first adds a short pipe stub on each side where the block state says the tube is connected and
 * the neighbour is an IEssentiaTransport that passes needsExtendedConnection. It then branches on
 * the tube kind to draw a valve rod and plate, coloured choke rods, a tinted filter cube or a row
 * of one-way rods. Geometry comes either from the one shared valveRod model part, placed with
 * orientLocalUp, or from quads built by hand that all go through quadUv and vertex. Valve
 * animation state lives in a static weak map keyed by tube and is advanced from the level's game
 * time on each frame.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.EssentiaTubeBlockEntity;
import thaumcraft.common.blocks.EssentiaTubeBlock;

public final class EssentiaTubeBlockEntityRenderer implements BlockEntityRenderer<EssentiaTubeBlockEntity> {
    private static final ResourceLocation VALVE = texture("pipe_valve");
    private static final ResourceLocation VALVE_MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/valve.png");
    private static final ResourceLocation FILTER_CORE = texture("pipe_filter_core");
    // Visual-only valve animation state, held weakly so removed tubes are not retained.
    private static final Map<EssentiaTubeBlockEntity, ValveVisual> VALVE_ROTATIONS = new WeakHashMap<>();
    /**
     * RGB only, with no alpha byte; callers that pass these to ModelPart.render OR in 0xFF000000
     * for full opacity.
     */
    private static final int ONE_WAY_COLOR = 0x7380FF;
    private static final int CHOKE_REDUCED_COLOR = 0x4D4DFF;
    private static final int CHOKE_CLOSED_COLOR = 0xFF4D4D;
    /**
     * UV band for pipe stubs: end caps sample 0.453125..0.546875 in both u and v, and long side
     * faces sample 0..1 along the pipe but only this band across it.
     */
    private static final float PIPE_UV_MIN = 0.453125F;
    private static final float PIPE_UV_MAX = 0.546875F;

    /**
     * Baked once per renderer and reused by the valve, buffer-choke and one-way drawing; each use
     * places it through the pose stack and never changes the part itself.
     */
    private final ModelPart valveRod;

    public EssentiaTubeBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.valveRod = createValveRod();
    }

    @Override
    public void render(EssentiaTubeBlockEntity tube, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Stubs are drawn for every tube kind before the kind-specific part; kinds not listed
        // below get only the stubs.
        renderExtendedConnections(tube, poseStack, buffer, packedLight);
        switch (tube.kind()) {
            case VALVE -> renderValve(tube, partialTick, poseStack, buffer, packedLight);
            case BUFFER -> renderBufferChokes(tube, poseStack, buffer, packedLight);
            case FILTER -> renderFilterCore(tube.getFilter(), poseStack, buffer, packedLight);
            case ONEWAY -> renderOneWay(tube, poseStack, buffer, packedLight);
            default -> {
            }
        }
    }

    private static void renderExtendedConnections(EssentiaTubeBlockEntity tube, PoseStack poseStack,
                                                 MultiBufferSource buffer, int packedLight) {
        // Neighbour lookups need a level; without one no stubs are drawn.
        if (tube.getLevel() == null) {
            return;
        }
        BlockState state = tube.getBlockState();
        // One consumer is fetched up front and shared by all six sides.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture("pipe_1")));
        for (Direction direction : Direction.values()) {
            // The block-state flag is tested first, so the neighbour block entity is fetched only
            // for sides the block already marks as connected.
            if (connected(state, direction)
                    && tube.getLevel().getBlockEntity(tube.getBlockPos().relative(direction))
                    instanceof IEssentiaTransport target && needsExtendedConnection(target)) {
                renderExtendedConnection(consumer, poseStack.last(), direction, packedLight);
            }
        }
    }

    /**
     * True for an arcane alembic whatever it reports; for any other neighbour, true exactly when
     * its renderExtendedTube() returns false.
     */
    static boolean needsExtendedConnection(IEssentiaTransport target) {
        return target instanceof ArcaneAlembicBlockEntity || !target.renderExtendedTube();
    }

    private static void renderExtendedConnection(VertexConsumer consumer, PoseStack.Pose pose,
                                                Direction direction, int packedLight) {
        // The stub cross-section is 0.125 blocks square, centred on the face, and reaches 0.375
        // blocks outside the block; for example UP spans y 1.0 to 1.375 and DOWN spans y -0.375 to
        // 0.0.
        final float outerMin = 0.4375F;
        final float outerMax = 0.5625F;
        final float extension = 0.375F;
        switch (direction) {
            case DOWN -> renderPipeExtension(consumer, pose, Direction.Axis.Y,
                    outerMin, -extension, outerMin, outerMax, 0.0F, outerMax, packedLight);
            case UP -> renderPipeExtension(consumer, pose, Direction.Axis.Y,
                    outerMin, 1.0F, outerMin, outerMax, 1.0F + extension, outerMax, packedLight);
            case NORTH -> renderPipeExtension(consumer, pose, Direction.Axis.Z,
                    outerMin, outerMin, -extension, outerMax, outerMax, 0.0F, packedLight);
            case SOUTH -> renderPipeExtension(consumer, pose, Direction.Axis.Z,
                    outerMin, outerMin, 1.0F, outerMax, outerMax, 1.0F + extension, packedLight);
            case WEST -> renderPipeExtension(consumer, pose, Direction.Axis.X,
                    -extension, outerMin, outerMin, 0.0F, outerMax, outerMax, packedLight);
            case EAST -> renderPipeExtension(consumer, pose, Direction.Axis.X,
                    1.0F, outerMin, outerMin, 1.0F + extension, outerMax, outerMax, packedLight);
        }
    }

    /**
     * Emits the six faces of the box, telling each face whether the pipe length runs along texture
     * u and whether the face is an end cap. For an X-axis stub the top and north faces get
     * lengthAlongU true, and the west and east faces get endCap true; for a Y-axis stub the top
     * and bottom are the caps.
     */
    static void renderPipeExtension(VertexConsumer consumer, PoseStack.Pose pose, Direction.Axis axis,
                                            float minX, float minY, float minZ,
                                            float maxX, float maxY, float maxZ, int packedLight) {
        boolean x = axis == Direction.Axis.X;
        boolean y = axis == Direction.Axis.Y;
        boolean z = axis == Direction.Axis.Z;
        pipeQuad(consumer, pose, minX, maxY, minZ, maxX, maxY, minZ,
                maxX, maxY, maxZ, minX, maxY, maxZ, packedLight,
                0.0F, 1.0F, 0.0F, x, y);
        pipeQuad(consumer, pose, minX, minY, maxZ, maxX, minY, maxZ,
                maxX, minY, minZ, minX, minY, minZ, packedLight,
                0.0F, -1.0F, 0.0F, x, y);
        pipeQuad(consumer, pose, minX, minY, minZ, maxX, minY, minZ,
                maxX, maxY, minZ, minX, maxY, minZ, packedLight,
                0.0F, 0.0F, -1.0F, x, z);
        pipeQuad(consumer, pose, maxX, minY, maxZ, minX, minY, maxZ,
                minX, maxY, maxZ, maxX, maxY, maxZ, packedLight,
                0.0F, 0.0F, 1.0F, x, z);
        pipeQuad(consumer, pose, minX, minY, maxZ, minX, minY, minZ,
                minX, maxY, minZ, minX, maxY, maxZ, packedLight,
                -1.0F, 0.0F, 0.0F, z, x);
        pipeQuad(consumer, pose, maxX, minY, minZ, maxX, minY, maxZ,
                maxX, maxY, maxZ, maxX, maxY, minZ, packedLight,
                1.0F, 0.0F, 0.0F, z, x);
    }

    private static void pipeQuad(VertexConsumer consumer, PoseStack.Pose pose,
                                 float x1, float y1, float z1, float x2, float y2, float z2,
                                 float x3, float y3, float z3, float x4, float y4, float z4,
                                 int packedLight, float nx, float ny, float nz,
                                 boolean lengthAlongU, boolean endCap) {
        // Caps take the band on both axes; otherwise the axis along the pipe spans 0..1 and the
        // other axis is narrowed to the band. Example: a side face of a Y-axis stub (lengthAlongU
        // false, endCap false) gets u 0.453125..0.546875 and v 0..1, so a narrow vertical stripe
        // of the texture is stretched along the stub.
        float u0 = endCap || !lengthAlongU ? PIPE_UV_MIN : 0.0F;
        float u1 = endCap || !lengthAlongU ? PIPE_UV_MAX : 1.0F;
        float v0 = endCap || lengthAlongU ? PIPE_UV_MIN : 0.0F;
        float v1 = endCap || lengthAlongU ? PIPE_UV_MAX : 1.0F;
        quadUv(consumer, pose, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4,
                0xFFFFFF, packedLight, nx, ny, nz, u0, v0, u1, v1);
    }

    private void renderValve(EssentiaTubeBlockEntity tube, float partialTick, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight) {
        // Closed valves move toward 360 degrees, open ones toward 0.
        float target = tube.isValveFlowAllowed() ? 0.0F : 360.0F;
        long gameTime = tube.getLevel() == null ? 0L : tube.getLevel().getGameTime();
        // A tube seen for the first time starts at rotation 0 with lastTick set to now, so a valve
        // that is already closed when first drawn visibly turns shut instead of appearing closed
        // at once.
        ValveVisual visual = VALVE_ROTATIONS.computeIfAbsent(tube, ignored -> new ValveVisual(0.0F, gameTime));
        // Rotation advances 20 degrees per elapsed game tick. The gap is clamped to at most 20
        // ticks, which is 400 degrees and already covers the whole 0..360 travel. A gap of zero or
        // less leaves both stored fields untouched.
        long elapsedTicks = Mth.clamp(gameTime - visual.lastTick, 0L, 20L);
        if (elapsedTicks > 0L) {
            visual.rotation = Mth.approach(visual.rotation, target, elapsedTicks * 20.0F);
            visual.lastTick = gameTime;
        }
        // The per-frame value adds up to 20 more degrees for the partial tick but is not stored.
        // Example: closing with stored rotation 20 and partialTick 0.5 gives current 30, so the
        // rod sinks 30/360*0.12 = 0.01 blocks and turns -45 degrees.
        float current = Mth.approach(visual.rotation, target,
                Mth.clamp(partialTick, 0.0F, 1.0F) * 20.0F);
        poseStack.pushPose();
        // Centring on the block and then turning local +Y toward the facing makes the translate
        // and Y rotation below act along the valve's axis, whichever way it faces.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        orientLocalUp(poseStack, tube.getFacing());
        // Fully closed (360) lowers the rod by 0.12 blocks and spins it -540 degrees in total.
        poseStack.translate(0.0F, -(current / 360.0F) * 0.12F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-current * 1.5F));
        valveRod.render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(VALVE_MODEL)),
                packedLight, OverlayTexture.NO_OVERLAY);
        // The plate is emitted in the same transformed pose as the rod, so it moves and spins with
        // it.
        renderValvePlate(buffer.getBuffer(RenderType.entityCutoutNoCull(VALVE)), poseStack.last(), packedLight);
        poseStack.popPose();
    }

    private void renderBufferChokes(EssentiaTubeBlockEntity tube, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState state = tube.getBlockState();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(VALVE_MODEL));
        for (Direction direction : Direction.values()) {
            // Choke 0 means no restriction and draws nothing; 2 uses the closed colour and every
            // other value the reduced colour.
            byte choke = tube.getChoke(direction);
            if (choke == 0 || !tube.isSideOpen(direction) || !connected(state, direction)) {
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(0.5F, 0.5F, 0.5F);
            // Pointing local +Y at the opposite side makes local -Y face the choked side, so the
            // -0.5 translate below pushes the rod toward that side. With the rod box at 2..4 model
            // units it ends up 0.25 to 0.375 blocks from the centre, widened 1.2 times across the
            // pipe.
            orientLocalUp(poseStack, direction.getOpposite());
            poseStack.scale(1.2F, 1.0F, 1.2F);
            poseStack.translate(0.0F, -0.5F, 0.0F);
            int color = choke == 2 ? CHOKE_CLOSED_COLOR : CHOKE_REDUCED_COLOR;
            valveRod.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, 0xFF000000 | color);
            poseStack.popPose();
        }
    }

    private static void renderFilterCore(Aspect filter, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // With no filter aspect the core is untinted white.
        int color = filter == null ? 0xFFFFFF : filter.color();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(FILTER_CORE));
        // The cube runs from 0.34 to 0.66 on every axis, so it is 0.32 blocks wide and centred in
        // the block.
        float min = 0.34F;
        float max = 0.66F;
        renderCube(consumer, poseStack.last(), min, min, min, max, max, max, color, packedLight);
    }

    private void renderOneWay(EssentiaTubeBlockEntity tube, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Direction facing = tube.getFacing();
        Direction sourceSide = facing.getOpposite();
        // Nothing is drawn unless the block state is connected on the side opposite the facing.
        if (!connected(tube.getBlockState(), sourceSide)) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        orientLocalUp(poseStack, facing);
        // Halving Y halves every later local translate: the first -0.5 moves 0.25 blocks and each
        // loop step of -0.25 moves 0.125 blocks, so the three rods form a row stepping away from
        // the facing toward the source side.
        poseStack.scale(1.1F, 0.5F, 1.1F);
        poseStack.translate(0.0F, -0.5F, 0.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(VALVE_MODEL));
        for (int index = 0; index < 3; ++index) {
            valveRod.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, 0xFF000000 | ONE_WAY_COLOR);
            poseStack.translate(0.0F, -0.25F, 0.0F);
        }
        poseStack.popPose();
    }

    private static void renderValvePlate(VertexConsumer consumer, PoseStack.Pose pose, int packedLight) {
        // The plate is 0.5 blocks square. Its top face sits at 0.251, just above the rod's top at
        // 4/16 = 0.25. A downward-facing copy 0.002 lower, with its corners in reverse order,
        // makes the plate visible from below as well.
        float half = 4.0F / 16.0F;
        float y = 0.251F;
        quad(consumer, pose, -half, y, -half, half, y, -half, half, y, half, -half, y, half,
                0xFFFFFF, packedLight, 0.0F, 1.0F, 0.0F);
        quad(consumer, pose, -half, y - 0.002F, half, half, y - 0.002F, half, half, y - 0.002F, -half,
                -half, y - 0.002F, -half, 0xFFFFFF, packedLight, 0.0F, -1.0F, 0.0F);
    }

    /**
     * Reads the six boolean connection properties of EssentiaTubeBlock, so the state passed in
     * must carry them.
     */
    private static boolean connected(BlockState state, Direction direction) {
        return switch (direction) {
            case DOWN -> state.getValue(EssentiaTubeBlock.DOWN_CONNECTED);
            case UP -> state.getValue(EssentiaTubeBlock.UP_CONNECTED);
            case NORTH -> state.getValue(EssentiaTubeBlock.NORTH_CONNECTED);
            case SOUTH -> state.getValue(EssentiaTubeBlock.SOUTH_CONNECTED);
            case WEST -> state.getValue(EssentiaTubeBlock.WEST_CONNECTED);
            case EAST -> state.getValue(EssentiaTubeBlock.EAST_CONNECTED);
        };
    }

    /**
     * Turns the pose so local +Y points along the given direction: 180 degrees about X for DOWN,
     * -90 about X for NORTH, +90 about X for SOUTH, +90 about Z for WEST, -90 about Z for EAST,
     * and no change for UP.
     */
    private static void orientLocalUp(PoseStack poseStack, Direction direction) {
        switch (direction) {
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            case UP -> {
            }
        }
    }

    /**
     * Axis-aligned box with full 0..1 UV on every face and one tint for all six faces; each quad's
     * normal points outward.
     */
    static void renderCube(VertexConsumer consumer, PoseStack.Pose pose,
                                   float minX, float minY, float minZ,
                                   float maxX, float maxY, float maxZ,
                                   int color, int packedLight) {
        quad(consumer, pose, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, color, packedLight, 0.0F, 1.0F, 0.0F);
        quad(consumer, pose, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ, color, packedLight, 0.0F, -1.0F, 0.0F);
        quad(consumer, pose, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, color, packedLight, 0.0F, 0.0F, -1.0F);
        quad(consumer, pose, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, color, packedLight, 0.0F, 0.0F, 1.0F);
        quad(consumer, pose, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, color, packedLight, -1.0F, 0.0F, 0.0F);
        quad(consumer, pose, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, color, packedLight, 1.0F, 0.0F, 0.0F);
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose pose,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float x4, float y4, float z4,
                             int color, int packedLight, float nx, float ny, float nz) {
        quadUv(consumer, pose, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4,
                color, packedLight, nx, ny, nz, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    private static void quadUv(VertexConsumer consumer, PoseStack.Pose pose,
                               float x1, float y1, float z1,
                               float x2, float y2, float z2,
                               float x3, float y3, float z3,
                               float x4, float y4, float z4,
                               int color, int packedLight,
                               float nx, float ny, float nz,
                               float u0, float v0, float u1, float v1) {
        // Corners map to (u0,v0), (u1,v0), (u1,v1), (u0,v1) in that order, so callers must list
        // the four positions around the face in the matching direction.
        vertex(consumer, pose, x1, y1, z1, u0, v0, color, packedLight, nx, ny, nz);
        vertex(consumer, pose, x2, y2, z2, u1, v0, color, packedLight, nx, ny, nz);
        vertex(consumer, pose, x3, y3, z3, u1, v1, color, packedLight, nx, ny, nz);
        vertex(consumer, pose, x4, y4, z4, u0, v1, color, packedLight, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v, int color,
                               int packedLight, float nx, float ny, float nz) {
        // Only the low 24 bits of color are used and alpha is always 255; the normal is
        // transformed by the pose, so lighting follows any rotation.
        consumer.addVertex(pose, x, y, z)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, nx, ny, nz);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/block/" + name + ".png");
    }

    /**
     * A single 2x2x2 box from y 2 to 4 model units (0.125 to 0.25 blocks), centred on the Y axis
     * and sampling a 64x32 texture at offset (0, 10) with mirrored UVs. Baking and taking the
     * child gives a part drawn relative to the caller's pose.
     */
    private static ModelPart createValveRod() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("rod", CubeListBuilder.create()
                        .texOffs(0, 10)
                        .mirror()
                        .addBox(-1.0F, 2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32).bakeRoot().getChild("rod");
    }

    /**
     * Mutable per-tube animation record, read and written only by renderValve.
     */
    private static final class ValveVisual {
        /**
         * Degrees in 0..360, as of the last whole tick that advanced it.
         */
        private float rotation;
        /**
         * Game time at which rotation was last advanced.
         */
        private long lastTick;

        private ValveVisual(float rotation, long lastTick) {
            this.rotation = rotation;
            this.lastTick = lastTick;
        }
    }
}
