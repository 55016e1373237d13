package thaumcraft.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Quaternionf;

import thaumcraft.Thaumcraft;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.items.ResearchNotesItem;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.research.ThaumonomiconNavigationState;

public final class ThaumonomiconScreen extends Screen {
    private static final ResourceLocation DEFAULT_BACK =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchback.png");
    private static final int BASE_MAP_WIDTH = 256;
    private static final int BASE_MAP_HEIGHT = 230;
    private static final int BASE_BOOK_WIDTH = 512;
    private static final int BASE_BOOK_HEIGHT = 384;
    private static final float MIN_MAP_ZOOM = 0.6F;
    private static final float MAX_MAP_ZOOM = 2.0F;
    private static final float DEFAULT_MAP_ZOOM = 1.0F;

    private static final Set<String> COMPLETED_RESEARCH = new HashSet<>();
    private static final Set<String> DISCOVERED_ASPECTS = new HashSet<>();
    private static final Map<String, Integer> ASPECT_POOL = new HashMap<>();
    private static ThaumonomiconNavigationState syncedNavigation = ThaumonomiconNavigationState.empty();
    private static long researchSyncVersion;

    private ViewMode viewMode = ViewMode.MAP;
    private String selectedCategory = "BASICS";
    private ThaumonomiconData.Entry selectedEntry;
    private int textScroll;
    private int page;
    private double mapViewX;
    private double mapViewY;
    private final Deque<PageHistory> recipeHistory = new ArrayDeque<>();
    private Component researchNotePopup = Component.empty();
    private long researchNotePopupUntil;

    private void activateEntry(ThaumonomiconData.Entry entry) {
        // Opening a completed entry resets page, scroll and recipe back-history so the new entry
        // starts fresh.
        if (isComplete(entry)) {
            recipeHistory.clear();
            selectedEntry = entry;
            textScroll = 0;
            page = 0;
            viewMode = ViewMode.PAGE;
            return;
        }

        if (canUnlock(entry)) {
            // In direct-purchase mode the request is only sent when the aspect pool covers every
            // cost. Otherwise the click does nothing.
            if (isDirectPurchase(entry) && !canAfford(entry)) {
                return;
            }
            // The popup only announces note creation when the player holds paper and a usable
            // scribing tool and has no note for this key yet. The request is sent to the server
            // either way.
            if (!isDirectPurchase(entry) && hasResearchNoteMaterials(entry.key())) {
                researchNotePopup = Component.translatable(
                        "tc.research.popup",
                        Component.translatable(entry.titleKey())
                );
                researchNotePopupUntil = System.currentTimeMillis() + 3000L;
            }
            PacketDistributor.sendToServer(new TCNetwork.ResearchRequestPayload(entry.key()));
        }
    }

    private boolean hasResearchNoteMaterials(String researchKey) {
        if (minecraft == null || minecraft.player == null) {
            return false;
        }
        boolean hasPaper = false;
        boolean hasWritingTool = false;
        for (ItemStack stack : minecraft.player.getInventory().items) {
            // Finding an existing note for the same research stops the scan immediately, so no
            // second note is announced.
            ResearchNoteData existing = stack.is(TCItems.RESEARCH_NOTES.get()) ? ResearchNoteData.read(stack) : null;
            if (existing != null && existing.key().equals(researchKey)) {
                return false;
            }
            hasPaper |= stack.is(Items.PAPER);
            hasWritingTool |= ResearchNotesItem.isUsableScribingTool(stack);
        }
        return hasPaper && hasWritingTool;
    }

    /**
     * Difficulty -1 makes every entry a direct aspect purchase. Difficulty 0 does so only for
     * entries flagged "secondary". All other entries go through research notes.
     */
    private static boolean isDirectPurchase(ThaumonomiconData.Entry entry) {
        int difficulty = TCServerConfig.researchDifficulty();
        return entry != null && (difficulty == -1 || (difficulty == 0 && hasFlag(entry, "secondary")));
    }

