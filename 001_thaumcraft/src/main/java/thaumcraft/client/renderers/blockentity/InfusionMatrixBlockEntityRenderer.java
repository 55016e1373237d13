/*
 * Draws the infusion matrix in two steps: render() records each block entity's state and its
 * current pose in a shared static queue keyed by position, and renderQueuedMatrices later draws
 * everything queued during the block-entity render stage. The queued draw runs three phases in
 * turn (base cubes, glow shells, halo rays) and flushes the buffer after each one, so every matrix
 * finishes a phase before any matrix starts the next. The public renderMatrix draws one matrix at
 * once through the same phase code, without the queue and without a halo. Each phase shares one
 * transform: centre, jitter while unstable, then spin and tilt scaled by the startup value.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.lib.render.InfusionMatrixHaloAnimation;

public final class InfusionMatrixBlockEntityRenderer implements BlockEntityRenderer<InfusionMatrixBlockEntity> {
    /**
     * The box calls below treat this texture as 64 by 64 pixels.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/models/infuser.png");
    /**
     * Position-and-colour triangles with lightning blending, no face culling so rays show from
     * both sides, and colour-only writes so the rays leave depth untouched; buffer size 768,
     * sorted on upload.
     */
    private static final RenderType HALO = RenderType.create(
            "thaumcraft_infusion_matrix_halo",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            768,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    /**
     * One entry per block position in insertion order; a matrix rendered twice before a flush
     * keeps only its latest snapshot. Entries stay until renderQueuedMatrices or
     * clearQueuedMatrices empties the map.
     */
    private static final Map<BlockPos, QueuedMatrix> QUEUED_MATRICES = new LinkedHashMap<>();

    public InfusionMatrixBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
            InfusionMatrixBlockEntity matrix,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Animation time is the camera entity's tick count plus the partial tick, or just the
        // partial tick when there is no camera entity.
        Entity cameraEntity = Minecraft.getInstance().getCameraEntity();
        float ticks = (cameraEntity == null ? 0.0F : cameraEntity.tickCount) + partialTick;
        // Only matrices in a client level are queued; in any other case nothing is drawn.
        if (matrix.getLevel() instanceof ClientLevel level) {
            // The position is made immutable because it is the map key, and the pose is copied
            // because the caller keeps changing its pose stack after this returns.
            QUEUED_MATRICES.put(
                    matrix.getBlockPos().immutable(),
                    new QueuedMatrix(
                            level,
                            poseStack.last().copy(),
                            packedLight,
                            ticks,
                            matrix.startUp(),
                            matrix.active(),
                            matrix.instability(),
                            matrix.craftCount(),
                            matrix.clientInfusionVisualActive(),
                            matrix.clientCraftingTicks()
                    )
            );
        }
    }

    /**
     * Returns at once for every stage except AFTER_BLOCK_ENTITIES.
     */
    static void renderQueuedMatrices(RenderLevelStageEvent event, MultiBufferSource.BufferSource bufferSource) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        // The queue is copied and cleared before the level check, so old entries never carry over
        // to a later frame even when no level is loaded.
        List<QueuedMatrix> queuedMatrices = new ArrayList<>(QUEUED_MATRICES.values());
        QUEUED_MATRICES.clear();
        if (level == null) {
            return;
        }
        // Drops entries captured for a level other than the one now loaded.
        queuedMatrices.removeIf(queuedMatrix -> queuedMatrix.level != level);
        if (queuedMatrices.isEmpty()) {
            return;
        }

        // A fresh stack whose top entry is overwritten with each matrix's saved pose before
        // drawing.
        PoseStack drawStack = new PoseStack();
        // Phases form the outer loop and endBatch runs after each one, so all base cubes reach the
        // screen before any glow, and all glows before any halo.
        for (RenderPhase phase : RenderPhase.values()) {
            for (QueuedMatrix queuedMatrix : queuedMatrices) {
                setPose(drawStack, queuedMatrix.blockPose);
                renderMatrixPhase(
                        drawStack,
                        bufferSource,
                        queuedMatrix.packedLight,
                        queuedMatrix.ticks,
                        queuedMatrix.startup,
                        queuedMatrix.active,
                        queuedMatrix.instabilityValue,
                        queuedMatrix.craftCount,
                        queuedMatrix.crafting,
                        queuedMatrix.clientCraftingTicks,
                        phase
                );
            }
            bufferSource.endBatch();
        }
    }

    static void clearQueuedMatrices() {
        QUEUED_MATRICES.clear();
    }

    /**
     * Replaces the top entry's matrix and normal outright instead of multiplying onto them.
     */
    private static void setPose(PoseStack poseStack, PoseStack.Pose pose) {
        poseStack.last().pose().set(pose.pose());
        poseStack.last().normal().set(pose.normal());
    }

    /**
     * Entry point that draws without the queue; crafting is false, so no halo is drawn.
     */
    public static void renderMatrix(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float ticks,
            float startup,
            boolean active,
            int instabilityValue,
            int craftCount
    ) {
        renderMatrix(poseStack, bufferSource, packedLight, ticks, startup, active, instabilityValue, craftCount, false);
    }

    /**
     * Passes craftCount on as the halo time.
     */
    private static void renderMatrix(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float ticks,
            float startup,
            boolean active,
            int instabilityValue,
            int craftCount,
            boolean crafting
    ) {
        renderMatrix(poseStack, bufferSource, packedLight, ticks, startup, active, instabilityValue, craftCount, crafting, craftCount);
    }

    /**
     * Runs the three phases in order but never flushes between them, unlike the queued path.
     */
    private static void renderMatrix(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float ticks,
            float startup,
            boolean active,
            int instabilityValue,
            int craftCount,
            boolean crafting,
            int clientCraftingTicks
    ) {
        for (RenderPhase phase : RenderPhase.values()) {
            renderMatrixPhase(
                    poseStack,
                    bufferSource,
                    packedLight,
                    ticks,
                    startup,
                    active,
                    instabilityValue,
                    craftCount,
                    crafting,
                    clientCraftingTicks,
                    phase
            );
        }
    }

    private static void renderMatrixPhase(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float ticks,
            float startup,
            boolean active,
            int instabilityValue,
            int craftCount,
            boolean crafting,
            int clientCraftingTicks,
            RenderPhase phase
    ) {
        poseStack.pushPose();
        // Moves to the block centre so the rotations below turn the cluster about its middle.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Jitter strength is min(0.018, 0.003 + instability × 0.00075) × startup; instability 4
        // gives 0.006 and the cap is reached at 20. Each axis uses its own frequency and phase,
        // and the vertical shake is 0.65 times as strong.
        if (active && instabilityValue > 0) {
            float strength = Math.min(0.018F, 0.003F + instabilityValue * 0.00075F) * startup;
            poseStack.translate(
                    Mth.sin(ticks * 1.73F) * strength,
                    Mth.sin(ticks * 2.11F + 1.2F) * strength * 0.65F,
                    Mth.sin(ticks * 1.91F + 2.4F) * strength
            );
        }
        // Spins one degree per tick, wrapped at 360, and tilts 35° on X and 45° on Z; each angle
        // is multiplied by startup, so a startup of 0 leaves the cluster upright and still.
        poseStack.mulPose(Axis.YP.rotationDegrees((ticks % 360.0F) * startup));
        poseStack.mulPose(Axis.XP.rotationDegrees(35.0F * startup));
        poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F * startup));

        // Eight cubes sit at ±0.25 on each axis, half a block apart, and each is scaled to 0.45,
        // which leaves a 0.05 gap between neighbours; every index that is 1 adds a quarter turn so
        // the cubes face different ways.
        if (phase == RenderPhase.BASE) {
            VertexConsumer base = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
            for (int xIndex = 0; xIndex < 2; xIndex++) {
                for (int yIndex = 0; yIndex < 2; yIndex++) {
                    for (int zIndex = 0; zIndex < 2; zIndex++) {
                        poseStack.pushPose();
                        applyCubeTransform(poseStack, ticks, startup, active, instabilityValue, craftCount, xIndex, yIndex, zIndex);
                        if (xIndex > 0) {
                            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
                        }
                        if (yIndex > 0) {
                            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
                        }
                        if (zIndex > 0) {
                            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
                        }
                        poseStack.scale(0.45F, 0.45F, 0.45F);
                        LegacyBlockEntityRenderHelper.renderBox(base, poseStack.last(), -0.5F, -0.5F, -0.5F, 0.5F, 0.5F, 0.5F, 0, 0, 16, 16, 16, 64.0F, 64.0F, packedLight);
                        poseStack.popPose();
                    }
                }
            }
        }

        // Glow shells only while active; at 0.505 the box sits just outside the base cube's faces
        // and is drawn at full brightness in a purple tint.
        if (phase == RenderPhase.GLOW && active) {
            VertexConsumer glow = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
            for (int xIndex = 0; xIndex < 2; xIndex++) {
                for (int yIndex = 0; yIndex < 2; yIndex++) {
                    for (int zIndex = 0; zIndex < 2; zIndex++) {
                        poseStack.pushPose();
                        applyCubeTransform(poseStack, ticks, startup, active, instabilityValue, craftCount, xIndex, yIndex, zIndex);
                        if (xIndex > 0) {
                            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
                        }
                        if (yIndex > 0) {
                            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
                        }
                        if (zIndex > 0) {
                            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
                        }
                        poseStack.scale(0.45F, 0.45F, 0.45F);
                        // Alpha is sin((ticks + 2x + 3y + 4z) / 4) × 0.1 + 0.2, which ranges from
                        // 0.1 to 0.3; at startup 1 that is about 25 to 76 out of 255, and the
                        // per-cube offset keeps the cubes from pulsing together.
                        int alpha = Mth.clamp((int) ((Mth.sin((ticks + xIndex * 2 + yIndex * 3 + zIndex * 4) / 4.0F) * 0.1F + 0.2F) * startup * 255.0F), 0, 255);
                        LegacyBlockEntityRenderHelper.renderBox(glow, poseStack.last(), -0.505F, -0.505F, -0.505F, 0.505F, 0.505F, 0.505F, 0, 32, 16, 16, 16, 64.0F, 64.0F, 0xF000F0, 204, 26, 255, alpha);
                        poseStack.popPose();
                    }
                }
            }
        }
        // Popped before the halo, so the rays ignore the jitter and spin and use only the block's
        // own pose.
        poseStack.popPose();

        if (phase == RenderPhase.HALO && crafting) {
            // Adds the fractional part of ticks to the whole crafting ticks for smooth motion;
            // crafting tick 12 with ticks 103.4 gives 12.4.
            renderHalo(poseStack, bufferSource, clientCraftingTicks + (ticks - Mth.floor(ticks)));
        }
    }

    /**
     * Moves to one cube's slot, −0.25 for index 0 and +0.25 for index 1 on each axis.
     */
    private static void applyCubeTransform(PoseStack poseStack, float ticks, float startup, boolean active, int instabilityValue, int craftCount, int xIndex, int yIndex, int zIndex) {
        float x = xIndex == 0 ? -0.25F : 0.25F;
        float y = yIndex == 0 ? -0.25F : 0.25F;
        float z = zIndex == 0 ? -0.25F : 0.25F;
        poseStack.translate(x, y, z);
    }

    /**
     * 1 + instability × 0.66 × (craftCount clamped to 0..50) / 50, capped at 6, with negative
     * inputs counted as 0; instability 5 with craftCount 25 gives 1 + 5 × 0.66 × 0.5 = 2.65.
     */
    public static float legacyInstability(int instabilityValue, int craftCount) {
        return Math.min(6.0F, 1.0F + Math.max(0, instabilityValue) * 0.66F * (Math.min(Math.max(0, craftCount), 50) / 50.0F));
    }

    /**
     * Here craftCount carries the halo time; no rays are drawn until the animation's progress
     * rises above zero.
     */
    private static void renderHalo(PoseStack poseStack, MultiBufferSource bufferSource, float craftCount) {
        float progress = InfusionMatrixHaloAnimation.progress(craftCount);
        if (progress <= 0.0F) {
            return;
        }
        // Fast graphics halves the ray count from 20 to 10.
        int rayCount = Minecraft.getInstance().options.graphicsMode().get() == GraphicsStatus.FAST ? 10 : 20;
        // The fixed seed gives the same ray directions and sizes every frame. There is no push per
        // ray, so each ray's rotations build on those of the ray before it, and the spin term adds
        // up along the chain.
        Random random = new Random(245L);
        VertexConsumer consumer = bufferSource.getBuffer(HALO);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        for (int i = 0; i < rayCount; i++) {
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F + InfusionMatrixHaloAnimation.spinDegrees(craftCount)));
            // At full progress a ray is 0.195 to 0.975 blocks long, and its base radius is 0.039
            // to 0.117.
            float length = (random.nextFloat() * 20.0F + 5.0F) * progress / 20.0F * 0.78F;
            float radius = (random.nextFloat() * 2.0F + 1.0F) * progress / 20.0F * 0.78F;
            PoseStack.Pose pose = poseStack.last();
            // Three triangles share the origin as their tip and join points 120° apart on a circle
            // at the ray's far end, making an open three-sided pyramid.
            haloTriangle(consumer, pose, -0.866F * radius, length, -0.5F * radius, 0.866F * radius, length, -0.5F * radius);
            haloTriangle(consumer, pose, 0.866F * radius, length, -0.5F * radius, 0.0F, length, radius);
            haloTriangle(consumer, pose, 0.0F, length, radius, -0.866F * radius, length, -0.5F * radius);
        }
        poseStack.popPose();
    }

    /**
     * The tip vertex is opaque white and both far vertices are purple with zero alpha, so each ray
     * fades out toward its end.
     */
    private static void haloTriangle(VertexConsumer consumer, PoseStack.Pose pose, float x1, float y1, float z1, float x2, float y2, float z2) {
        consumer.addVertex(pose, 0.0F, 0.0F, 0.0F).setColor(255, 255, 255, 255);
        consumer.addVertex(pose, x2, y2, z2).setColor(204, 0, 255, 0);
        consumer.addVertex(pose, x1, y1, z1).setColor(204, 0, 255, 0);
    }

    @Override
    public boolean shouldRenderOffScreen(InfusionMatrixBlockEntity entity) {
        // The halo rays can reach beyond the block's bounds, so drawing is not limited to when the
        // block itself is in view.
        return true;
    }

    /**
     * The declaration order here sets the draw order in both render paths.
     */
    private enum RenderPhase {
        BASE,
        GLOW,
        HALO
    }

    /**
     * Snapshot of everything one queued draw needs, taken in render() so the later draw does not
     * need the block entity.
     */
    private record QueuedMatrix(
            ClientLevel level,
            PoseStack.Pose blockPose,
            int packedLight,
            float ticks,
            float startup,
            boolean active,
            int instabilityValue,
            int craftCount,
            boolean crafting,
            int clientCraftingTicks
    ) {}
}
