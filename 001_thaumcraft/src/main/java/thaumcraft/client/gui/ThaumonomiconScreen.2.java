package thaumcraft.client.gui;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import thaumcraft.client.gui.search.ResearchSearchText;

public final class ThaumonomiconScreen extends Screen {
    private static final ResourceLocation RESEARCH = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_research.png");
    private static final ResourceLocation FRAME_SCALE_BUTTONS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/thaumonomicon_scale_buttons.png");
    private static final ResourceLocation SEARCH_WIDGETS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/thaumonomicon_search.png");
    private static final ResourceLocation DEFAULT_BACK = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchback.png");
    private static final ResourceLocation NODES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/nodes.png");

    private ThaumonomiconData.Entry hoveredEntry;
    private ThaumonomiconData.Category hoveredCategory;
    private double mapViewX;
    private double mapViewY;

    private Component researchNotePopup = Component.empty();
    private long researchNotePopupUntil;

    private EditBox searchField;
    private String searchQuery = "";
    private final Set<String> matchedResearch = new HashSet<>();
    private List<ThaumonomiconData.Entry> searchResults = new ArrayList<>();
    private ThaumonomiconData.Entry hoveredSearchResult;
    private String selectedSearchKey = "";
    private int searchResultScroll;
    private int visibleSearchRows;
    private String pendingJumpQuery = "";
    private long pendingJumpAt;

    private static float mapZoom = 1.0F;

    private record NodePos(int x, int y) {
        int centerX() {
            return this.x + 11;
        }

        int centerY() {
            return this.y + 11;
        }
    }

    private record MapBounds(double minX, double maxX, double minY, double maxY) {
        double centerX() {
            return (this.minX + this.maxX) / 2.0D;
        }

        double centerY() {
            return (this.minY + this.maxY) / 2.0D;
        }

        /**
         * Maps the view X into 0..288 texture pixels across the bounds; with minX -100, maxX 100
         * and viewX 0 this gives 144.
         */
        int textureU(double viewX) {
            return textureCoord(viewX, this.minX, this.maxX, 288.0D);
        }

        /**
         * Same mapping for Y over a 316-pixel span.
         */
        int textureV(double viewY) {
            return textureCoord(viewY, this.minY, this.maxY, 316.0D);
        }

        private static int textureCoord(double value, double min, double max, double span) {
            // Range is floored at 1 so a degenerate or inverted bounds pair never divides by zero;
            // the result is clamped to 0..span, so a view outside the bounds pins to the texture
            // edge.
            double range = Math.max(1.0D, Math.abs(max - min));
            return Mth.clamp((int)((value - min) / range * span), 0, (int)span);
        }
    }

    private void renderResearchNotePopup(GuiGraphics guiGraphics) {
        // The popup shows only until its expiry time and never for a null or blank message.
        if (this.researchNotePopupUntil <= System.currentTimeMillis() || this.researchNotePopup == null
                || this.researchNotePopup.getString().isBlank()) {
            return;
        }
        // Text wraps at 150 pixels inside a 156-wide backdrop centred on screen, with 3 pixels
        // above and below.
        List<FormattedCharSequence> lines = this.font.split(this.researchNotePopup, 150);
        int textHeight = Math.max(this.font.lineHeight, lines.size() * this.font.lineHeight);
        int centerX = this.width / 2;
        int top = this.height / 2 - textHeight / 2;
        guiGraphics.fill(centerX - 78, top - 3, centerX + 78, top + textHeight + 3, 0xC0000000);
        for (int index = 0; index < lines.size(); index++) {
            guiGraphics.drawString(this.font, lines.get(index), centerX - 75, top + index * this.font.lineHeight, 0xFF9090FF, false);
        }
    }

    private void renderThaumonomiconBackground(GuiGraphics guiGraphics) {
        guiGraphics.fill(0, 0, this.width, this.height, -1442840576);
    }