    private boolean canAfford(ThaumonomiconData.Entry entry) {
        for (ThaumonomiconData.ResearchAspect cost : entry.safeAspects()) {
            if (ASPECT_POOL.getOrDefault(cost.tag(), 0) < cost.amount()) {
                return false;
            }
        }
        return true;
    }

    private List<Component> entryTooltip(ThaumonomiconData.Entry entry) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(entry.titleKey()));
        String flavorKey = "tc.research_text." + entry.key();
        if (I18n.exists(flavorKey)) {
            lines.add(Component.translatable(flavorKey).withStyle(style -> style.withColor(0x9090FF)));
        }
        if (isComplete(entry)) {
            lines.add(Component.translatable("screen.thaumcraft.thaumonomicon.status.complete").withStyle(ChatFormatting.DARK_GREEN));
        } else if (canUnlock(entry)) {
            if (isDirectPurchase(entry)) {
                boolean affordable = canAfford(entry);
                lines.add(Component.translatable(affordable ? "screen.thaumcraft.thaumonomicon.status.purchase"
                                : "screen.thaumcraft.thaumonomicon.status.missing_aspects")
                        .withStyle(affordable ? ChatFormatting.GOLD : ChatFormatting.RED));
                for (ThaumonomiconData.ResearchAspect cost : entry.safeAspects()) {
                    Aspect aspect = Aspect.get(cost.tag());
                    String name = aspect == null ? cost.tag() : aspect.displayName().getString();
                    int available = ASPECT_POOL.getOrDefault(cost.tag(), 0);
                    lines.add(Component.literal(name + ": " + available + "/" + cost.amount())
                            .withStyle(available >= cost.amount() ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
                }
            } else {
                lines.add(Component.translatable("screen.thaumcraft.thaumonomicon.status.create_note").withStyle(ChatFormatting.GOLD));
            }
        } else if ((hasFlag(entry, "hidden") || hasFlag(entry, "lost")) && !hasClue(entry.key())) {
            lines.add(Component.translatable("screen.thaumcraft.thaumonomicon.status.missing_clue").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            lines.add(Component.translatable("screen.thaumcraft.thaumonomicon.status.requisites").withStyle(ChatFormatting.DARK_GRAY));
            for (String scan : entry.safeScanRequirements()) {
                // This dereferences minecraft.player without a null check, unlike
                // hasResearchNoteMaterials.
                if (!ThaumometerScanManager.hasScanned(minecraft.player, scan)) {
                    lines.add(Component.translatable("screen.thaumcraft.thaumonomicon.status.scan_required", scanDisplayName(scan))
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
            }
        }
        if (entry.warp() > 0) {
            lines.add(Component.translatable("screen.thaumcraft.thaumonomicon.status.warp", entry.warp()).withStyle(ChatFormatting.DARK_PURPLE));
        }
        return lines;
    }

    private static Component scanDisplayName(String key) {
        return switch (key) {
            case "SKY:sun" -> Component.translatable("scan.thaumcraft.sky.sun");
            case "SKY:moon" -> Component.translatable("scan.thaumcraft.sky.moon");
            case "SKY:stars" -> Component.translatable("scan.thaumcraft.sky.stars");
            default -> Component.literal(key);
        };
    }

    private static boolean hasFlag(ThaumonomiconData.Entry entry, String flag) {
        return entry.flags() != null && entry.flags().contains(flag);
    }

    private static List<String> safeList(List<String> list) {
        return list == null ? List.of() : list;
    }

    private static boolean containsKey(List<String> keys, String key) {
        return keys != null && keys.contains(key);
    }

    private Optional<ThaumonomiconData.Category> currentCategory() {
        return ThaumonomiconData.categories().stream().filter(category -> category.key().equals(selectedCategory)).findFirst();
    }

    private void centerMapOnCategory() {
        MapBounds bounds = currentMapBounds();
        mapViewX = bounds.centerX();
        mapViewY = bounds.centerY();
        clampMapOffset();
    }

    private void clampMapOffset() {
        MapBounds bounds = currentMapBounds();
        mapViewX = Mth.clamp(mapViewX, bounds.minX(), bounds.maxX());
        mapViewY = Mth.clamp(mapViewY, bounds.minY(), bounds.maxY());
    }

    /**
     * Tests for overlap with the visible map area (16..240, 17..213) after zoom. The zoom pivots
     * on the map's top-left corner (16, 17), not on the element. Partially visible nodes count as
     * inside.
     */
    private boolean insideMap(int x, int y, int w, int h) {
        double scaledX = 16.0F + (x - 16) * mapZoom;
        double scaledY = 17.0F + (y - 17) * mapZoom;
        return scaledX + w * mapZoom >= 16.0 && scaledY + h * mapZoom >= 17.0 && scaledX <= 240.0 && scaledY <= 213.0;
    }

    /**
     * Unlike insideMap, this uses unzoomed coordinates and requires the whole rectangle to fit.
     */
    private boolean fullyInsideMap(int x, int y, int w, int h) {
        return x >= 16 && y >= 17 && x + w <= 240 && y + h <= 213;
    }

    private MapBounds currentMapBounds() {
        List<ThaumonomiconData.Entry> entries = visibleEntries();
        // With no visible entries, the bounds fall back to a fixed window centred on 0, sized like
        // the map's inner area (224 by 196).
        if (entries.isEmpty()) {
            return new MapBounds(-112.0, 112.0, -98.0, 98.0);
        }
        int minCol = entries.stream().mapToInt(ThaumonomiconData.Entry::col).min().orElse(0);
        int maxCol = entries.stream().mapToInt(ThaumonomiconData.Entry::col).max().orElse(0);
        int minRow = entries.stream().mapToInt(ThaumonomiconData.Entry::row).min().orElse(0);
        int maxRow = entries.stream().mapToInt(ThaumonomiconData.Entry::row).max().orElse(0);
        // The X and Y offsets are not symmetric, so min and max can cross when the category spans
        // only one or two columns or rows. They are re-sorted below. For example, a single column
        // at col 0 gives minX -85 and maxX -112.
        double originalMinX = minCol * 24 - 85.0;
        double originalMaxX = maxCol * 24 - 112.0;
        double originalMinY = minRow * 24 - 112.0;
        double originalMaxY = maxRow * 24 - 61.0;
        double minX = Math.min(originalMinX, originalMaxX);
        double maxX = Math.max(originalMinX, originalMaxX);
        double minY = Math.min(originalMinY, originalMaxY);
        double maxY = Math.max(originalMinY, originalMaxY);
        // A category whose entries all sit on one column collapses to a 2-unit window around its
        // midpoint. This keeps clamping and textureCoord away from an empty or inverted range. For
        // example, cols 2..2 give a center of 48 - 101 = -53, so the window is -54..-52.
        if (maxX - minX < 1.0) {
            double center = (minCol + maxCol) * 24 / 2.0 - 101.0;
            minX = center - 1.0;
            maxX = center + 1.0;
        }
        if (maxY - minY < 1.0) {
            double center = (minRow + maxRow) * 24 / 2.0 - 84.0;
            minY = center - 1.0;
            maxY = center + 1.0;
        }
        return new MapBounds(minX, maxX, minY, maxY);
    }

    private void drawLine(GuiGraphics guiGraphics, int x0, int y0, int x1, int y1, float red, float green, float blue, boolean wiggle) {
        double diffX = x0 - x1;
        double diffY = y0 - y1;
        float distance = (float)Math.sqrt(diffX * diffX + diffY * diffY);
        if (distance < 0.01F) {
            return;
        }
        // Wiggly lines split into one segment per 8 px, capped at 16 and never fewer than 1. For
        // example, a 50 px line gets ceil(6.25) = 7 segments. Straight lines are drawn as a single
        // segment.
        int steps = wiggle
                ? Math.min(16, Math.max(1, Mth.ceil(distance / 8.0F)))
                : 1;
        float ticks = minecraft != null && minecraft.player != null ? minecraft.player.tickCount : 0.0F;

        float previousX = x0;
        float previousY = y0;
        for (int index = 1; index <= steps; index++) {
            float phase = (float)index / steps;
            // The offset and colour fade to zero at the target end (phase 1), so the last segment
            // lands exactly on (x1, y1). Alpha rises from near 0 at the start to 0.6 at the end.
            float offsetX = wiggle ? Mth.sin((ticks + index) / 7.0F) * 5.0F * (1.0F - phase) : 0.0F;
            float offsetY = wiggle ? Mth.sin((ticks + index) / 5.0F) * 5.0F * (1.0F - phase) : 0.0F;
            float lineRed = red;
            float lineGreen = green;
            float lineBlue = blue;
            float alpha = 0.6F;
            if (wiggle) {
                lineRed *= 1.0F - phase;
                lineGreen *= 1.0F - phase;
                lineBlue *= 1.0F - phase;
                alpha *= phase;
            }

            float currentX = x0 + (x1 - x0) * phase + offsetX;
            float currentY = y0 + (y1 - y0) * phase + offsetY;
            drawLineSegment(guiGraphics, previousX, previousY, currentX, currentY, argb(lineRed, lineGreen, lineBlue, alpha));
            previousX = currentX;
            previousY = currentY;
        }
    }

    private void drawLineSegment(GuiGraphics guiGraphics, float x0, float y0, float x1, float y1, int color) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = Mth.sqrt(dx * dx + dy * dy);
        if (length < 0.01F) {
            return;
        }
        // Draws the segment as a filled bar rotated onto the segment's angle. The -0.25 shift and
        // the 0.5 vertical scale give a half-pixel-thick line. The bar runs 1 px past both ends so
        // consecutive segments join without gaps.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x0, y0 - 0.25F, 0.0F);
        guiGraphics.pose().mulPose(new Quaternionf().rotateZ((float)Math.atan2(dy, dx)));
        guiGraphics.pose().scale(1.0F, 0.5F, 1.0F);
        guiGraphics.fill(-1, 0, Math.max(2, (int)Math.ceil(length) + 2), 1, color);
        guiGraphics.pose().popPose();
    }

    /**
     * Each channel is clamped to 0..255 after truncation, so values outside 0..1 cannot bleed into
     * neighbouring bytes of the packed int.
     */
    private static int argb(float red, float green, float blue, float alpha) {
        int a = Mth.clamp((int)(alpha * 255.0F), 0, 255);
        int r = Mth.clamp((int)(red * 255.0F), 0, 255);
        int g = Mth.clamp((int)(green * 255.0F), 0, 255);
        int b = Mth.clamp((int)(blue * 255.0F), 0, 255);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private ResourceLocation textureLocation(String raw) {
        if (raw == null || raw.isBlank()) {
            return DEFAULT_BACK;
        }
        String namespace = "thaumcraft";
        String path = raw;
        // Splits only on the first ':'. Without a colon the path is taken as-is in the thaumcraft
        // namespace. A null or blank value uses the default background.
        int split = raw.indexOf(':');
        if (split >= 0) {
            namespace = raw.substring(0, split);
            path = raw.substring(split + 1);
        }
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private String markerFor(String title, String defaultMarker) {
        String value = title == null || title.isBlank() ? defaultMarker : title.strip();
        if (value.isEmpty()) {
            return "?";
        }
        // The marker is at most the first two code points, so surrogate pairs are never split. A
        // title that strips to empty falls back to the default marker. If that is empty too, the
        // marker is "?".
        int count = Math.min(2, value.codePointCount(0, value.length()));
        return value.substring(0, value.offsetByCodePoints(0, count));
    }

    private String normalizeMarkup(String text) {
        // Only the exact spellings <PAGE> and <page> become line breaks. A literal backslash-n
        // sequence in the text is also turned into a real newline.
        String cleaned = text.replace("<PAGE>", "\n").replace("<page>", "\n");
        return cleaned.replace("\\n", "\n");
    }

    /**
     * Strips any run of leading whitespace and <BR>, <br/> or <br /> tags, case-insensitively, so
     * a page does not open with blank lines. A null text becomes an empty string.
     */
    private static String trimLeadingPageBreaks(String text) {
        return text == null ? "" : text.replaceFirst("(?is)^(?:\\s|<BR\\s*/?>)+", "");
    }

    private float currentScale() {
        return viewMode == ViewMode.MAP ? mapScale() : bookScale();
    }

    private int currentWidth() {
        return viewMode == ViewMode.MAP ? BASE_MAP_WIDTH : BASE_BOOK_WIDTH;
    }

    private int currentHeight() {
        return viewMode == ViewMode.MAP ? BASE_MAP_HEIGHT : BASE_BOOK_HEIGHT;
    }

    /**
     * The user frame scale is capped by what fits the window, so a large setting never pushes the
     * frame off screen.
     */
    private float mapScale() {
        return Math.min(frameScaleSetting, mapFrameFitScale());
    }

    private float bookScale() {
        return Math.min(frameScaleSetting, bookFrameFitScale());
    }

    /**
     * The lower bound is normally 0.6, but it drops to the fit scale when the window is too small
     * to reach 0.6, so the lower bound never exceeds the upper.
     */
    private float frameScaleLowerBound() {
        return Math.min(0.6F, frameScaleUpperBound());
    }

    private float frameScaleUpperBound() {
        return viewMode == ViewMode.MAP ? mapFrameFitScale() : bookFrameFitScale();
    }

    private float mapFrameFitScale() {
        // The fit leaves 56 px of horizontal and 20 px of vertical margin around the 256x230 map,
        // clamped to 0.1..1.5. For example, a 400x300 window gives min(1.34, 1.22) = 1.22.
        float fit = Math.min((width - 56.0F) / BASE_MAP_WIDTH, (height - 20.0F) / BASE_MAP_HEIGHT);
        return Mth.clamp(fit, 0.1F, 1.5F);
    }

    private float bookFrameFitScale() {
        float fit = Math.min((width - 20.0F) / BASE_BOOK_WIDTH, (height - 20.0F) / BASE_BOOK_HEIGHT);
        return Mth.clamp(fit, 0.1F, 1.5F);
    }

    /**
     * Centres the scaled content and clamps at 0 so an oversized frame stays anchored to the
     * top-left instead of going negative.
     */
    private int left(float scale, int contentWidth) {
        return Math.max(0, (int)((width - contentWidth * scale) / 2.0F));
    }

    private int top(float scale, int contentHeight) {
        return Math.max(0, (int)((height - contentHeight * scale) / 2.0F));
    }

    // Reads the saved zoom, text and frame scales once per session.
    private static synchronized void loadUiPreferences() {
        // The flag is set before reading, so a missing or unreadable file is not retried during
        // the session and the defaults stay in place.
        if (uiPreferencesLoaded) {
            return;
        }
        uiPreferencesLoaded = true;
        Path path = uiPreferencesPath();
        if (Files.notExists(path)) {
            return;
        }
        try {
            UiPreferences preferences = UI_PREFERENCES_GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), UiPreferences.class);
            if (preferences != null) {
                // Saved values are clamped to the same ranges the UI allows, so a hand-edited file
                // cannot set an out-of-range zoom or scale.
                mapZoom = Mth.clamp(preferences.mapZoom, MIN_MAP_ZOOM, MAX_MAP_ZOOM);
                bookTextScale = Mth.clamp(preferences.textScale, 0.8F, 1.6F);
                // A zero or negative saved frame scale, including one absent from the JSON, falls
                // back to 1.0 before clamping.
                float savedFrameScale = preferences.frameScale > 0.0F ? preferences.frameScale : 1.0F;
                frameScaleSetting = Mth.clamp(savedFrameScale, 0.6F, 1.5F);
            }
        } catch (Exception exception) {
            Thaumcraft.LOGGER.warn("Unable to load Thaumonomicon UI preferences from {}", path, exception);
        }
    }

    /**
     * Called from screen code. It is synchronized with the loader so a save cannot interleave with
     * the one-time load of the same static fields.
     */
    private static synchronized void saveUiPreferences() {
        Path path = uiPreferencesPath();
        try {
            Files.createDirectories(path.getParent());
            UiPreferences preferences = new UiPreferences();
            preferences.mapZoom = mapZoom;
            preferences.textScale = bookTextScale;
            preferences.frameScale = frameScaleSetting;
            Files.writeString(path, UI_PREFERENCES_GSON.toJson(preferences) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            Thaumcraft.LOGGER.warn("Unable to save Thaumonomicon UI preferences to {}", path, exception);
        }
    }

    private static Path uiPreferencesPath() {
        return FMLPaths.CONFIGDIR.get().resolve("thaumcraft-thaumonomicon-ui.json");
    }

    private enum ViewMode {
        MAP,
        PAGE
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new ThaumonomiconScreen());
    }

    /**
     * Each call replaces all three client-side sets wholesale. Null arguments leave the matching
     * set empty. The version counter is bumped first, which lets observers detect that a resync
     * happened.
     */
    public static void syncResearch(Collection<String> keys, Map<String, Integer> aspectPool, Collection<String> discoveredAspects) {
        researchSyncVersion++;
        COMPLETED_RESEARCH.clear();
        if (keys != null) {
            COMPLETED_RESEARCH.addAll(keys);
        }
        ASPECT_POOL.clear();
        if (aspectPool != null) {
            ASPECT_POOL.putAll(aspectPool);
        }
        DISCOVERED_ASPECTS.clear();
        if (discoveredAspects != null) {
            DISCOVERED_ASPECTS.addAll(discoveredAspects);
        }
    }

    /**
     * Primal aspects always count as discovered. Others must appear in the last synced list.
     */
    public static boolean isAspectDiscovered(Aspect aspect) {
        return aspect != null && (aspect.isPrimal() || DISCOVERED_ASPECTS.contains(aspect.tag()));
    }

    public static void syncNavigation(ThaumonomiconNavigationState navigation) {
        // A null state is replaced by the empty state so screen code never sees null. It is
        // applied immediately only if this screen is currently open.
        syncedNavigation = navigation == null ? ThaumonomiconNavigationState.empty() : navigation;
        Minecraft client = Minecraft.getInstance();
        if (client.screen instanceof ThaumonomiconScreen screen) {
            screen.applySyncedNavigation();
        }
    }

    public static void syncResearch(Collection<String> keys, Map<String, Integer> aspectPool) {
        syncResearch(keys, aspectPool, List.of());
    }

    private static void enableGuiBlend() {
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private record NodePos(int x, int y) {
        /**
         * Node icons are 22 px square, so the centre is at an offset of 11.
         */
        int centerX() {
            return x + 11;
        }

        int centerY() {
            return y + 11;
        }
    }

    private record MapBounds(double minX, double maxX, double minY, double maxY) {
        double centerX() {
            return (minX + maxX) / 2.0;
        }

        double centerY() {
            return (minY + maxY) / 2.0;
        }

        int textureU(double viewX) {
            return textureCoord(viewX, minX, maxX, 288.0);
        }

        int textureV(double viewY) {
            return textureCoord(viewY, minY, maxY, 316.0);
        }

        /**
         * Maps a view offset linearly into 0..span of the background texture. The range is floored
         * at 1 so a collapsed bounds window cannot divide by zero. For example, value 0 with
         * bounds -100..100 and span 288 gives 144.
         */
        private static int textureCoord(double value, double min, double max, double span) {
            double range = Math.max(1.0, Math.abs(max - min));
            return Mth.clamp((int)((value - min) / range * span), 0, (int)span);
        }
    }
    private static final Gson UI_PREFERENCES_GSON = new GsonBuilder().setPrettyPrinting().create();
    private static float mapZoom = DEFAULT_MAP_ZOOM;
    private static float bookTextScale = 1.0F;
    private static float frameScaleSetting = 1.0F;
    private static boolean uiPreferencesLoaded;

    private static final class UiPreferences {
        private float mapZoom = 1.0F;
        private float textScale = 1.0F;
        private float frameScale = 1.0F;
    }
}
