/*
 * Draws aura nodes as animated sprite quads that always face the camera. How they look depends on
 * the viewer: revealing armor, a thaumometer in either hand, or an energized node. render works
 * out a ViewerVisibility and an alpha that fades with distance. It writes the node layers and the
 * optional energized ring into a private immediate buffer and flushes that buffer, then draws the
 * aspect overlay into the buffer the caller passed in. Two static fields, shared by every node,
 * record which block under the crosshair has an overlay and when it started, so the overlay pops
 * in over 180 ms. Render types are built once as statics, and aspect icon types are cached per
 * texture.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.client.gui.ThaumonomiconScreen;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.items.FortressArmorItem;
import thaumcraft.common.registry.TCItems;

public final class AuraNodeBlockEntityRenderer implements BlockEntityRenderer<AuraNodeBlockEntity> {
    private static final ResourceLocation NODES_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/nodes.png");
    private static final ResourceLocation ENERGIZED_RING_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/items/lightningringv.png");
    private static final ResourceLocation UNKNOWN_ASPECT_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/aspects/_unknown.png");
    /**
     * The sprite sheets are read as a 32x32 grid, so each cell is 1/32 of the texture: the frame
     * picks the column and the row picks the strip, and frame 3 starts at u = 3/32.
     */
    private static final float FRAME = 1.0F / 32.0F;
    /**
     * Raw aspect amounts are divided by this to get display units, so a raw amount of 2500 shows
     * as 25.
     */
    private static final float CENTIVIS = 100.0F;
    /**
     * Each view distance is both the cutoff and the point where alpha reaches zero: 64 for
     * energized nodes or revealing armor, 48 with a thaumometer and 18 for hidden nodes.
     */
    private static final float VIEW_DISTANCE = 64.0F;
    private static final float THAUMOMETER_VIEW_DISTANCE = 48.0F;
    private static final float HIDDEN_VIEW_DISTANCE = 18.0F;
    /**
     * Hidden nodes have their alpha multiplied by this and then clamped to at least 0.045, so they
     * stay faintly visible anywhere within their range.
     */
    private static final float HIDDEN_ALPHA = 0.18F;
    /**
     * Height above the node centre where the bottom of the aspect overlay sits.
     */
    private static final float ASPECT_OVERLAY_CLEARANCE_Y = 0.72F;
    private static final long ASPECT_POP_DURATION_MS = 180L;
    private static final int LEGACY_NODE_LIGHT = LegacyBlockEntityRenderHelper.legacyLight(220);
    /**
     * The node layers use their own immediate buffer with a 256 KiB builder instead of the
     * caller's buffer, so render can flush each node's layers right away in the order they were
     * written.
     */
    private static final int ORDERED_NODE_BUFFER_CAPACITY = 256 * 1024;
    private static final MultiBufferSource.BufferSource ORDERED_NODE_BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(ORDERED_NODE_BUFFER_CAPACITY));
    /**
     * Four node types cover additive or translucent blending, each with the depth test either on
     * or off.
     */
    private static final RenderType NODE_ADDITIVE = nodeRenderType("thaumcraft_aura_node_additive", RenderStateShard.LIGHTNING_TRANSPARENCY, false);
    private static final RenderType NODE_TRANSLUCENT = nodeRenderType("thaumcraft_aura_node_translucent", RenderStateShard.TRANSLUCENT_TRANSPARENCY, false);
    private static final RenderType NODE_ADDITIVE_SEE_THROUGH = nodeRenderType("thaumcraft_aura_node_additive_see_through", RenderStateShard.LIGHTNING_TRANSPARENCY, true);
    private static final RenderType NODE_TRANSLUCENT_SEE_THROUGH = nodeRenderType("thaumcraft_aura_node_translucent_see_through", RenderStateShard.TRANSLUCENT_TRANSPARENCY, true);
    private static final RenderType ENERGIZED_RING = texturedRenderType(
        "thaumcraft_energized_node_ring",
        ENERGIZED_RING_TEXTURE,
        RenderStateShard.ADDITIVE_TRANSPARENCY,
        false
    );
    /**
     * Filled lazily by aspectRenderType, one entry per texture.
     */
    private static final Map<ResourceLocation, RenderType> ASPECT_RENDER_TYPES = new HashMap<>();
    /**
     * Position of the block whose overlay is animating, or null when there is none; render and
     * aspectOverlayScale read and change it for every node.
     */
    private static BlockPos activeAspectOverlayNode;
    private static long activeAspectOverlayStartedMillis;

    /**
     * The context is not used; this renderer keeps no per-instance state.
     */
    public AuraNodeBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
        AuraNodeBlockEntity node,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        // The reset runs before anything is drawn, so looking away clears the timer and the next
        // look at a node replays the pop-in.
        resetAspectOverlayIfTargetMoved(minecraft);
        Entity viewer = minecraft.cameraEntity;
        // The camera entity's tick count plus the partial tick gives a smooth clock for the sine
        // animations; it counts from 0 when there is no camera entity.
        float viewerTicks = (viewer == null ? 0.0F : viewer.tickCount) + partialTick;
        ViewerVisibility visibility = visibilityFor(minecraft, viewer, node);
        // With no camera entity the distance is 0, so the node is always drawn and the base alpha
        // is 1.
        double distance = viewer == null
            ? 0.0D
            : Math.sqrt(viewer.distanceToSqr(node.getBlockPos().getX() + 0.5D, node.getBlockPos().getY() + 0.5D, node.getBlockPos().getZ() + 0.5D));
        if (distance > visibility.viewDistance) {
            return;
        }

        // Linear fade, for example distance 16 against a view distance of 64 gives (64 - 16) / 64
        // = 0.75.
        float alpha = viewer == null ? 1.0F : (float) ((visibility.viewDistance - distance) / visibility.viewDistance);
        alpha = Mth.clamp(alpha, 0.0F, 1.0F);
        NodeModifier modifier = node.getNodeModifier();
        // Bright nodes get 1.5 times the alpha and pale ones 0.66 times; fading nodes swing
        // between 0.08 and 0.58 times as the sine moves from -1 to 1. The second clamp catches
        // bright values above 1.
        if (modifier == NodeModifier.BRIGHT) {
            alpha *= 1.5F;
        } else if (modifier == NodeModifier.PALE) {
            alpha *= 0.66F;
        } else if (modifier == NodeModifier.FADING) {
            alpha *= Mth.sin(viewerTicks / 3.0F) * 0.25F + 0.33F;
        }
        alpha = Mth.clamp(alpha, 0.0F, 1.0F);
        if (!visibility.visible) {
            // For hidden nodes, an alpha of 1 becomes 0.18, and an alpha of 0.1 gives 0.018, which
            // is raised to the 0.045 floor.
            alpha = Mth.clamp(alpha * HIDDEN_ALPHA, 0.045F, HIDDEN_ALPHA);
        }

        poseStack.pushPose();
        // Moving to the block centre and applying the camera orientation turns every quad that
        // follows into a billboard facing the viewer.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        // The finally block flushes the shared static buffer even when drawing throws, so no
        // leftover vertices are carried into the next node's batch.
        try {
            renderLegacyNode(node, viewerTicks, alpha, visibility.visible, visibility.ignoreDepth, poseStack, ORDERED_NODE_BUFFERS);
            if (node.isEnergized()) {
                renderEnergizedRing(node, poseStack, ORDERED_NODE_BUFFERS);
            }
        } finally {
            ORDERED_NODE_BUFFERS.endBatch();
        }
        // The overlay is drawn after the flush but still inside the billboard pose, so it faces
        // the camera like the node does.
        if (visibility.showAspects) {
            renderAspectOverlay(minecraft, node, aspectOverlayScale(node.getBlockPos()), poseStack, buffer);
        }
        poseStack.popPose();
    }

    /**
     * Cases in order: an energized node is visible at 64 with the depth test on and shows aspects
     * only to a revealing player who looks at it. Revealing armor gives visible and see-through,
     * with aspects when the player looks. A thaumometer gives visible with aspects inside its view
     * cone at 48. Any other player, or any non-player camera looking at an unenergized node, gets
     * the hidden 18-block case.
     */
    private static ViewerVisibility visibilityFor(Minecraft minecraft, Entity viewer, AuraNodeBlockEntity node) {
        if (viewer instanceof Player player) {
            boolean revealing = FortressArmorItem.revealsNodes(player);
            if (node.isEnergized()) {
                return new ViewerVisibility(true, revealing && isLookingAtNode(minecraft, node), false, VIEW_DISTANCE);
            }
            if (revealing) {
                return new ViewerVisibility(true, isLookingAtNode(minecraft, node), true, VIEW_DISTANCE);
            }
            if (!isThaumometer(player.getMainHandItem()) && !isThaumometer(player.getOffhandItem())) {
                return new ViewerVisibility(false, false, false, HIDDEN_VIEW_DISTANCE);
            }
            boolean visible = isVisibleToThaumometer(player, node);
            return new ViewerVisibility(visible, false, visible, THAUMOMETER_VIEW_DISTANCE);
        }
        return node.isEnergized()
            ? new ViewerVisibility(true, false, false, VIEW_DISTANCE)
            : new ViewerVisibility(false, false, false, HIDDEN_VIEW_DISTANCE);
    }

    private static boolean isThaumometer(ItemStack stack) {
        return stack.is(TCItems.THAUMOMETER.get());
    }

    /**
     * Only a block hit from the client's crosshair counts; looking at an entity or at nothing
     * returns false.
     */
    private static boolean isLookingAtNode(Minecraft minecraft, AuraNodeBlockEntity node) {
        HitResult hit = minecraft.hitResult;
        return hit instanceof BlockHitResult blockHit && blockHit.getBlockPos().equals(node.getBlockPos());
    }

    /**
     * Returns true within 2 blocks (squared distance below 4). Otherwise it returns true when the
     * angle between the eye-to-node direction and the look vector is under 0.94 radians, about 54
     * degrees.
     */
    private static boolean isVisibleToThaumometer(Player player, AuraNodeBlockEntity node) {
        double x = node.getBlockPos().getX() + 0.5D;
        double y = node.getBlockPos().getY() + 0.5D;
        double z = node.getBlockPos().getZ() + 0.5D;
        double distance = player.distanceToSqr(x, y, z);
        if (distance < 4.0D) {
            return true;
        }
        Vec3 delta = new Vec3(x - player.getX(), y - player.getEyeY(), z - player.getZ());
        double length = delta.length();
        // Guards the division by the length when the eye sits at the node centre.
        if (length <= 0.0001D) {
            return true;
        }
        double dot = delta.scale(1.0D / length).dot(player.getLookAngle().normalize());
        // Rounding can push the dot product just past ±1, and acos would then return NaN, so it is
        // clamped first.
        double angle = Math.acos(Mth.clamp(dot, -1.0D, 1.0D));
        return angle < 0.94D;
    }

    /**
     * Clears the overlay timer once the crosshair leaves the tracked block, so the next look
     * starts from the small scale.
     */
    private static void resetAspectOverlayIfTargetMoved(Minecraft minecraft) {
        if (activeAspectOverlayNode == null) {
            return;
        }
        HitResult hit = minecraft.hitResult;
        if (!(hit instanceof BlockHitResult blockHit) || !blockHit.getBlockPos().equals(activeAspectOverlayNode)) {
            activeAspectOverlayNode = null;
            activeAspectOverlayStartedMillis = 0L;
        }
    }

    /**
     * A new position restarts the timer. The elapsed fraction of 180 ms is eased out quadratically
     * and mapped to a scale from 0.18 to 1: at 90 ms the fraction is 0.5, eased to 0.75, giving
     * 0.18 + 0.75 * 0.82 = 0.795.
     */
    private static float aspectOverlayScale(BlockPos nodePos) {
        long now = System.currentTimeMillis();
        if (!nodePos.equals(activeAspectOverlayNode)) {
            // The position is stored as an immutable copy because the one passed in may be
            // mutable.
            activeAspectOverlayNode = nodePos.immutable();
            activeAspectOverlayStartedMillis = now;
        }
        float progress = Mth.clamp((now - activeAspectOverlayStartedMillis) / (float) ASPECT_POP_DURATION_MS, 0.0F, 1.0F);
        progress = 1.0F - (1.0F - progress) * (1.0F - progress);
        return 0.18F + progress * 0.82F;
    }

    private static void renderLegacyNode(
        AuraNodeBlockEntity node,
        float viewerTicks,
        float alpha,
        boolean visible,
        boolean ignoreDepth,
        PoseStack poseStack,
        MultiBufferSource buffer
    ) {
        long nanoTime = System.nanoTime();
        // Frames advance every 40 ms and are offset by the block X, so neighbouring nodes animate
        // out of step; floorMod keeps the result in 0..31 even for negative values.
        int frame = Math.floorMod((int) (nanoTime / 40_000_000L + node.getBlockPos().getX()), 32);
        // Time counts in 5 ms units and drives the layer rotations.
        long time = nanoTime / 5_000_000L;
        AspectList aspects = node.getAspects();

        if (!visible) {
            renderHiddenNode(node, viewerTicks, alpha, poseStack, buffer, frame, time);
            return;
        }

        // With no aspects, or alpha at zero, only one untinted, unrotated row-0 layer is drawn,
        // with half size 0.5.
        if (aspects.size() <= 0 || alpha <= 0.0F) {
            renderSpriteLayer(buffer.getBuffer(nodeRenderType(false, ignoreDepth)), poseStack, frame, 0, 0.5F, alpha, 0.0F, 0xFFFFFF);
            return;
        }

        int count = 0;
        float average = 0.0F;
        // Each aspect layer's alpha is divided by half the aspect count, with a minimum divisor of
        // 1; for example 6 aspects divide it by 3.
        float alphaDivisor = Math.max(1.0F, aspects.size() / 2.0F);
        for (Aspect aspect : aspects.aspects()) {
            float aspectAlpha = alpha;
            // 771 = GL_ONE_MINUS_SRC_ALPHA
            if (aspect.blend() == 771) {
                aspectAlpha *= 1.5F;
            }

            float amountVis = aspects.amount(aspect) / CENTIVIS;
            average += amountVis;
            // The wobble period differs per layer through 14 - count. With 25 units and a sine of
            // 0, the scale is 0.2 + 0.5 * 25 / 50 = 0.45.
            float scale = Mth.sin(viewerTicks / (14.0F - count)) * 0.25F + 0.5F;
            scale = 0.2F + scale * (amountVis / 50.0F);
            // Layer n turns once every 5000 + 500n time units, so layer 0 makes a full turn every
            // 25 s and later layers turn more slowly.
            float angle = (time % (5000L + 500L * count)) / (5000.0F + 500.0F * count) * (float) (Math.PI * 2.0D);
            // Aspects whose blend value is 771 are drawn with the translucent type; all others use
            // the additive type.
            VertexConsumer consumer = buffer.getBuffer(nodeRenderType(aspect.blend() == 771, ignoreDepth));
            renderSpriteLayer(consumer, poseStack, frame, 0, scale, Mth.clamp(aspectAlpha / alphaDivisor, 0.0F, 1.0F), angle, aspect.color());
            count++;
        }

        // The core size follows the average amount: an average of 30 units gives 0.1 + 30 / 150 =
        // 0.3.
        average /= aspects.size();
        float coreScale = 0.1F + average / 150.0F;
        float angle = time % 5000L / 5000.0F * (float) (Math.PI * 2.0D);
        int strip = 1;
        boolean translucentCore = false;
        // The node type picks the core strip row. Unstable cores do not rotate, dark and tainted
        // cores blend translucently, and hungry cores shrink to 75%; every other type keeps row 1
        // with additive blending.
        switch (node.getDisplayedNodeType()) {
            case UNSTABLE -> {
                strip = 6;
                angle = 0.0F;
            }
            case DARK -> {
                strip = 2;
                translucentCore = true;
            }
            case TAINTED -> {
                strip = 5;
                translucentCore = true;
            }
            case PURE -> strip = 4;
            case HUNGRY -> {
                strip = 3;
                coreScale *= 0.75F;
            }
            default -> {
            }
        }

        // The core is drawn last, on top of the aspect layers.
        renderSpriteLayer(buffer.getBuffer(nodeRenderType(translucentCore, ignoreDepth)), poseStack, frame, strip, coreScale, alpha, angle, 0xFFFFFF);
    }

    /**
     * Lays out the tag-sorted aspects in rows of five, with the top row holding the remainder so
     * every row below it is full. With 7 aspects there are 2 rows: 2 icons on top and 5 below.
     */
    private static void renderAspectOverlay(
        Minecraft minecraft,
        AuraNodeBlockEntity node,
        float revealScale,
        PoseStack poseStack,
        MultiBufferSource buffer
    ) {
        AspectList aspects = node.getAspects();
        List<Aspect> ordered = aspects.sortedByTag();
        if (ordered.isEmpty()) {
            return;
        }

        int perRow = 5;
        int rows = (ordered.size() + perRow - 1) / perRow;
        int firstRowCount = ordered.size() % perRow;
        if (firstRowCount == 0) {
            firstRowCount = Math.min(perRow, ordered.size());
        }
        float iconSize = 0.32F;
        float spacingX = 0.40F;
        float spacingY = 0.40F;
        // The overlay height is one icon plus the row gaps: for 2 rows that is 0.32 + 0.4 = 0.72,
        // which puts the centre at 0.72 + 0.36 = 1.08.
        float overlayHeight = iconSize + (float) (rows - 1) * spacingY;
        float centerY = ASPECT_OVERLAY_CLEARANCE_Y + overlayHeight * 0.5F;
        // Turns the reveal scale back into 0..1 progress, so the icons fade in as they grow, up to
        // an alpha of 0.74.
        float alpha = Mth.clamp((revealScale - 0.18F) / 0.82F, 0.0F, 1.0F) * 0.74F;

        poseStack.pushPose();
        // Raises the overlay to its centre height and moves it 0.65 along the billboard's depth
        // axis; everything drawn after this scales with the pop-in.
        poseStack.translate(0.0F, centerY, 0.65F);
        poseStack.scale(revealScale, revealScale, revealScale);
        int index = 0;
        for (int row = 0; row < rows && index < ordered.size(); row++) {
            int rowCount = row == 0 ? firstRowCount : Math.min(perRow, ordered.size() - index);
            float startX = -((rowCount - 1) * spacingX) / 2.0F;
            // Row 0 sits highest, and the rows are centred around y = 0.
            float y = ((rows - 1) * 0.5F - row) * spacingY;
            for (int col = 0; col < rowCount && index < ordered.size(); col++) {
                Aspect aspect = ordered.get(index++);
                float x = startX + col * spacingX;
                // Undiscovered aspects get the unknown icon, untinted, with a "?" label in place
                // of the amount.
                boolean discovered = ThaumonomiconScreen.isAspectDiscovered(aspect);
                renderAspectIcon(
                    discovered ? aspect.image() : UNKNOWN_ASPECT_TEXTURE,
                    discovered ? aspect.color() : 0xFFFFFF,
                    x,
                    y,
                    iconSize,
                    alpha,
                    poseStack,
                    buffer
                );
                if (discovered) {
                    // Amounts are rounded to display units, so anything under 50 raw rounds to 0
                    // and gets no label.
                    int amount = Math.round(aspects.amount(aspect) / CENTIVIS);
                    if (amount > 0) {
                        renderAspectAmount(minecraft.font, Integer.toString(amount), x + iconSize * 0.42F, y - iconSize * 0.42F, alpha, poseStack, buffer);
                    }
                } else {
                    renderAspectAmount(minecraft.font, "?", x + iconSize * 0.42F, y - iconSize * 0.42F, alpha, poseStack, buffer);
                }
            }
        }
        poseStack.popPose();
    }

    /**
     * Draws one quad with the whole texture at z 0.01. v runs from 1 at the bottom to 0 at the
     * top, so the image stays upright while y points up.
     */
    private static void renderAspectIcon(
        ResourceLocation texture,
        int color,
        float x,
        float y,
        float size,
        float alpha,
        PoseStack poseStack,
        MultiBufferSource buffer
    ) {
        VertexConsumer consumer = buffer.getBuffer(aspectRenderType(texture));
        PoseStack.Pose pose = poseStack.last();
        float half = size / 2.0F;
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        addVertex(consumer, pose, x - half, y - half, 0.01F, 0.0F, 1.0F, color, alphaInt);
        addVertex(consumer, pose, x + half, y - half, 0.01F, 1.0F, 1.0F, color, alphaInt);
        addVertex(consumer, pose, x + half, y + half, 0.01F, 1.0F, 0.0F, color, alphaInt);
        addVertex(consumer, pose, x - half, y + half, 0.01F, 0.0F, 0.0F, color, alphaInt);
    }

    private static void renderAspectAmount(Font font, String amount, float x, float y, float alpha, PoseStack poseStack, MultiBufferSource buffer) {
        poseStack.pushPose();
        poseStack.translate(x, y, 0.03F);
        float scale = 0.018F;
        // The y axis is negated because font glyphs are laid out with y going down, while this
        // pose has y going up.
        poseStack.scale(scale, -scale, scale);
        int width = font.width(amount);
        // The font treats an alpha byte below 4 as fully opaque, so the floor here is 4.
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 4, 255);
        // A dark copy offset by one pixel is drawn first as a shadow, then the white text on top.
        // Both use see-through mode, so the labels show through blocks.
        font.drawInBatch(amount, -width / 2.0F + 1.0F, 1.0F, alphaInt << 24 | 0x202020, false, poseStack.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        font.drawInBatch(amount, -width / 2.0F, 0.0F, alphaInt << 24 | 0xFFFFFF, false, poseStack.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        poseStack.popPose();
    }

    /**
     * Draws two translucent layers with fixed tints, rows 0 and 1; the second is smaller and
     * fainter and turns backwards at 0.35 times the speed.
     */
    private static void renderHiddenNode(
        AuraNodeBlockEntity node,
        float viewerTicks,
        float alpha,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int frame,
        long time
    ) {
        if (alpha <= 0.002F) {
            return;
        }
        AspectList aspects = node.getAspects();
        // With no aspects the average is taken as 25 units. An average of 26 gives 0.42 + 26 / 260
        // = 0.52 before the pulse, and the result is kept within 0.38..0.62.
        float averageVis = aspects.isEmpty() ? 25.0F : aspects.totalAmount() / (CENTIVIS * Math.max(1.0F, aspects.size()));
        float pulse = Mth.sin(viewerTicks / 11.0F) * 0.03F + 1.0F;
        float auraScale = Mth.clamp((0.42F + averageVis / 260.0F) * pulse, 0.38F, 0.62F);
        float angle = time % 6000L / 6000.0F * (float) (Math.PI * 2.0D);
        renderSpriteLayer(buffer.getBuffer(NODE_TRANSLUCENT), poseStack, frame, 0, auraScale, alpha * 0.78F, angle, 0x7E90B0);
        renderSpriteLayer(buffer.getBuffer(NODE_TRANSLUCENT), poseStack, frame, 1, auraScale * 0.72F, alpha * 0.48F, -angle * 0.35F, 0x8A9AB8);
    }

    /**
     * Rotates about the billboard's Z axis by the angle, which is given in radians and converted
     * to degrees, then writes one quad over the atlas cell at (frame, row) with the given half
     * size.
     */
    private static void renderSpriteLayer(
        VertexConsumer consumer,
        PoseStack poseStack,
        int frame,
        int row,
        float halfSize,
        float alpha,
        float angleRadians,
        int color
    ) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(angleRadians * Mth.RAD_TO_DEG));
        float u0 = frame * FRAME;
        float u1 = u0 + FRAME;
        float v0 = row * FRAME;
        float v1 = v0 + FRAME;
        PoseStack.Pose pose = poseStack.last();
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        // u is mirrored, with the left edge taking u1, and the bottom edge takes v1.
        addNodeVertex(consumer, pose, -halfSize, -halfSize, u1, v1, color, alphaInt);
        addNodeVertex(consumer, pose, halfSize, -halfSize, u1, v0, color, alphaInt);
        addNodeVertex(consumer, pose, halfSize, halfSize, u0, v0, color, alphaInt);
        addNodeVertex(consumer, pose, -halfSize, halfSize, u0, v1, color, alphaInt);
        poseStack.popPose();
    }

    private static void addNodeVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v, int color, int alpha) {
        consumer.addVertex(pose, x, y, 0.0F)
            .setColor(red(color), green(color), blue(color), alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LEGACY_NODE_LIGHT)
            .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    /**
     * The ring texture is read as a horizontal strip of 16 frames, stepped every 40 ms and offset
     * by X. Alpha 229.5 rounds to 230.
     */
    private static void renderEnergizedRing(AuraNodeBlockEntity node, PoseStack poseStack, MultiBufferSource buffer) {
        int frame = Math.floorMod((int) (System.nanoTime() / 40_000_000L + node.getBlockPos().getX()), 16);
        float u0 = frame / 16.0F;
        float u1 = (frame + 1) / 16.0F;
        float halfSize = 0.33F;
        int alpha = Math.round(229.5F);
        int light = LegacyBlockEntityRenderHelper.legacyLight(220);
        VertexConsumer consumer = buffer.getBuffer(ENERGIZED_RING);
        PoseStack.Pose pose = poseStack.last();

        addEnergizedVertex(consumer, pose, -halfSize, -halfSize, u0, 1.0F, alpha, light);
        addEnergizedVertex(consumer, pose, halfSize, -halfSize, u1, 1.0F, alpha, light);
        addEnergizedVertex(consumer, pose, halfSize, halfSize, u1, 0.0F, alpha, light);
        addEnergizedVertex(consumer, pose, -halfSize, halfSize, u0, 0.0F, alpha, light);
    }

    private static void addEnergizedVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v, int alpha, int light) {
        // z 0.01 puts the ring just in front of the node layers, which sit at z 0.
        consumer.addVertex(pose, x, y, 0.01F)
            .setColor(255, 255, 255, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int color, int alpha) {
        consumer.addVertex(pose, x, y, z)
            .setColor(red(color), green(color), blue(color), alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Builds a node type on the entity solid shader with the nodes texture, blur on and mipmaps
     * off. The write mask is colour only, so these quads never write depth; the sixth argument
     * turns on sorting when the buffer is uploaded.
     */
    private static RenderType nodeRenderType(
        String name,
        RenderStateShard.TransparencyStateShard transparency,
        boolean ignoreDepth
    ) {
        return RenderType.create(
            name,
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_SOLID_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(NODES_TEXTURE, true, false))
                .setTransparencyState(transparency)
                .setDepthTestState(ignoreDepth ? RenderStateShard.NO_DEPTH_TEST : RenderStateShard.LEQUAL_DEPTH_TEST)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .createCompositeState(false)
        );
    }

    private static RenderType nodeRenderType(boolean translucent, boolean ignoreDepth) {
        if (translucent) {
            return ignoreDepth ? NODE_TRANSLUCENT_SEE_THROUGH : NODE_TRANSLUCENT;
        }
        return ignoreDepth ? NODE_ADDITIVE_SEE_THROUGH : NODE_ADDITIVE;
    }

    /**
     * Each texture's render type is created once and then reused from the cache.
     */
    private static RenderType aspectRenderType(ResourceLocation texture) {
        return ASPECT_RENDER_TYPES.computeIfAbsent(texture, AuraNodeBlockEntityRenderer::buildAspectRenderType);
    }

    private static RenderType buildAspectRenderType(ResourceLocation texture) {
        // The render type name comes from the texture path with slashes and dots replaced by
        // underscores.
        return texturedRenderType(
            "thaumcraft_aspect_translucent_" + texture.getPath().replace('/', '_').replace('.', '_'),
            texture,
            RenderStateShard.TRANSLUCENT_TRANSPARENCY,
            true
        );
    }

    /**
     * Same layout as the node types but with the translucent emissive shader, no blur and no
     * overlay state.
     */
    private static RenderType texturedRenderType(
        String name,
        ResourceLocation texture,
        RenderStateShard.TransparencyStateShard transparency,
        boolean ignoreDepth
    ) {
        return RenderType.create(
            name,
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(transparency)
                .setDepthTestState(ignoreDepth ? RenderStateShard.NO_DEPTH_TEST : RenderStateShard.LEQUAL_DEPTH_TEST)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .createCompositeState(false)
        );
    }

    /**
     * Extracts one 8-bit channel from 0xRRGGBB: for 0x123456, red is 0x12, green is 0x34 and blue
     * is 0x56.
     */
    private static int red(int color) {
        return color >> 16 & 0xFF;
    }

    private static int green(int color) {
        return color >> 8 & 0xFF;
    }

    private static int blue(int color) {
        return color & 0xFF;
    }

    /**
     * Returning true asks the game not to cull this node by its block box, since the billboard
     * layers and the overlay can reach beyond the block.
     */
    @Override
    public boolean shouldRenderOffScreen(AuraNodeBlockEntity node) {
        return true;
    }

    public int getViewDistance() {
        return (int) VIEW_DISTANCE;
    }

    @Override
    public boolean shouldRender(AuraNodeBlockEntity node, Vec3 cameraPos) {
        // A coarse 64-block check from the block centre; render then applies the tighter distance
        // for each viewer.
        return Vec3.atCenterOf(node.getBlockPos()).closerThan(cameraPos, getViewDistance());
    }

    /**
     * visible chooses the full or the hidden drawing, showAspects turns on the overlay,
     * ignoreDepth picks the see-through node types, and viewDistance sets both the cutoff and the
     * fade.
     */
    private record ViewerVisibility(boolean visible, boolean showAspects, boolean ignoreDepth, float viewDistance) {}
}