    private void renderResearchMap(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float scale = mapScale();
        int frameX = left(scale, 256);
        int frameY = top(scale, 230);
        // Mouse coordinates are turned into the unscaled 256x230 frame space so every hit test
        // below can use fixed frame offsets whatever the GUI scale.
        double contentMouseX = (double) (mouseX - frameX) / scale;
        double contentMouseY = (double) (mouseY - frameY) / scale;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(frameX, frameY, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        enableMapScissor(guiGraphics, frameX, frameY, scale);
        guiGraphics.pose().pushPose();
        applyMapZoomTransform(guiGraphics);

        enableGuiBlend();
        drawResearchBackground(guiGraphics);
        // Each layer is flushed before the next so lines draw over the background and nodes and
        // highlights draw over the lines, rather than being batched in one pass.
        guiGraphics.flush();
        drawResearchLines(guiGraphics);
        guiGraphics.flush();
        drawResearchNodes(guiGraphics);
        drawSearchHighlights(guiGraphics);
        guiGraphics.flush();

        // The zoom pose is popped and the scissor dropped before the tabs, frame and search UI, so
        // those stay unzoomed and unclipped; hoveredEntry is still tested in unzoomed content
        // space.
        guiGraphics.pose().popPose();
        guiGraphics.disableScissor();
        // Set here and may be cleared again by renderSearchUi when the search UI covers the mouse,
        // so this must run before that call.
        this.hoveredEntry = entryAt(contentMouseX, contentMouseY);
        drawCategoryTabs(guiGraphics, (int)Math.floor(contentMouseX), (int)Math.floor(contentMouseY));
        enableGuiBlend();
        guiGraphics.blit(RESEARCH, 0, 0, 0.0F, 0.0F, 256, 230, 256, 256);
        drawFrameScaleControls(guiGraphics, contentMouseX, contentMouseY);
        renderSearchUi(guiGraphics, contentMouseX, contentMouseY, partialTick);
        guiGraphics.pose().popPose();
    }

    private void drawFrameScaleControls(GuiGraphics guiGraphics, double contentMouseX, double contentMouseY) {
        float scale = currentScale();
        float lowerBound = frameScaleLowerBound();
        float upperBound = frameScaleUpperBound();
        // The 0.001 margin keeps a float rounding error at a bound from leaving a button shown as
        // active.
        drawScaleButton(guiGraphics, FRAME_SCALE_BUTTONS, 0, 213, "-", scale > lowerBound + 0.001F, insideScaleButton(contentMouseX, contentMouseY, 0, 213));
        drawScaleButton(guiGraphics, FRAME_SCALE_BUTTONS, 240, 213, "+", scale < upperBound - 0.001F, insideScaleButton(contentMouseX, contentMouseY, 240, 213));
    }

    private void initSearchField() {
        // The search text cache is cleared every time the field is set up, including when it
        // already exists and only its position is reset.
        ResearchSearchText.clearCache();
        if (this.searchField == null) {
            this.searchField = new EditBox(this.font, 149, 3, 86, 12, Component.empty());
            this.searchField.setMaxLength(64);
            this.searchField.setBordered(false);
            this.searchField.setTextColor(0xF0E4C0);
            this.searchField.setTextColorUneditable(0x998866);
            this.searchField.setHint(Component.translatable("screen.thaumcraft.thaumonomicon.search.hint"));
            // The responder is attached only when the field is first created, so a re-init never
            // adds a second listener.
            this.searchField.setResponder(this::onSearchTextChanged);
        } else {
            this.searchField.setX(149);
            this.searchField.setY(3);
        }
    }

    private void renderSearchUi(GuiGraphics guiGraphics, double contentMouseX, double contentMouseY, float partialTick) {
        if (this.searchField == null) {
            initSearchField();
        }
        // A queued jump runs once its time has come; the query is cleared before jumping so a jump
        // that queues another is not undone.
        if (!this.pendingJumpQuery.isEmpty() && System.currentTimeMillis() >= this.pendingJumpAt) {
            String pending = this.pendingJumpQuery;
            this.pendingJumpQuery = "";
            jumpToSearchResult(pending);
        }
        guiGraphics.pose().pushPose();
        // Raised to z 400 so the search widgets draw above the map content and tabs.
        guiGraphics.pose().translate(0.0F, 0.0F, 400.0F);
        enableGuiBlend();

        guiGraphics.blit(SEARCH_WIDGETS, 144, 0, 96, 17, 0.0F, 0.0F, 81, 13, 128, 128);
        guiGraphics.blit(SEARCH_WIDGETS, 240, 0, 16, 17, 112.0F, 0.0F, 16, 17, 128, 128);
        if (insideSearchButton(contentMouseX, contentMouseY)) {
            guiGraphics.fill(240, 0, 256, 17, 0x22FFFFFF);
        }

        guiGraphics.pose().pushPose();
        // Nudged down one pixel so the borderless text sits in the middle of the 17-pixel widget
        // strip.
        guiGraphics.pose().translate(0.0F, 1.0F, 0.0F);
        this.searchField.render(guiGraphics, (int) Math.floor(contentMouseX), (int) Math.floor(contentMouseY), partialTick);
        guiGraphics.pose().popPose();

        renderSearchResults(guiGraphics, contentMouseX, contentMouseY);
        guiGraphics.flush();
        guiGraphics.pose().popPose();
        // While results are showing or the mouse is over the search box or panel, map and tab
        // hovers are suppressed so no tooltip shows through the search UI.
        if (!this.searchResults.isEmpty() || insideSearchBox(contentMouseX, contentMouseY) || insideSearchPanel(contentMouseX, contentMouseY)) {
            this.hoveredEntry = null;
            this.hoveredCategory = null;
        }
    }

    private void renderSearchResults(GuiGraphics guiGraphics, double contentMouseX, double contentMouseY) {
        this.hoveredSearchResult = null;
        // The visible row count is reset to 0 on both early returns so insideSearchPanel reports
        // no panel once the query or results are empty.
        if (this.searchQuery.isEmpty()) {
            this.visibleSearchRows = 0;
            return;
        }
        if (this.searchResults.isEmpty()) {
            this.visibleSearchRows = 0;
            return;
        }

        int rows = this.searchResults.size();
        // At most 5 rows show; scroll is clamped each frame so a shrunken result list never leaves
        // it past the end. With 12 results maxScroll is 7.
        this.visibleSearchRows = Math.min(rows, 5);
        int maxScroll = Math.max(0, rows - this.visibleSearchRows);
        this.searchResultScroll = Mth.clamp(this.searchResultScroll, 0, maxScroll);
        // 17 for the header, 18 per row and 4 of padding; with 5 rows this is 111.
        int panelHeight = 17 + this.visibleSearchRows * 18 + 4;
        guiGraphics.fill(144, 17, 240, 17 + panelHeight, 0xFFF2E3C4);
        enableGuiBlend();
        guiGraphics.blit(SEARCH_WIDGETS, 144, 17, 96, panelHeight, 0.0F, 15.0F, 81, 113, 128, 128);

        String countText = Component.translatable("screen.thaumcraft.thaumonomicon.search.results", rows).getString();
        guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(countText, 84), 150, 22, 0xFF5D3312, false);

        int y = 34;
        for (int visible = 0; visible < this.visibleSearchRows; ++visible) {
            int index = this.searchResultScroll + visible;
            if (index >= rows) {
                break;
            }
            ThaumonomiconData.Entry entry = this.searchResults.get(index);
            int rowY = y + visible * 18;
            boolean hovered = contentMouseX >= 144.0D
                    && contentMouseX < 240.0D
                    && contentMouseY >= rowY
                    && contentMouseY < rowY + 18;
            if (hovered) {
                this.hoveredSearchResult = entry;
            }
            boolean selected = entry.key().equals(this.selectedSearchKey);
            if (selected || hovered) {
                guiGraphics.fill(147, rowY, 237, rowY + 18, selected ? 0x55C58C28 : 0x33FFFFFF);
            }

            int iconX = 149;
            int iconY = rowY + 1;
            boolean drawn = entry.item() != null && !entry.item().isBlank() && drawItemIcon(guiGraphics, entry.item(), iconX, iconY);
            if (!drawn && entry.icon() != null && !entry.icon().isBlank()) {
                drawSmallTextureIcon(guiGraphics, entry.icon(), iconX, iconY);
            }
            String name = ResearchSearchText.name(entry);
            int textX = iconX + 20;
            int textWidth = 233 - textX;
            String clipped = this.font.plainSubstrByWidth(name, textWidth);
            // When the name is too wide it is cut 6 pixels shorter to make room for the ellipsis.
            if (clipped.length() < name.length()) {
                clipped = this.font.plainSubstrByWidth(name, Math.max(1, textWidth - 6)) + "…";
            }
            int color = selected ? 0xFF6B3715 : hovered ? 0xFF3A210F : 0xFF523019;
            guiGraphics.drawString(this.font, clipped, textX, rowY + 5, color, false);
        }

        if (this.searchResultScroll > 0) {
            guiGraphics.drawString(this.font, "▲", 229, 35, 0xFF7A4B1E, false);
        }
        if (this.searchResultScroll < maxScroll) {
            // The down arrow sits 9 pixels above the bottom of the last visible row.
            guiGraphics.drawString(this.font, "▼", 229, 34 + this.visibleSearchRows * 18 - 9, 0xFF7A4B1E, false);
        }
    }

