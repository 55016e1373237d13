/*
 * Draws the thaumometer item: a scanner mesh parsed once from an OBJ resource plus a pulsing
 * translucent scan-screen quad, posed per display context through renderByItem or through the
 * first-person entry point renderFirstPersonMapStyle. The first-person path draws through its own
 * immediate buffer. It then uses the current render matrices to project lens-space points for the
 * scanned target's name and aspect icons into GUI-scaled screen coordinates. Those positions are
 * published as an immutable snapshot in a volatile static field, read through
 * currentLensOverlaySnapshot. Static fields shared by all calls hold the mesh cache, the reusable
 * buffer, and the key and start time of the pop-in animation, which restarts whenever the scan
 * target's key changes.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector4f;

import thaumcraft.Thaumcraft;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.research.ThaumometerScanManager;

/**
 * Every method except the constructor and renderByItem is static, so all instances share the same
 * mesh cache, buffer and overlay state.
 */
public final class ThaumometerItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation SCANNER_MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/model/scanner.obj");
    private static final ResourceLocation SCANNER_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/model/scanner.png");
    private static final ResourceLocation SCAN_SCREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/model/scanscreen.png");
    /**
     * Render type for the first-person screen: translucent entity shader, a blurred and
     * non-mipmapped screen texture, and no face culling so the single quad shows from either side.
     * It also writes depth and sorts on upload; 1536 is the buffer size hint.
     */
    private static final RenderType FIRST_PERSON_SCAN_SCREEN = RenderType.create(
            "thaumcraft_thaumometer_screen",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(SCAN_SCREEN_TEXTURE, true, false))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.OVERLAY)
                    .createCompositeState(false)
    );

    /**
     * Subtracted from every model vertex's y, lowering the mesh by 0.1 model units relative to the
     * screen quads.
     */
    private static final float MODEL_Y_OFFSET = 0.1F;
    /**
     * Length of the pop-in animation in scanOverlayScale; the scale reaches 1.0 once this many
     * milliseconds have passed since the target key changed.
     */
    private static final long SCAN_OVERLAY_POP_MS = 180L;
    private static final float LENS_OVERLAY_Y = 0.078F;
    /**
     * Lens-space height used for the target name anchor; together with LENS_TARGET_NAME_Z it fixes
     * the point projected in captureLensOverlaySnapshot.
     */
    private static final float LENS_TEXT_Y = 0.11F;
    private static final float LENS_TEXT_SCALE = 0.018F;
    private static final float LENS_SMALL_TEXT_SCALE = 0.014F;
    private static final float LENS_AMOUNT_TEXT_SCALE = 0.013F;
    private static final float LENS_TARGET_NAME_Z = 0.34F;
    /**
     * Published when there is nothing to show: time 0, an empty name, and empty amount and icon
     * lists.
     */
    private static final LensOverlaySnapshot EMPTY_LENS_OVERLAY = new LensOverlaySnapshot(0L, "", 0.0F, 0.0F, List.of(), List.of());
    /**
     * Lazily filled mesh cache. It is null until first use and is never reloaded once set, so a
     * failed load keeps the empty list.
     */
    private static List<ObjQuad> scannerQuads;
    /**
     * Vertex storage reused by every first-person draw, allocated on first use.
     */
    private static ByteBufferBuilder firstPersonBuffer;
    /**
     * Key of the target the pop-in animation belongs to. It is null when no target is shown, so
     * the next target always starts a fresh animation.
     */
    private static String activeScanOverlayKey;
    private static long activeScanOverlayStartedMillis;
    /**
     * Written by the first-person path and read through currentLensOverlaySnapshot. It is volatile
     * so a reader on another thread sees the latest fully built snapshot, which is replaced
     * wholesale rather than mutated.
     */
    private static volatile LensOverlaySnapshot lensOverlaySnapshot = EMPTY_LENS_OVERLAY;

    public ThaumometerItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.getInstance();
        // Animation clock in ticks: the player's tick count plus the partial tick, or just the
        // partial tick with no player; it drives the screen's alpha pulse.
        float ticks = (minecraft.player == null ? 0.0F : minecraft.player.tickCount) + minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        // Every transform below sits between this push and the final pop, so the tuning and
        // context transforms do not leak into the caller's stack.
        poseStack.pushPose();
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        applyContextTransform(displayContext, poseStack);
        renderScannerModel(poseStack, buffer, packedLight);
        // In first-person hand contexts only the mesh is drawn here; every other context adds the
        // translucent screen.
        if (displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND && displayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            renderScanScreen(ticks, poseStack, buffer, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * Lays the scanner flat in front of the camera: turned 180° about Y, tipped 90° about X,
     * raised 0.02 and scaled to 0.19. It then captures the lens overlay under that same pose so
     * projected positions line up with the drawn screen.
     */
    public static void renderFirstPersonMapStyle(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Minecraft minecraft = Minecraft.getInstance();
        float ticks = (minecraft.player == null ? 0.0F : minecraft.player.tickCount) + minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.mulPose(Axis.XN.rotationDegrees(90.0F));
        poseStack.translate(0.0F, 0.02F, 0.0F);
        poseStack.scale(0.19F, 0.19F, 0.19F);
        renderFirstPersonLayers(ticks, poseStack, packedLight);
        // Runs after drawing but before the pop. Projection therefore uses this exact pose
        // together with whatever model-view and projection matrices RenderSystem holds at this
        // moment.
        captureFirstPersonScanOverlay(minecraft, poseStack);
        poseStack.popPose();
    }

    /**
     * Draws mesh and screen through an immediate source over the shared buffer. endBatch sits in
     * finally, so the batched geometry is flushed even if a layer throws, and nothing stays queued
     * for the next frame.
     */
    private static void renderFirstPersonLayers(float ticks, PoseStack poseStack, int packedLight) {
        if (firstPersonBuffer == null) {
            // 1 << 18 is 262,144 bytes of initial storage.
            firstPersonBuffer = new ByteBufferBuilder(1 << 18);
        }
        MultiBufferSource.BufferSource immediate = MultiBufferSource.immediate(firstPersonBuffer);
        try {
            renderScannerModel(poseStack, immediate, packedLight);
            renderFirstPersonScanScreen(ticks, poseStack, immediate);
        } finally {
            immediate.endBatch();
        }
    }

    /**
     * Starts from the item's block-space centre (0.5, 0.5, 0.5) and applies one scale-and-rotation
     * set per context, returning after the first match. GUI and FIXED share rotations and differ
     * only in scale (0.36 against 0.34); hand contexts mirror the translation and the Y and Z
     * rotations by side.
     */
    private static void applyContextTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        poseStack.translate(0.5F, 0.5F, 0.5F);

        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.scale(0.36F, 0.36F, 0.36F);
            poseStack.mulPose(Axis.XP.rotationDegrees(60.0F));
            poseStack.mulPose(Axis.ZN.rotationDegrees(30.0F));
            poseStack.mulPose(Axis.YN.rotationDegrees(248.0F));
            return;
        }

        if (displayContext == ItemDisplayContext.GROUND) {
            poseStack.scale(0.24F, 0.24F, 0.24F);
            poseStack.mulPose(Axis.XP.rotationDegrees(75.0F));
            poseStack.mulPose(Axis.ZN.rotationDegrees(20.0F));
            return;
        }

        if (displayContext == ItemDisplayContext.FIXED) {
            poseStack.scale(0.34F, 0.34F, 0.34F);
            poseStack.mulPose(Axis.XP.rotationDegrees(60.0F));
            poseStack.mulPose(Axis.ZN.rotationDegrees(30.0F));
            poseStack.mulPose(Axis.YN.rotationDegrees(248.0F));
            return;
        }

        if (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            poseStack.translate(displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND ? 0.18F : -0.18F, -0.04F, 0.02F);
            poseStack.scale(0.42F, 0.42F, 0.42F);
            poseStack.mulPose(Axis.XP.rotationDegrees(70.0F));
            poseStack.mulPose((displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND ? Axis.YN : Axis.YP).rotationDegrees(72.0F));
            poseStack.mulPose((displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND ? Axis.ZN : Axis.ZP).rotationDegrees(22.0F));
            return;
        }

        if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            boolean rightHand = displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            poseStack.translate(rightHand ? 0.16F : -0.16F, 0.16F, -0.22F);
            poseStack.scale(0.40F, 0.40F, 0.40F);
            poseStack.mulPose(Axis.XP.rotationDegrees(86.0F));
            poseStack.mulPose((rightHand ? Axis.YN : Axis.YP).rotationDegrees(76.0F));
            poseStack.mulPose((rightHand ? Axis.ZN : Axis.ZP).rotationDegrees(10.0F));
            return;
        }

        // Contexts not matched above, such as HEAD or NONE, get this generic pose.
        poseStack.translate(displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND ? 0.08F : -0.08F, 0.02F, 0.02F);
        poseStack.scale(0.34F, 0.34F, 0.34F);
        poseStack.mulPose(Axis.XP.rotationDegrees(82.0F));
        poseStack.mulPose((displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND ? Axis.YN : Axis.YP).rotationDegrees(50.0F));
        poseStack.mulPose((displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND ? Axis.ZN : Axis.ZP).rotationDegrees(24.0F));
    }

    /**
     * Emits every cached quad in order with white colour, no overlay, the caller's light, and
     * normals transformed by the pose; with an empty cache nothing is drawn. The cutout no-cull
     * type shows both sides of each face.
     */
    private static void renderScannerModel(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(SCANNER_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (ObjQuad quad : scannerQuads()) {
            for (ObjVertex vertex : quad.vertices()) {
                Vec3 position = vertex.position();
                Vec2 uv = vertex.uv();
                Vec3 normal = vertex.normal();
                consumer.addVertex(pose, position.x(), position.y() - MODEL_Y_OFFSET, position.z())
                        .setColor(255, 255, 255, 255)
                        .setUv(uv.u(), uv.v())
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(packedLight)
                        .setNormal(pose, normal.x(), normal.y(), normal.z());
            }
        }
    }

    /**
     * Two-sided screen for non-first-person contexts: a 2.5-unit square at y 0.015 facing up, plus
     * a copy 0.002 lower with reversed winding and a downward normal. The copy lets the underside
     * show as its own face without z-fighting the top. Alpha is 0.72 plus 0.08 times a sine, so it
     * swings between 0.64 and 0.80; at the peak alphaInt is (int)(0.80 × 255) = 204.
     */
    private static void renderScanScreen(float ticks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float halfSize = 1.25F;
        float y = 0.015000001F;
        float alpha = Mth.clamp(0.72F + Mth.sin(ticks * 0.18F) * 0.08F, 0.60F, 0.86F);
        int alphaInt = (int) (alpha * 255.0F);
        // Packed light with block and sky light both at 15 (0xF0 in each 16-bit half), so the
        // screen glows whatever world light was passed in.
        int screenLight = 0x00F000F0;

        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(SCAN_SCREEN_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // Texture mapping: u follows z from 0 to 1, while v runs from 1 at x = -1.25 down to 0 at
        // x = +1.25.
        addScreenVertex(consumer, pose, -halfSize, y, -halfSize, 0.0F, 1.0F, alphaInt, screenLight, 0.0F, 1.0F, 0.0F);
        addScreenVertex(consumer, pose, -halfSize, y, halfSize, 1.0F, 1.0F, alphaInt, screenLight, 0.0F, 1.0F, 0.0F);
        addScreenVertex(consumer, pose, halfSize, y, halfSize, 1.0F, 0.0F, alphaInt, screenLight, 0.0F, 1.0F, 0.0F);
        addScreenVertex(consumer, pose, halfSize, y, -halfSize, 0.0F, 0.0F, alphaInt, screenLight, 0.0F, 1.0F, 0.0F);

        float backY = y - 0.002F;
        addScreenVertex(consumer, pose, halfSize, backY, -halfSize, 0.0F, 0.0F, alphaInt, screenLight, 0.0F, -1.0F, 0.0F);
        addScreenVertex(consumer, pose, halfSize, backY, halfSize, 1.0F, 0.0F, alphaInt, screenLight, 0.0F, -1.0F, 0.0F);
        addScreenVertex(consumer, pose, -halfSize, backY, halfSize, 1.0F, 1.0F, alphaInt, screenLight, 0.0F, -1.0F, 0.0F);
        addScreenVertex(consumer, pose, -halfSize, backY, -halfSize, 0.0F, 1.0F, alphaInt, screenLight, 0.0F, -1.0F, 0.0F);
    }

    private static void renderFirstPersonScanScreen(float ticks, PoseStack poseStack, MultiBufferSource buffer) {
        float halfSize = 1.25F;
        float y = 0.009999998F;
        int screenLight = 0x00F000F0;
        VertexConsumer consumer = buffer.getBuffer(FIRST_PERSON_SCAN_SCREEN);
        PoseStack.Pose pose = poseStack.last();
        // The pulse is carried in the grey level rather than alpha: 235 plus 20 times a sine gives
        // 215 to 255, so sin = -1 yields 215, while vertex alpha stays at 255.
        int brightness = Mth.clamp((int) (235.0F + Mth.sin(ticks * 0.18F) * 20.0F), 205, 255);
        addScreenVertex(consumer, pose, -halfSize, y, -halfSize, 0.0F, 1.0F, 255, screenLight, 0.0F, 1.0F, 0.0F, brightness);
        addScreenVertex(consumer, pose, -halfSize, y, halfSize, 1.0F, 1.0F, 255, screenLight, 0.0F, 1.0F, 0.0F, brightness);
        addScreenVertex(consumer, pose, halfSize, y, halfSize, 1.0F, 0.0F, 255, screenLight, 0.0F, 1.0F, 0.0F, brightness);
        addScreenVertex(consumer, pose, halfSize, y, -halfSize, 0.0F, 0.0F, 255, screenLight, 0.0F, 1.0F, 0.0F, brightness);
    }

    /**
     * Overload with all colour channels at 255, so only alpha varies.
     */
    private static void addScreenVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int alpha, int packedLight, float nx, float ny, float nz) {
        addScreenVertex(consumer, pose, x, y, z, u, v, alpha, packedLight, nx, ny, nz, 255);
    }

    /**
     * Colour is the same grey level on all three channels plus the given alpha; the normal is
     * transformed by the pose's normal matrix.
     */
    private static void addScreenVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int alpha, int packedLight, float nx, float ny, float nz, int brightness) {
        consumer.addVertex(pose, x, y, z)
                .setColor(brightness, brightness, brightness, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Finds the target the player is scanning and records where its name and aspects should appear
     * on screen. With no player or no target, the animation key and start time are reset and the
     * empty snapshot is published.
     */
    private static void captureFirstPersonScanOverlay(Minecraft minecraft, PoseStack poseStack) {
        if (minecraft.player == null) {
            activeScanOverlayKey = null;
            activeScanOverlayStartedMillis = 0L;
            clearLensOverlaySnapshot();
            return;
        }
        ThaumometerScanManager.ScanTarget target = ThaumometerScanManager.findTarget(minecraft.player).orElse(null);
        if (target == null) {
            activeScanOverlayKey = null;
            activeScanOverlayStartedMillis = 0L;
            clearLensOverlaySnapshot();
            return;
        }

        // Must run before the snapshot is built, because it records the new key and start time
        // when the target changes.
        float revealScale = scanOverlayScale(target.key());
        boolean scanned = ThaumometerScanManager.hasBeenScanned(minecraft.player, target);
        // Aspects and node details are revealed only after the player has scanned this target;
        // before that only the name is captured.
        boolean showAspectData = !target.displayAspects().isEmpty() && scanned;
        boolean showNodeData = target.type() == ThaumometerScanManager.ScanType.NODE && scanned;
        poseStack.pushPose();
        // Scaling after the 0.02 lift shrinks every lens point toward that lifted origin, so
        // projected positions spread outward as revealScale grows from 0.18 to 1.
        poseStack.translate(0.0F, 0.02F, 0.0F);
        poseStack.scale(revealScale, revealScale, revealScale);
        captureLensOverlaySnapshot(minecraft, target, showAspectData, showNodeData, poseStack);
        poseStack.popPose();
    }

    /**
     * Never returns null: the field only ever holds EMPTY_LENS_OVERLAY or a freshly built
     * snapshot.
     */
    public static LensOverlaySnapshot currentLensOverlaySnapshot() {
        return lensOverlaySnapshot;
    }

    private static void clearLensOverlaySnapshot() {
        lensOverlaySnapshot = EMPTY_LENS_OVERLAY;
    }

    /**
     * Projects the name anchor from lens point (0, LENS_TEXT_Y, LENS_TARGET_NAME_Z). If projection
     * fails, it falls back to the horizontal centre at 39% of the GUI height, so a GUI-scaled
     * height of 600 gives y = 234.
     */
    private static void captureLensOverlaySnapshot(Minecraft minecraft, ThaumometerScanManager.ScanTarget target, boolean showAspectData, boolean showNodeData, PoseStack poseStack) {
        ScreenPoint namePoint = projectLensPoint(minecraft, poseStack, 0.0F, LENS_TEXT_Y, LENS_TARGET_NAME_Z);
        if (namePoint == null) {
            Window window = minecraft.getWindow();
            namePoint = new ScreenPoint(window.getGuiScaledWidth() / 2.0F, window.getGuiScaledHeight() * 0.39F);
        }

        List<LensAmount> amounts = new ArrayList<>();
        List<LensIcon> icons = new ArrayList<>();
        if (showAspectData) {
            captureLensAmountPositions(minecraft, target.displayAspects(), poseStack, amounts, icons);
        }

        String targetName = target.displayName().getString();
        // For a scanned node the label is appended, giving "Name - Type" or "Name - Type,
        // Modifier".
        if (showNodeData && target.nodeType() != null) {
            targetName += " - " + nodeLabel(target.nodeType(), target.nodeModifier());
        }
        // List.copyOf hands the snapshot unmodifiable lists, so the working lists built here are
        // not shared with readers.
        lensOverlaySnapshot = new LensOverlaySnapshot(
                System.currentTimeMillis(),
                targetName,
                namePoint.x(),
                namePoint.y(),
                List.copyOf(amounts),
                List.copyOf(icons)
        );
    }

    /**
     * Lays aspects out in sortedByTag order, in rows of at most five centred on x = 0 and spaced
     * 0.36 apart, with the short row first and placed farthest along +z. For 7 aspects: rows = (7
     * + 4) / 5 = 2 and firstRowCount = 7 % 5 = 2. Row 0 then sits at z = -0.18 + 1 × 0.38 = 0.20
     * with x at -0.18 and 0.18, and row 1 holds five at z = -0.18 with x from -0.72 to 0.72.
     */
    private static void captureLensAmountPositions(Minecraft minecraft, AspectList aspects, PoseStack poseStack, List<LensAmount> amounts, List<LensIcon> icons) {
        List<Aspect> ordered = aspects.sortedByTag();
        if (ordered.isEmpty()) {
            return;
        }
        int perRow = 5;
        int rows = (ordered.size() + perRow - 1) / perRow;
        int firstRowCount = ordered.size() % perRow;
        // A remainder of zero means the count divides evenly, so the first row is full; 5 aspects
        // give one row of five.
        if (firstRowCount == 0) {
            firstRowCount = Math.min(perRow, ordered.size());
        }

        int index = 0;
        float iconSize = 0.28F;
        float spacingX = 0.36F;
        float spacingZ = 0.38F;
        float baseZ = -0.18F;
        for (int row = 0; row < rows && index < ordered.size(); row++) {
            int rowCount = row == 0 ? firstRowCount : Math.min(perRow, ordered.size() - index);
            float startX = -((rowCount - 1) * spacingX) / 2.0F;
            float z = baseZ + (rows - row - 1) * spacingZ;
            for (int col = 0; col < rowCount && index < ordered.size(); col++) {
                Aspect aspect = ordered.get(index++);
                float x = startX + col * spacingX;
                int amount = aspects.amount(aspect);
                // A zero or negative amount still uses up its slot, leaving a gap rather than
                // shifting later icons.
                if (amount > 0) {
                    ScreenRect rect = projectLensRect(minecraft, poseStack, x, 0.08F, z, iconSize);
                    // An amount and its icon are added together or not at all, so both lists stay
                    // index-aligned; the amount text is anchored at the icon's bottom-right
                    // corner.
                    if (rect != null) {
                        amounts.add(new LensAmount(Integer.toString(amount), rect.maxX(), rect.maxY()));
                        icons.add(new LensIcon(aspect.image(), aspect.color(), rect.minX(), rect.minY(), rect.maxX(), rect.maxY()));
                    }
                }
            }
        }
    }

    /**
     * Projects the four corners of a size-by-size square lying in the lens plane at height y and
     * returns their screen-space bounding box. It returns null if any corner cannot be projected.
     * A tilted square yields an axis-aligned box that can be larger than its drawn outline.
     */
    private static ScreenRect projectLensRect(Minecraft minecraft, PoseStack poseStack, float x, float y, float z, float size) {
        float half = size / 2.0F;
        ScreenPoint a = projectLensPoint(minecraft, poseStack, x - half, y, z - half);
        ScreenPoint b = projectLensPoint(minecraft, poseStack, x + half, y, z - half);
        ScreenPoint c = projectLensPoint(minecraft, poseStack, x + half, y, z + half);
        ScreenPoint d = projectLensPoint(minecraft, poseStack, x - half, y, z + half);
        if (a == null || b == null || c == null || d == null) {
            return null;
        }
        float minX = Math.min(Math.min(a.x(), b.x()), Math.min(c.x(), d.x()));
        float maxX = Math.max(Math.max(a.x(), b.x()), Math.max(c.x(), d.x()));
        float minY = Math.min(Math.min(a.y(), b.y()), Math.min(c.y(), d.y()));
        float maxY = Math.max(Math.max(a.y(), b.y()), Math.max(c.y(), d.y()));
        return new ScreenRect(minX, minY, maxX, maxY);
    }

    /**
     * Maps a lens-space point to GUI-scaled screen coordinates. Each JOML mul applies the matrix
     * to the vector, so the pose applies first, then model-view, then projection. The result is
     * divided by w into normalised device coordinates, and y is flipped because screen y grows
     * downward: ndc (0, 0) lands at the window centre and ndc (1, 1) at the top-right corner.
     */
    private static ScreenPoint projectLensPoint(Minecraft minecraft, PoseStack poseStack, float x, float y, float z) {
        Vector4f clip = new Vector4f(x, y, z, 1.0F);
        clip.mul(poseStack.last().pose());
        clip.mul(RenderSystem.getModelViewMatrix());
        clip.mul(RenderSystem.getProjectionMatrix());
        float w = clip.w();
        // A w near zero or a non-finite result gives null, so callers can fall back or skip the
        // point.
        if (Math.abs(w) < 0.00001F) {
            return null;
        }
        float ndcX = clip.x() / w;
        float ndcY = clip.y() / w;
        if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY)) {
            return null;
        }
        Window window = minecraft.getWindow();
        float screenX = (ndcX * 0.5F + 0.5F) * window.getGuiScaledWidth();
        float screenY = (0.5F - ndcY * 0.5F) * window.getGuiScaledHeight();
        return new ScreenPoint(screenX, screenY);
    }

    /**
     * Returns the pop-in scale for a non-null target key, restarting the clock when the key
     * differs from the active one. Progress over SCAN_OVERLAY_POP_MS is eased with 1 - (1 - p)²,
     * fast at first and slowing at the end, then mapped onto 0.18..1.0. At 90 ms, p = 0.5 eases to
     * 0.75 and the scale is 0.18 + 0.75 × 0.82 = 0.795.
     */
    private static float scanOverlayScale(String key) {
        long now = System.currentTimeMillis();
        if (!key.equals(activeScanOverlayKey)) {
            activeScanOverlayKey = key;
            activeScanOverlayStartedMillis = now;
        }
        float progress = Mth.clamp((now - activeScanOverlayStartedMillis) / (float) SCAN_OVERLAY_POP_MS, 0.0F, 1.0F);
        progress = 1.0F - (1.0F - progress) * (1.0F - progress);
        return 0.18F + progress * 0.82F;
    }

    private static void renderLensText(Font font, String text, float x, float y, float z, float scale, int color, PoseStack poseStack, MultiBufferSource buffer) {
        if (text == null || text.isEmpty()) {
            return;
        }
        renderLensTextPass(font, text, x, y, z, scale, color, poseStack, buffer, false);
        renderLensTextPass(font, text, x, y, z, scale, color, poseStack, buffer, true);
    }

    private static void renderLensTextPass(Font font, String text, float x, float y, float z, float scale, int color, PoseStack poseStack, MultiBufferSource buffer, boolean backFace) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        if (backFace) {
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.scale(scale, -scale, scale);
        } else {
            poseStack.mulPose(Axis.XN.rotationDegrees(90.0F));
            poseStack.scale(scale, scale, scale);
        }
        int width = font.width(text);
        font.drawInBatch(text, -width / 2.0F, 0.0F, color, false, poseStack.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0, 0x00F000F0);
        poseStack.popPose();
    }

    private static float fittedTextScale(Font font, String text) {
        int width = font.width(text);
        if (width <= 90) {
            return LENS_TEXT_SCALE;
        }
        return Mth.clamp(LENS_TEXT_SCALE - (width - 90) * 0.00008F, 0.012F, LENS_TEXT_SCALE);
    }

    /**
     * Builds the localised label from keys "nodetype.<NAME>.name" and "nodemod.<NAME>.name". A
     * null type is read as NORMAL, and a null modifier leaves just the type name.
     */
    private static String nodeLabel(NodeType type, NodeModifier modifier) {
        String typeName = Component.translatable("nodetype." + (type == null ? NodeType.NORMAL : type).name() + ".name").getString();
        if (modifier == null) {
            return typeName;
        }
        String modifierName = Component.translatable("nodemod." + modifier.name() + ".name").getString();
        return typeName + ", " + modifierName;
    }

    /**
     * Parses the model on the first call and caches whatever comes back, including the empty list
     * from a failed load, so the file is read at most once.
     */
    private static List<ObjQuad> scannerQuads() {
        if (scannerQuads == null) {
            scannerQuads = loadScannerQuads();
        }
        return scannerQuads;
    }

    /**
     * Minimal OBJ reader that handles v, vt, vn and f lines and ignores blanks, # comments and any
     * other keyword. Faces resolve indices against the lists built so far, so they must follow the
     * vertices they use. Any I/O error or malformed number or index lands in the catch, and the
     * whole model becomes an empty list rather than a partial mesh.
     */
    private static List<ObjQuad> loadScannerQuads() {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(SCANNER_MODEL);
        if (resource.isEmpty()) {
            Thaumcraft.LOGGER.warn("Missing Thaumometer model {}", SCANNER_MODEL);
            return List.of();
        }

        List<Vec3> positions = new ArrayList<>();
        List<Vec2> uvs = new ArrayList<>();
        List<Vec3> normals = new ArrayList<>();
        List<ObjQuad> quads = new ArrayList<>();
        // OBJ indices are 1-based; slot 0 also serves as the default for missing uv/normal indices
        positions.add(Vec3.ZERO);
        uvs.add(Vec2.ZERO);
        // A face corner without a normal index therefore gets a straight-up normal.
        normals.add(Vec3.UP);

        try (BufferedReader reader = resource.get().openAsReader()) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                switch (parts[0]) {
                    case "v" -> positions.add(new Vec3(parse(parts, 1), parse(parts, 2), parse(parts, 3)));
                    // OBJ texture v counts up from the bottom while Minecraft UVs start at the
                    // top, so v is flipped: vt 0.25 0.75 is stored as (0.25, 0.25).
                    case "vt" -> uvs.add(new Vec2(parse(parts, 1), 1.0F - parse(parts, 2)));
                    case "vn" -> normals.add(new Vec3(parse(parts, 1), parse(parts, 2), parse(parts, 3)));
                    case "f" -> addFace(parts, positions, uvs, normals, quads);
                    default -> {
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            Thaumcraft.LOGGER.warn("Failed to load Thaumometer model {}", SCANNER_MODEL, exception);
            return List.of();
        }

        return List.copyOf(quads);
    }

    /**
     * Takes the first four corner references of a face line; lines with fewer than four, such as
     * triangles, are skipped, and extra corners are ignored. A reference is "p", "p/t", "p//n" or
     * "p/t/n": for "5//3" the split gives ["5", "", "3"], so uv slot 0 and normal 3 are used.
     */
    private static void addFace(String[] parts, List<Vec3> positions, List<Vec2> uvs, List<Vec3> normals, List<ObjQuad> quads) {
        if (parts.length < 5) {
            return;
        }

        ObjVertex[] vertices = new ObjVertex[4];
        for (int i = 0; i < 4; i++) {
            String[] indices = parts[i + 1].split("/");
            // Negative (relative) indices or ones past the end of a list make get throw, which
            // aborts the whole load.
            int positionIndex = Integer.parseInt(indices[0]);
            int uvIndex = indices.length > 1 && !indices[1].isEmpty() ? Integer.parseInt(indices[1]) : 0;
            int normalIndex = indices.length > 2 && !indices[2].isEmpty() ? Integer.parseInt(indices[2]) : 0;
            Vec3 position = positions.get(positionIndex);
            Vec2 uv = uvs.get(uvIndex);
            Vec3 normal = normals.get(normalIndex);
            vertices[i] = new ObjVertex(position, uv, normal);
        }
        quads.add(new ObjQuad(vertices));
    }

    /**
     * Throws on a missing field or a non-number, and the loader's catch turns either case into an
     * empty model.
     */
    private static float parse(String[] parts, int index) {
        return Float.parseFloat(parts[index]);
    }

    private record Vec2(float u, float v) {
        private static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    }

    private record Vec3(float x, float y, float z) {
        private static final Vec3 ZERO = new Vec3(0.0F, 0.0F, 0.0F);
        private static final Vec3 UP = new Vec3(0.0F, 1.0F, 0.0F);
    }

    private record ObjVertex(Vec3 position, Vec2 uv, Vec3 normal) {
    }

    /**
     * Holds four vertices in the face's order, since addFace only builds full quads.
     */
    private record ObjQuad(ObjVertex[] vertices) {
    }

    /**
     * Text of one aspect amount, anchored at the bottom-right of its icon's screen box in
     * GUI-scaled pixels.
     */
    public record LensAmount(String text, float maxX, float maxY) {
    }

    /**
     * Immutable lens overlay state: capture time, target name, name anchor, and amount and icon
     * lists sharing index order; all coordinates are GUI-scaled pixels.
     */
    public record LensOverlaySnapshot(long createdAtMillis, String targetName, float nameX, float nameY, List<LensAmount> amounts, List<LensIcon> icons) {
    }

    /**
     * Aspect icon texture and colour with its projected screen box in GUI-scaled pixels.
     */
    public record LensIcon(ResourceLocation texture, int color, float minX, float minY, float maxX, float maxY) {
    }

    private record ScreenPoint(float x, float y) {
    }

    private record ScreenRect(float minX, float minY, float maxX, float maxY) {
    }
}
