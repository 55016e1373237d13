/*
 * Draws a floating row of aspect icons, each with its amount, next to the block the player is
 * looking at, once per frame at the after-particles render stage. renderLevel runs a chain of
 * gates and then collects the aspects from the targeted block entity through aspectsAt. renderTags
 * places and orients the group, and renderAspectRow lays out the icons and numbers. The static
 * activeTarget and activeTargetStartedMillis fields drive a pop-in scale. Each exit that finds
 * nothing to show clears activeTarget, so looking at a block again restarts the animation. Icon
 * render types are built once per texture and cached.
 */
package thaumcraft.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.common.blockentities.AlchemicalFurnaceBlockEntity;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.blockentities.WandRechargePedestalBlockEntity;
import thaumcraft.common.essentia.AspectContainer;
import thaumcraft.common.essentia.AspectTank;
import thaumcraft.common.items.FortressArmorItem;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class AlchemyGogglesOverlay {
    /**
     * Cache of one render type per aspect texture, filled lazily by aspectRenderType and only
     * touched from the render thread.
     */
    private static final Map<ResourceLocation, RenderType> ASPECT_RENDER_TYPES = new HashMap<>();
    private static final long POP_DURATION_MS = 180L;
    private static final double DEFAULT_ABOVE_DISTANCE = 0.85;
    private static final double INFUSION_MATRIX_ABOVE_DISTANCE = 1.3;

    /**
     * Block whose tags are currently popping in or shown; null means the next target starts the
     * pop animation from the smallest scale.
     */
    private static BlockPos activeTarget;
    private static long activeTargetStartedMillis;

    private AlchemyGogglesOverlay() {
    }

    @SubscribeEvent
    public static void renderLevel(RenderLevelStageEvent event) {
        // Without this stage check the tags would be drawn once for every stage the event fires
        // for in a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // These exits leave activeTarget unchanged, so after closing a screen the same block keeps
        // its finished full-size tags instead of popping again.
        if (minecraft.level == null
                || minecraft.player == null
                || minecraft.hitResult == null
                || minecraft.screen != null
                || minecraft.options.hideGui) {
            return;
        }

        if (!FortressArmorItem.showsIngamePopups(minecraft.player)) {
            activeTarget = null;
            return;
        }

        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            activeTarget = null;
            return;
        }

        BlockPos pos = hit.getBlockPos();
        BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
        AspectList aspects = aspectsAt(blockEntity);
        // An empty list also covers a missing block entity and aura nodes, since aspectsAt returns
        // an empty list for both.
        if (aspects.isEmpty()) {
            activeTarget = null;
            return;
        }

        renderTags(minecraft, event, pos, hit.getDirection(), blockEntity, aspects);
    }

    /**
     * Merges every aspect source a block entity type exposes into one fresh list; a null block
     * entity matches no branch and yields an empty list.
     */
    private static AspectList aspectsAt(BlockEntity blockEntity) {
        AspectList aspects = new AspectList();
        // Aura nodes return early with an empty list even if they also implement one of the
        // interfaces below.
        if (blockEntity instanceof AuraNodeBlockEntity) {
            return aspects;
        }
        if (blockEntity instanceof AspectContainer container) {
            AspectTank tank = container.aspectTank();
            if (!tank.isEmpty()) {
                aspects.add(tank.aspect(), tank.amount());
            }
        }
        if (blockEntity instanceof AlchemicalFurnaceBlockEntity furnace) {
            aspects.add(furnace.pendingAspects());
        }
        if (blockEntity instanceof CrucibleBlockEntity crucible) {
            aspects.add(crucible.aspects());
        }
        if (blockEntity instanceof WandRechargePedestalBlockEntity pedestal) {
            AspectList stored = pedestal.getAspects();
            if (stored != null) {
                aspects.add(stored);
            }
        } else if (blockEntity instanceof IAspectContainer aspectContainer && !(blockEntity instanceof AspectContainer)) {
            AspectList stored = aspectContainer.getAspects();
            if (stored != null) {
                aspects.add(stored);
            }
        }
        if (blockEntity instanceof InfusionMatrixBlockEntity matrix) {
            aspects.add(matrix.remainingEssentia());
        }
        return aspects;
    }

    private static void renderTags(Minecraft minecraft, RenderLevelStageEvent event, BlockPos pos, Direction face,
            BlockEntity target, AspectList aspects) {
        // popScale is called before the empty check so activeTarget is updated for this block even
        // when no row is drawn.
        float scale = popScale(pos);
        List<Aspect> ordered = aspects.aspects();
        if (ordered.isEmpty()) {
            return;
        }

        boolean infusionMatrix = target instanceof InfusionMatrixBlockEntity;
        boolean spaceAbove = minecraft.level != null && minecraft.level.isEmptyBlock(pos.above());
        // With air above, or for an infusion matrix, the tags float above the block; otherwise
        // they sit in front of the face that was hit, 0.75 blocks from the centre. For example,
        // hitting the north face of an enclosed block puts them at centre z minus 0.75.
        Direction renderFace = infusionMatrix || spaceAbove ? Direction.UP : face;
        Vec3 camera = event.getCamera().getPosition();
        Vec3 center = Vec3.atCenterOf(pos);
        double distance = infusionMatrix ? INFUSION_MATRIX_ABOVE_DISTANCE : (spaceAbove ? DEFAULT_ABOVE_DISTANCE : 0.75);
        double x = center.x + renderFace.getStepX() * distance;
        double y = center.y + renderFace.getStepY() * distance;
        double z = center.z + renderFace.getStepZ() * distance;

        PoseStack poseStack = event.getPoseStack();
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        poseStack.pushPose();
        // The pose stack at this stage is camera-relative, so the world point is shifted by the
        // camera position.
        poseStack.translate(x - camera.x, y - camera.y, z - camera.z);
        // Rotating by the camera orientation turns the row into a billboard that always faces the
        // viewer.
        poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(scale, scale, scale);
        renderAspectRow(minecraft.font, aspects, ordered, poseStack, buffer);
        poseStack.popPose();
        // The batch is flushed right away so the icons and text are drawn with this pose rather
        // than later in the frame.
        buffer.endBatch();
    }

    /**
     * Worked example: 90 ms after a new target progress is 0.5, easing gives 1 - 0.25 = 0.75, and
     * the scale is 0.18 + 0.75 × 0.82 = 0.795. At 0 ms the scale is 0.18, and from 180 ms on it is
     * 1.0.
     */
    private static float popScale(BlockPos pos) {
        long now = System.currentTimeMillis();
        if (!pos.equals(activeTarget)) {
            activeTarget = pos.immutable();
            activeTargetStartedMillis = now;
        }
        float progress = Mth.clamp((now - activeTargetStartedMillis) / (float) POP_DURATION_MS, 0.0F, 1.0F);
        // Ease-out so the tags pop in quickly and settle at full size
        progress = 1.0F - (1.0F - progress) * (1.0F - progress);
        return 0.18F + progress * 0.82F;
    }

    /**
     * Packs the aspects into rows of five, centres each row horizontally, and stacks the rows
     * upward so the last row sits at y = 0. With 7 aspects there are 2 rows. The top row holds 5
     * icons at y = 0.42 starting at x = -0.84, and the bottom row holds 2 icons at y = 0 starting
     * at x = -0.21.
     */
    private static void renderAspectRow(Font font, AspectList aspects, List<Aspect> ordered, PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffer) {
        int perRow = 5;
        int rows = (ordered.size() + perRow - 1) / perRow;
        int index = 0;
        float iconSize = 0.34F;
        float spacingX = 0.42F;
        float spacingY = 0.42F;

        for (int row = 0; row < rows && index < ordered.size(); row++) {
            int rowCount = Math.min(perRow, ordered.size() - index);
            float startX = -((rowCount - 1) * spacingX) / 2.0F;
            float y = (rows - row - 1) * spacingY;
            for (int col = 0; col < rowCount && index < ordered.size(); col++) {
                Aspect aspect = ordered.get(index++);
                float x = startX + col * spacingX;
                renderAspectIcon(aspect, x, y, iconSize, 0.78F, poseStack, buffer);
                // The amount is anchored near the icon's lower-right corner.
                renderAmount(font, Integer.toString(aspects.amount(aspect)), x + iconSize * 0.42F, y - iconSize * 0.42F,
                    poseStack, buffer);
            }
        }
    }

    /**
     * Emits one textured quad tinted by the aspect's RGB colour. v is 1 at the bottom edge because
     * y grows upward here, which keeps the texture upright. An alpha of 0.78 becomes 198.
     */
    private static void renderAspectIcon(Aspect aspect, float x, float y, float size, float alpha, PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffer) {
        VertexConsumer consumer = buffer.getBuffer(aspectRenderType(aspect.image()));
        PoseStack.Pose pose = poseStack.last();
        float half = size / 2.0F;
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        int color = aspect.color();
        vertex(consumer, pose, x - half, y - half, 0.01F, 0.0F, 1.0F, color, alphaInt);
        vertex(consumer, pose, x + half, y - half, 0.01F, 1.0F, 1.0F, color, alphaInt);
        vertex(consumer, pose, x + half, y + half, 0.01F, 1.0F, 0.0F, color, alphaInt);
        vertex(consumer, pose, x - half, y + half, 0.01F, 0.0F, 0.0F, color, alphaInt);
    }

    private static void renderAmount(Font font, String amount, float x, float y, PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffer) {
        poseStack.pushPose();
        // z = 0.03 puts the number in front of the icon quad at z = 0.01.
        poseStack.translate(x, y, 0.03F);
        float scale = 0.018F;
        // The negative y scale flips the font, whose y axis points down, to match the upward y of
        // the tag row.
        poseStack.scale(scale, -scale, scale);
        int width = font.width(amount);
        // SEE_THROUGH lets the number show through blocks in the same way as the icons, which have
        // no depth test.
        font.drawInBatch(amount, -width / 2.0F, 0.0F, 0xFFFFFFFF, true, poseStack.last().pose(), buffer,
                Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        poseStack.popPose();
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v,
            int color, int alpha) {
        consumer.addVertex(pose, x, y, z)
            .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    private static RenderType aspectRenderType(ResourceLocation texture) {
        // The render type name is built from the texture path with slashes and dots replaced.
        // Depth testing is turned off and only colour is written, so the tags show through blocks
        // and do not hide what is drawn later.
        return ASPECT_RENDER_TYPES.computeIfAbsent(texture, key -> RenderType.create(
            "thaumcraft_alchemy_goggles_" + key.getPath().replace('/', '_').replace('.', '_'),
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(key, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .createCompositeState(false)
        ));
    }
}