    private void drawSearchHighlights(GuiGraphics guiGraphics) {
        if (this.matchedResearch.isEmpty()) {
            return;
        }
        // Pulse runs from 0.1 to 1.0 on the wall clock, giving an alpha of about 124 to 255; the
        // selected entry gets 40 more, capped at 255.
        float pulse = 0.55F + 0.45F * Mth.sin(System.currentTimeMillis() / 220.0F);
        int alpha = Mth.clamp((int)(110.0F + 145.0F * pulse), 60, 255);
        int color = alpha << 24 | 0xFFD24A;
        int selectedColor = Math.min(255, alpha + 40) << 24 | 0xFFE6A0;
        Map<String, NodePos> positions = nodePositions(visibleEntries());
        for (ThaumonomiconData.Entry entry : visibleEntries()) {
            if (!this.matchedResearch.contains(entry.key())) {
                continue;
            }
            NodePos pos = positions.get(entry.key());
            if (pos == null || !insideMap(pos.x() - 2, pos.y() - 2, 26, 26)) {
                continue;
            }
            // The highlight box is one pixel outside the 26-pixel node frame on every side, so it
            // is 28 square.
            int left = pos.x() - 2 - 1;
            int top = pos.y() - 2 - 1;
            int width = 28;
            int height = 28;
            int drawColor = entry.key().equals(this.selectedSearchKey) ? selectedColor : color;
            if (entry.key().equals(this.selectedSearchKey)) {
                guiGraphics.renderOutline(left, top, width, height, drawColor);
            }
            drawSearchCorners(guiGraphics, left, top, width, 5, drawColor);
        }
    }

