/*
 * Draws the thaumometer's first-person and HUD visuals. The held thaumometer replaces the normal
 * hand render. Before the GUI draws, its lens icons are projected from the latest snapshot
 * published by ThaumometerItemRenderer. After the GUI draws, letter glyphs float up while the
 * player is scanning, and the target name and aspect amounts are drawn at positions eased toward
 * the snapshot's. Snapshots older than SNAPSHOT_TTL_MS are ignored. Smoothing and glyph state
 * persist in static fields between frames and are reset when the snapshot goes stale or scanning
 * stops.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Matrix4f;

import thaumcraft.client.renderers.item.ThaumometerItemRenderer;
import thaumcraft.common.registry.TCItems;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ThaumometerScanOverlay {
    /**
     * A snapshot older than 120 ms counts as stale, so the overlay vanishes almost as soon as the
     * renderer stops publishing.
     */
    private static final long SNAPSHOT_TTL_MS = 120L;
    /**
     * Position changes of 0.55 pixels or less are ignored, which keeps labels from jittering by
     * sub-pixel amounts.
     */
    private static final float POSITION_DEADZONE = 0.55F;
    /**
     * Fraction of the remaining distance a label moves each frame.
     */
    private static final float POSITION_LERP = 0.45F;
    /**
     * Name and positions as last drawn; updateSmoothing compares the next snapshot against these
     * to decide whether to snap or ease.
     */
    private static String smoothedTargetName = "";
    private static float smoothedNameX;
    private static float smoothedNameY;
    /**
     * Creation time of the last snapshot used; 0 means none since the last reset, which forces the
     * next snapshot to snap into place.
     */
    private static long lastSnapshotMillis;
    private static final List<SmoothedAmount> smoothedAmounts = new ArrayList<>();
    private static final ResourceLocation GALACTIC_FONT = ResourceLocation.fromNamespaceAndPath("minecraft", "alt");
    private static final List<ScanGlyph> scanGlyphs = new ArrayList<>();
    /**
     * Earliest time the next glyph may spawn; 0 lets one spawn on the first scanning frame.
     */
    private static long nextGlyphMillis;

    private ThaumometerScanOverlay() {
    }

    /** A held thaumometer is drawn in first person the way a held map is, and its lens captures the scan overlay. */
    @SubscribeEvent
    public static void onRenderHand(final RenderHandEvent event) {
        if (event.getItemStack().is(TCItems.THAUMOMETER.get())) {
            // Vanilla hand rendering is cancelled so that only the map-style thaumometer is drawn
            // for this hand.
            event.setCanceled(true);
            ThaumometerItemRenderer.renderFirstPersonMapStyle(event.getItemStack(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        }
    }

    @SubscribeEvent
    public static void onRenderLensIcons(final RenderGuiEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (!canRender(minecraft, player)) {
            return;
        }

        long now = System.currentTimeMillis();
        GuiGraphics guiGraphics = event.getGuiGraphics();

        ThaumometerItemRenderer.LensOverlaySnapshot overlay = ThaumometerItemRenderer.currentLensOverlaySnapshot();
        if (!isFresh(overlay.createdAtMillis(), now)) {
            return;
        }
        for (ThaumometerItemRenderer.LensIcon icon : overlay.icons()) {
            drawProjectedTexture(
                    guiGraphics,
                    icon.texture(),
                    icon.minX(),
                    icon.minY(),
                    icon.maxX(),
                    icon.maxY(),
                    icon.color(),
                    0.9019608F);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(final RenderGuiEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        if (!canRender(minecraft, player)) {
            return;
        }

        final long now = System.currentTimeMillis();
        final GuiGraphics guiGraphics = event.getGuiGraphics();
        // Glyphs are drawn before the freshness check, so they still appear while scanning even
        // with no fresh snapshot.
        drawScanningGlyphs(minecraft, player, guiGraphics, now);

        final ThaumometerItemRenderer.LensOverlaySnapshot snapshot = ThaumometerItemRenderer.currentLensOverlaySnapshot();
        // Same test as isFresh, but a stale snapshot also clears the smoothing, so the next fresh
        // one snaps instead of sliding in from old positions.
        if (snapshot.createdAtMillis() <= 0 || now - snapshot.createdAtMillis() > SNAPSHOT_TTL_MS) {
            resetSmoothing();
            return;
        }

        final Font font = minecraft.font;
        updateSmoothing(snapshot, font);
        // The name's y is its centre line, so half the font's line height is subtracted to centre
        // the text vertically on it.
        drawCenteredText(guiGraphics, font, smoothedTargetName, smoothedNameX, smoothedNameY - font.lineHeight / 2.0F, 0xFFFFFFFF);
        for (SmoothedAmount amount : smoothedAmounts) {
            drawText(guiGraphics, font, amount.text, amount.x, amount.y, 0xFFFFFFFF);
        }
    }

    private static boolean isHoldingThaumometer(final LocalPlayer player) {
        final ItemStack mainHand = player.getMainHandItem();
        final ItemStack offHand = player.getOffhandItem();
        return mainHand.is(TCItems.THAUMOMETER.get()) || offHand.is(TCItems.THAUMOMETER.get());
    }

    /**
     * Requires first-person view, no open screen, the HUD not hidden, and a thaumometer in either
     * hand.
     */
    private static boolean canRender(final Minecraft minecraft, final LocalPlayer player) {
        return player != null
                && minecraft.screen == null
                && !minecraft.options.hideGui
                && minecraft.options.getCameraType().isFirstPerson()
                && isHoldingThaumometer(player);
    }

    /**
     * A time of 0 or less means no snapshot has been produced. With now at 1000, a snapshot
     * created at 900 is fresh (100 ms), while one created at 870 is stale (130 ms).
     */
    private static boolean isFresh(final long createdAtMillis, final long now) {
        return createdAtMillis > 0 && now - createdAtMillis <= SNAPSHOT_TTL_MS;
    }

    private static void drawProjectedTexture(final GuiGraphics guiGraphics,
                                             final ResourceLocation texture,
                                             final float minX,
                                             final float minY,
                                             final float maxX,
                                             final float maxY,
                                             final int color,
                                             final float alpha) {
        // Empty or inverted rectangles and non-positive alpha draw nothing.
        if (maxX <= minX || maxY <= minY || alpha <= 0.0F) {
            return;
        }

        // Pending batched GUI draws are flushed first, so they render under the previous state
        // rather than the raw state set below.
        guiGraphics.flush();
        RenderSystem.enableBlend();
        // Additive blending (SRC_ALPHA, ONE) brightens what lies beneath, and depth is ignored so
        // the icons always show.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);

        // The colour is read as 0xRRGGBB and its top byte is ignored; 0xFF8000 gives red 1.0,
        // green about 0.502 and blue 0. Alpha comes from the parameter instead.
        final float red = ((color >> 16) & 0xFF) / 255.0F;
        final float green = ((color >> 8) & 0xFF) / 255.0F;
        final float blue = (color & 0xFF) / 255.0F;
        final float actualAlpha = Math.min(1.0F, alpha);
        final Matrix4f matrix = guiGraphics.pose().last().pose();
        final BufferBuilder builder = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        // The four corners run min/min, min/max, max/max, max/min, with UVs spanning the whole
        // texture.
        builder.addVertex(matrix, minX, minY, 0.0F).setUv(0.0F, 0.0F).setColor(red, green, blue, actualAlpha);
        builder.addVertex(matrix, minX, maxY, 0.0F).setUv(0.0F, 1.0F).setColor(red, green, blue, actualAlpha);
        builder.addVertex(matrix, maxX, maxY, 0.0F).setUv(1.0F, 1.0F).setColor(red, green, blue, actualAlpha);
        builder.addVertex(matrix, maxX, minY, 0.0F).setUv(1.0F, 0.0F).setColor(red, green, blue, actualAlpha);
        final MeshData mesh = builder.build();
        // The draw is skipped when build returns null.
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }

        // The depth, blend and shader colour are restored to their defaults, so later GUI drawing
        // is unaffected.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Snaps to the snapshot when none was seen before, its time went backwards, the target name
     * changed, or the amount count differs; otherwise each position is eased. Amount labels are
     * right- and bottom-aligned to the snapshot's box: with maxX 100 and a text 12 wide, x is 89;
     * with maxY 50 and a line height of 9, y is 42.
     */
    private static void updateSmoothing(final ThaumometerItemRenderer.LensOverlaySnapshot snapshot, final Font font) {
        final boolean reset = lastSnapshotMillis <= 0
                || snapshot.createdAtMillis() < lastSnapshotMillis
                || !snapshot.targetName().equals(smoothedTargetName)
                || snapshot.amounts().size() != smoothedAmounts.size();
        // Recorded before branching, so both the snap path and the ease path advance the
        // timestamp.
        lastSnapshotMillis = snapshot.createdAtMillis();

        if (reset) {
            smoothedTargetName = snapshot.targetName();
            smoothedNameX = snapshot.nameX();
            smoothedNameY = snapshot.nameY();
            smoothedAmounts.clear();
            for (ThaumometerItemRenderer.LensAmount amount : snapshot.amounts()) {
                smoothedAmounts.add(new SmoothedAmount(
                        amount.text(),
                        amount.maxX() - font.width(amount.text()) + 1.0F,
                        amount.maxY() - font.lineHeight + 1.0F));
            }
            return;
        }

        smoothedNameX = stabilize(smoothedNameX, snapshot.nameX());
        smoothedNameY = stabilize(smoothedNameY, snapshot.nameY());
        // Pairing by index relies on the two lists being the same size, which the reset check
        // above guarantees.
        for (int i = 0; i < snapshot.amounts().size(); i++) {
            ThaumometerItemRenderer.LensAmount target = snapshot.amounts().get(i);
            SmoothedAmount current = smoothedAmounts.get(i);
            float targetX = target.maxX() - font.width(target.text()) + 1.0F;
            float targetY = target.maxY() - font.lineHeight + 1.0F;
            // Text is swapped immediately; only the position is eased.
            current.text = target.text();
            current.x = stabilize(current.x, targetX);
            current.y = stabilize(current.y, targetY);
        }
    }

    /**
     * With current at 10, a target of 10.5 lies inside the dead zone and returns 10, while a
     * target of 12 gives a delta of 2 and returns 10.9. Repeated frames close the gap
     * geometrically until it falls within 0.55.
     */
    private static float stabilize(final float current, final float target) {
        float delta = target - current;
        if (Math.abs(delta) <= POSITION_DEADZONE) {
            return current;
        }
        return current + delta * POSITION_LERP;
    }

    /**
     * Zeroing lastSnapshotMillis makes the next updateSmoothing call snap rather than ease.
     */
    private static void resetSmoothing() {
        smoothedTargetName = "";
        smoothedNameX = 0.0F;
        smoothedNameY = 0.0F;
        lastSnapshotMillis = 0L;
        smoothedAmounts.clear();
    }

    /**
     * Glyphs live only while the player is actively using a thaumometer; stopping clears them and
     * the spawn timer.
     */
    private static void drawScanningGlyphs(final Minecraft minecraft,
                                           final LocalPlayer player,
                                           final GuiGraphics guiGraphics,
                                           final long now) {
        final boolean scanning = player.isUsingItem() && player.getUseItem().is(TCItems.THAUMOMETER.get());
        if (!scanning) {
            scanGlyphs.clear();
            nextGlyphMillis = 0L;
            return;
        }

        // At most one glyph spawns per frame, up to 12 alive at once. Each is a random letter a to
        // z, starting within 34 to 66 percent of the width and 31 to 61 percent of the height. It
        // drifts sideways by under 3.5 pixels either way and up by 7 to 15, and lasts 650 to 1149
        // ms.
        if (now >= nextGlyphMillis && scanGlyphs.size() < 12) {
            final RandomSource random = player.getRandom();
            final int width = guiGraphics.guiWidth();
            final int height = guiGraphics.guiHeight();
            scanGlyphs.add(new ScanGlyph(
                    String.valueOf((char) ('a' + random.nextInt(26))),
                    now,
                    width * (0.34F + random.nextFloat() * 0.32F),
                    height * (0.31F + random.nextFloat() * 0.30F),
                    (random.nextFloat() - 0.5F) * 7.0F,
                    -7.0F - random.nextFloat() * 8.0F,
                    650L + random.nextInt(500)));
            // The next spawn waits a further 120 to 269 ms.
            nextGlyphMillis = now + 120L + random.nextInt(150);
        }

        // Expired glyphs are removed before drawing, so progress stays below 1 for those drawn.
        scanGlyphs.removeIf(glyph -> now - glyph.startedAt >= glyph.durationMillis);
        for (ScanGlyph glyph : scanGlyphs) {
            float progress = Mth.clamp((float) (now - glyph.startedAt) / glyph.durationMillis, 0.0F, 1.0F);
            // A sine fade is 0 at the start and end and peaks at the midpoint: progress 0.5 gives
            // alpha 150, while progress 0.01 gives about 4 and is still drawn. Anything below 4 is
            // skipped.
            float fade = Mth.sin(progress * Mth.PI);
            int alpha = Mth.clamp((int) (fade * 150.0F), 0, 150);
            if (alpha < 4) {
                continue;
            }
            float x = glyph.startX + glyph.driftX * progress;
            float y = glyph.startY + glyph.driftY * progress;
            Component text = Component.literal(glyph.text).withStyle(style -> style.withFont(GALACTIC_FONT));
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x, y, 0.0F);
            guiGraphics.pose().scale(0.55F, 0.55F, 1.0F);
            // Alpha is packed into the top byte over the fixed RGB 0xC8B7FF.
            guiGraphics.drawString(minecraft.font, text, 0, 0, (alpha << 24) | 0x00C8B7FF, false);
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Centres horizontally by shifting left half the text width; null or empty text draws nothing.
     */
    private static void drawCenteredText(final GuiGraphics guiGraphics,
                                         final Font font,
                                         final String text,
                                         final float centerX,
                                         final float y,
                                         final int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        drawText(guiGraphics, font, text, centerX - font.width(text) / 2.0F, y, color);
    }

    private static void drawText(final GuiGraphics guiGraphics,
                                 final Font font,
                                 final String text,
                                 final float x,
                                 final float y,
                                 final int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Draws a 1-pixel offset shadow in translucent black (alpha 0xAA) first, then the coloured
        // text on top of it.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.drawString(font, text, 1, 1, 0xAA000000, false);
        guiGraphics.drawString(font, text, 0, 0, color, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Mutable, so eased positions can be updated in place from frame to frame.
     */
    private static final class SmoothedAmount {
        private String text;
        private float x;
        private float y;

        private SmoothedAmount(final String text, final float x, final float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Spawn parameters for one glyph; its position and alpha are derived each frame from the time
     * elapsed since startedAt.
     */
    private record ScanGlyph(String text, long startedAt, float startX, float startY, float driftX, float driftY,
                             long durationMillis) {
    }
}