    /**
     * Draws only the four L-shaped corners of a square, each arm length pixels long and one pixel
     * thick.
     */
    private static void drawSearchCorners(GuiGraphics guiGraphics, int left, int top, int size, int length, int color) {
        int right = left + size;
        int bottom = top + size;
        guiGraphics.fill(left, top, left + length, top + 1, color);
        guiGraphics.fill(left, top, left + 1, top + length, color);
        guiGraphics.fill(right - length, top, right, top + 1, color);
        guiGraphics.fill(right - 1, top, right, top + length, color);
        guiGraphics.fill(left, bottom - 1, left + length, bottom, color);
        guiGraphics.fill(left, bottom - length, left + 1, bottom, color);
        guiGraphics.fill(right - length, bottom - 1, right, bottom, color);
        guiGraphics.fill(right - 1, bottom - length, right, bottom, color);
    }

    private static boolean insideSearchButton(double contentMouseX, double contentMouseY) {
        return contentMouseX >= 240.0D && contentMouseX < 256.0D && contentMouseY >= 0.0D && contentMouseY < 17.0D;
    }

    private static boolean insideSearchBox(double contentMouseX, double contentMouseY) {
        int height = 17;
        // The height is at least 17, so the box covers the search field and its button strip.
        return contentMouseX >= 144.0D && contentMouseX < 256.0D && contentMouseY >= 0.0D && contentMouseY < 0 + Math.max(17, height);
    }

    private boolean insideSearchPanel(double contentMouseX, double contentMouseY) {
        int panelHeight = 17 + this.visibleSearchRows * 18 + 4;
        return this.visibleSearchRows > 0 && contentMouseX >= 144.0D && contentMouseX < 240.0D && contentMouseY >= 17.0D && contentMouseY < 17 + panelHeight;
    }

    private void drawResearchBackground(GuiGraphics guiGraphics) {
        ResourceLocation background = currentCategory().map(category -> textureLocation(category.background())).orElse(DEFAULT_BACK);
        MapBounds bounds = currentMapBounds();
        // The texture offset is halved because the background is drawn under a 2x pose scale
        // below, so one texture pixel covers two GUI pixels.
        int u = bounds.textureU(this.mapViewX) / 2;
        int v = bounds.textureV(this.mapViewY) / 2;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        enableGuiBlend();
        // The visible window is 224x196 GUI pixels; dividing by the 2x scale and the map zoom
        // gives the texel count, so at zoom 1 this is 112x98 and at zoom 2 it is 56x49. The floor
        // of 1 keeps a very large zoom from asking for an empty blit.
        int width = Math.max(1, Mth.ceil(224.0F / (2.0F * mapZoom)));
        int height = Math.max(1, Mth.ceil(196.0F / (2.0F * mapZoom)));
        guiGraphics.blit(background, 8, 8, u, v, width, height, 512, 512);
        guiGraphics.pose().popPose();
    }

    private static void applyMapZoomTransform(GuiGraphics guiGraphics) {
        // Zoom is applied around the map's top-left corner at (16, 17), so that corner stays fixed
        // while everything else scales away from it.
        guiGraphics.pose().translate(16.0F, 17.0F, 0.0F);
        guiGraphics.pose().scale(mapZoom, mapZoom, 1.0F);
        guiGraphics.pose().translate(-16.0F, -17.0F, 0.0F);
    }

    /**
     * Draws the connecting links; called before the nodes so node frames remain above them.
     */
    private void drawResearchLines(GuiGraphics guiGraphics) {
        // Flushed first so no earlier batched draw ends up above the lines.
        guiGraphics.flush();
        enableGuiBlend();
        List<ThaumonomiconData.Entry> entries = visibleEntries();
        Map<String, NodePos> positions = nodePositions(entries);
        // Index by key so sibling links can look up the sibling entry and its parent list.
        Map<String, ThaumonomiconData.Entry> entriesByKey = new HashMap<>();
        for (ThaumonomiconData.Entry entry : entries) {
            entriesByKey.put(entry.key(), entry);
        }
        for (ThaumonomiconData.Entry entry : entries) {
            NodePos child = positions.get(entry.key());
            if (child == null) {
                continue;
            }
            if (entry.parents() != null && !entry.parents().isEmpty()) {
                for (String parentKey : entry.parents()) {
                    NodePos parent = positions.get(parentKey);
                    if (parent == null) {
                        continue;
                    }
                    // A parent link shows as complete only when both ends are complete; otherwise
                    // it is brightened when the child can be unlocked now.
                    boolean complete = isComplete(entry) && isComplete(parentKey);
                    boolean unlockable = !complete && canUnlock(entry);
                    drawLine(guiGraphics, child.centerX(), child.centerY(), parent.centerX(), parent.centerY(),
                            complete ? 0.42F : unlockable ? 0.28F : 0.10F,
                            complete ? 0.36F : unlockable ? 0.22F : 0.10F,
                            complete ? 0.85F : unlockable ? 0.45F : 0.10F,
                            complete);
                }
            }
            if (entry.siblings() != null && !entry.siblings().isEmpty()) {
                for (String siblingKey : entry.siblings()) {
                    ThaumonomiconData.Entry sibling = entriesByKey.get(siblingKey);
                    NodePos siblingPos = positions.get(siblingKey);
                    // Skip the sibling link when the sibling already lists this entry as a parent.
                    if (sibling == null || siblingPos == null || containsKey(sibling.parents(), entry.key())) {
                        continue;
                    }
                    // Sibling links have no unlockable tint, only complete or dim.
                    boolean complete = isComplete(entry) && isComplete(sibling);
                    drawLine(guiGraphics, child.centerX(), child.centerY(), siblingPos.centerX(), siblingPos.centerY(),
                            complete ? 0.42F : 0.10F,
                            complete ? 0.36F : 0.10F,
                            complete ? 0.85F : 0.20F,
                            complete);
                }
            }
        }
        guiGraphics.flush();
    }

    private void drawResearchNodes(GuiGraphics guiGraphics) {
        List<ThaumonomiconData.Entry> entries = visibleEntries();
        Map<String, NodePos> positions = nodePositions(entries);
        for (ThaumonomiconData.Entry entry : entries) {
            NodePos pos = positions.get(entry.key());
            // Nodes whose 26-pixel frame falls outside the map are skipped.
            if (pos == null || !insideMap(pos.x() - 2, pos.y() - 2, 26, 26)) {
                continue;
            }
            boolean done = isComplete(entry);
            boolean unlockable = !done && canUnlock(entry);
            // Use the player's tick count when available, realtime otherwise.
            int visualTicks = minecraft != null && minecraft.player != null
                    ? minecraft.player.tickCount
                    : (int)(System.currentTimeMillis() / 50L);
            float pulse = (Mth.sin(visualTicks / 5.0F) + 1.0F) * 0.5F;
            float alpha = done ? 1.0F : unlockable ? 0.48F + 0.52F * pulse : 0.22F;
            float green = unlockable ? 0.68F + 0.38F * pulse : done ? 1.0F : 0.72F;
            boolean latent = isDirectPurchase(entry);
            // Frame sprite column: round flag first, then hidden with or without direct purchase,
            // then direct purchase, else the plain frame.
            int u = entry.flags() != null && entry.flags().contains("round") ? 54
                    : entry.hidden() ? (latent ? 230 : 86) : latent ? 110 : 0;
            // The warp overlay is drawn before the frame so it sits behind the node.
            if (entry.warp() > 0) {
                drawForbidden(guiGraphics, pos.centerX(), pos.centerY());
            }
            drawTintedTexture(guiGraphics, RESEARCH, pos.x() - 2, pos.y() - 2, 26, 26, u, 230.0F,
                    26, 26, 256, 256, green, green, green, alpha);
            if (entry.flags() != null && entry.flags().contains("special")) {
                drawTintedTexture(guiGraphics, RESEARCH, pos.x() - 2, pos.y() - 2, 26, 26, 26.0F, 230.0F,
                        26, 26, 256, 256, green, green, green, alpha);
            }
            boolean itemDrawn = entry.item() != null && !entry.item().isBlank()
                    && drawItemIcon(guiGraphics, entry.item(), pos.x() + 3, pos.y() + 3);
            if (!itemDrawn) {
                if (entry.icon() != null && !entry.icon().isBlank()) {
                    drawSmallTextureIcon(guiGraphics, entry.icon(), pos.x() + 3, pos.y() + 3);
                } else {
                    guiGraphics.fill(pos.x() + 7, pos.y() + 7, pos.x() + 15, pos.y() + 15,
                            entry.hidden() ? 0x77442755 : 0xFF685B88);
                    guiGraphics.fill(pos.x() + 9, pos.y() + 9, pos.x() + 13, pos.y() + 13,
                            entry.hidden() ? 0x775A4A70 : 0xFFD9D2E8);
                }
            }
            // Dim incomplete nodes; pulse the outline of those that can be unlocked now.
            if (!done) {
                // Unlockable nodes get a pulsing shade of 20 to 92 alpha; other incomplete nodes
                // get a fixed 150.
                int dim = unlockable ? Mth.clamp((int) (92.0F - 68.0F * pulse), 20, 92) : 150;
                guiGraphics.fill(pos.x() + 2, pos.y() + 2, pos.x() + 21, pos.y() + 21, dim << 24);
                if (unlockable) {
                    int glow = Mth.clamp((int) (90.0F + 165.0F * pulse), 90, 255);
                    guiGraphics.renderOutline(pos.x() - 2, pos.y() - 2, 26, 26, glow << 24 | 0xE8B84E);
                }
            }
        }
    }

    /**
     * Draws the animated overlay behind research nodes that carry warp.
     */
    private void drawForbidden(GuiGraphics guiGraphics, int centerX, int centerY) {
        int ticks = minecraft != null && minecraft.player != null
                ? minecraft.player.tickCount
                : (int)(System.currentTimeMillis() / 50L);
        // Counts down through 32 animation frames, so the sheet plays in reverse, one frame per
        // tick.
        int frame = 31 - Math.floorMod(ticks, 32);
        drawTintedTexture(guiGraphics, NODES, centerX - 40, centerY - 40, 80, 80,
                frame * 64.0F, 320.0F, 64, 64, 2048, 2048,
                0.26666668F, 0.0F, 0.33333334F, 0.66F);
    }
}
