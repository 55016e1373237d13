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
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import thaumcraft.client.gui.search.ResearchSearchMatch;
import thaumcraft.client.gui.search.ResearchSearchText;
import thaumcraft.common.research.ResearchNavigationRules;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;

public final class ThaumonomiconScreen extends Screen {
    private static final SoundEvent PAGE_SOUND = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "page"));
    private static final Set<String> COMPLETED_RESEARCH = new HashSet<>();
    private static float bookTextScale = 1.0F;
    private static float mapZoom = 1.0F;
    private static float frameScaleSetting = 1.0F;

    private enum ViewMode {
        MAP,
        PAGE
    }

    private ViewMode viewMode = ViewMode.MAP;
    private String selectedCategory = "BASICS";
    private ThaumonomiconData.Entry selectedEntry;
    private int entryScroll;
    private int textScroll;
    private int page;
    private double mapViewX;
    private double mapViewY;
    private ItemStack hoveredRecipeStack = ItemStack.EMPTY;
    private RecipeReference hoveredRecipeReference;
    private EditBox searchField;
    private String rawSearchQuery = "";
    private String searchQuery = "";
    private final Set<String> matchedResearch = new HashSet<>();
    private List<ThaumonomiconData.Entry> searchResults = new ArrayList<>();
    private ThaumonomiconData.Entry hoveredSearchResult;
    private ThaumonomiconData.Entry searchJumpTarget;
    private String selectedSearchKey = "";
    private int searchResultScroll;
    private int visibleSearchRows;
    private String lastJumpQuery = "";
    private String lastJumpKey = "";
    private String pendingJumpQuery = "";
    private long pendingJumpAt;

    private record NodePos(int x, int y) {
        int centerX() {
            return x + 11;
        }

        int centerY() {
            return y + 11;
        }
    }

    private void drawWrapped(final GuiGraphics g, final String text, final int x, final int y, final int width, final int height, final int color) {
        final List<FormattedCharSequence> lines = new ArrayList<>();
        // Each newline-separated part is wrapped on its own, and blank parts still take one empty
        // line so paragraph gaps survive wrapping.
        for (final String part : text.split("\\n")) {
            if (part.isBlank()) {
                lines.add(FormattedCharSequence.EMPTY);
                continue;
            }
            lines.addAll(this.font.split(Component.literal(part), width));
        }
        // At least one line counts as visible, so a height below one line still draws and the page
        // counter stays positive.
        final int visibleLines = Math.max(1, height / this.font.lineHeight);
        // Clamps the shared scroll so shrinking text or a larger height never leaves it past the
        // last full screen; e.g. 30 lines with 10 visible allow scroll 0..20.
        this.textScroll = Mth.clamp(this.textScroll, 0, Math.max(0, lines.size() - visibleLines));
        for (int i = this.textScroll, yy = y; i < lines.size() && yy < y + height; i++, yy += this.font.lineHeight) {
            g.drawString(this.font, lines.get(i), x, yy, color, false);
        }
        if (lines.size() > visibleLines) {
            // Shows the scroll position as "first shown line / last start position"; 30 lines with
            // 10 visible reads "1/21" at the top and "21/21" at the end.
            final String page = this.textScroll + 1 + "/" + (lines.size() - visibleLines + 1);
            g.drawString(this.font, page, x + width - this.font.width(page), y + height + 4, 0x5D3312, false);
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        final float scale = this.currentScale();
        // Converts screen coordinates into the unscaled book frame, so all hit boxes below use
        // frame units regardless of the current frame scale.
        final double ux = (mouseX - this.left(scale, this.currentWidth())) / scale;
        final double uy = (mouseY - this.top(scale, this.currentHeight())) / scale;
        // Search, frame scale and category tabs are tested before map nodes, so a node drawn under
        // one of those controls cannot steal the click.
        if (button == 0 && this.viewMode == ViewMode.MAP) {
            if (this.handleSearchClick(ux, uy, button)) {
                return true;
            }
            if (this.handleFrameScaleClick(ux, uy)) {
                return true;
            }
            if (this.handleMapCategoryClick(ux, uy)) {
                return true;
            }
            final ThaumonomiconData.Entry target = this.entryAt(ux, uy);
            if (target != null) {
                this.activateEntry(target);
                return true;
            }
        }
        if (button == 0 && this.viewMode == ViewMode.PAGE) {
            if (this.handleTextScaleClick(ux, uy)) {
                return true;
            }
            // A hovered recipe reference takes priority over the back and page-turn areas.
            if (this.openRecipeReference(this.hoveredRecipeStack, this.hoveredRecipeReference)) {
                return true;
            }
            if (ux >= 276.0 && ux <= 444.0 && uy >= 338.0 && uy <= 360.0) {
                // Back first unwinds a followed recipe reference and only drops to the map when
                // there is none.
                if (!this.returnFromRecipeReference()) {
                    this.viewMode = ViewMode.MAP;
                }
                return true;
            }
            final List<DetailPage> detailPages = this.currentDetailPages();
            if (uy >= 310.0 && uy <= 334.0) {
                if (ux >= 34.0 && ux <= 58.0 && this.page > 0) {
                    // Pages are shown as a two-page spread, so turning moves by two and stays
                    // even; Math.max keeps an odd page from going below zero.
                    this.page = Math.max(0, this.page - 2);
                    this.playPageTurnSound();
                    return true;
                }
                // Forward is allowed only while a later spread exists; with 5 pages, spreads start
                // at 0, 2 and 4.
                if (ux >= 444.0 && ux <= 468.0 && this.page + 2 < detailPages.size()) {
                    this.page += 2;
                    this.playPageTurnSound();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleSearchClick(final double ux, final double uy, final int button) {
        // The search field is created lazily so a click can arrive before it exists.
        if (this.searchField == null) {
            this.initSearchField();
        }
        if (insideSearchButton(ux, uy)) {
            this.searchField.setFocused(true);
            if (!this.searchQuery.isEmpty()) {
                this.jumpToSearchResult(this.searchQuery);
            }
            return true;
        }
        final int resultY = 34;
        if (this.visibleSearchRows > 0 && ux >= 144.0 && ux < 240.0 && uy >= resultY && uy < resultY + this.visibleSearchRows * 18) {
            // Uses the hovered row when rendering recorded one; otherwise the row is computed from
            // the cursor, 18 frame units per row.
            ThaumonomiconData.Entry target = this.hoveredSearchResult;
            if (target == null) {
                final int row = Mth.clamp((int) Math.floor((uy - resultY) / 18.0), 0, this.visibleSearchRows - 1);
                final int index = this.searchResultScroll + row;
                if (index >= 0 && index < this.searchResults.size()) {
                    target = this.searchResults.get(index);
                }
            }
            if (target != null) {
                this.jumpToSearchEntry(target);
                // Records this jump so pressing Enter on the same query does not jump again to the
                // same entry.
                this.lastJumpQuery = this.searchQuery;
                this.lastJumpKey = target.key();
                this.pendingJumpQuery = "";
            }
            return true;
        }
        if (this.searchField.isMouseOver(ux, uy)) {
            this.searchField.setFocused(true);
            this.searchField.mouseClicked(ux, uy, button);
            return true;
        }
        this.searchField.setFocused(false);
        // Any click elsewhere unfocuses the field, but a click inside the panel is still consumed
        // so it does not reach map nodes beneath.
        return insideSearchPanel(ux, uy);
    }

    private void onSearchTextChanged(final String value) {
        // A null value is treated as empty; surrounding whitespace never affects matching.
        this.rawSearchQuery = value == null ? "" : value.strip();
        this.searchQuery = ResearchSearchText.normalize(this.rawSearchQuery);
        // Every edit resets scroll, matches and the jump target before recomputing, so stale
        // results never outlive the text that produced them.
        this.searchResultScroll = 0;
        this.matchedResearch.clear();
        this.searchResults = new ArrayList<>();
        this.searchJumpTarget = null;
        // Clearing the query forgets all jump state, so retyping the same text later jumps again.
        if (this.searchQuery.isEmpty()) {
            this.selectedSearchKey = "";
            this.lastJumpQuery = "";
            this.lastJumpKey = "";
            this.pendingJumpQuery = "";
            return;
        }
        this.updateSearchResults(this.searchQuery);
        // Queries that should not move the map, or that look like an unfinished composition, still
        // list results but record the query as handled with no target.
        if (!ResearchSearchMatch.shouldJump(this.searchQuery) || ResearchSearchMatch.looksLikeComposition(this.searchQuery)) {
            this.pendingJumpQuery = "";
            this.lastJumpQuery = this.searchQuery;
            this.lastJumpKey = "";
            return;
        }
        // CJK input is jumped to after a short delay so that partial compositions don't move the map
        if (ResearchSearchMatch.containsCjk(this.searchQuery)) {
            this.pendingJumpQuery = this.searchQuery;
            // The pending jump becomes due 120 ms after the last edit; each new edit replaces it,
            // restarting the wait.
            this.pendingJumpAt = System.currentTimeMillis() + 120L;
            return;
        }
        this.pendingJumpQuery = "";
        this.jumpToSearchResult(this.searchQuery);
    }

    private void updateSearchResults(final String query) {
        final Map<String, Integer> scores = new HashMap<>();
        final List<ThaumonomiconData.Entry> results = new ArrayList<>();
        ThaumonomiconData.Entry best = null;
        // The jump target must beat score 0 and be a jump candidate; ties go to the shorter
        // display name.
        int bestScore = 0;
        int bestLength = Integer.MAX_VALUE;
        for (final ThaumonomiconData.Entry entry : ThaumonomiconData.entries()) {
            if (!this.isVisible(entry)) {
                continue;
            }
            final String displayName = ResearchSearchText.name(entry);
            final int score = ResearchSearchMatch.score(
                entry.key(),
                displayName,
                ResearchSearchText.description(entry),
                ResearchSearchText.pageText(entry),
                query
            );
            // Entries scoring zero or less are left out of both the result list and the highlight
            // set.
            if (score <= 0) {
                continue;
            }
            scores.put(entry.key(), score);
            results.add(entry);
            if (ResearchSearchMatch.isJumpCandidate(score) && (score > bestScore
                || score == bestScore && displayName.length() < bestLength)) {
                best = entry;
                bestScore = score;
                bestLength = displayName.length();
            }
        }
        // Results sort by score descending, then by shorter name, matching the tie rule used for
        // the jump target.
        results.sort((left, right) -> {
            final int scoreCompare = Integer.compare(scores.get(right.key()), scores.get(left.key()));
            return scoreCompare != 0 ? scoreCompare : Integer.compare(
                ResearchSearchText.name(left).length(),
                ResearchSearchText.name(right).length()
            );
        });
        this.searchJumpTarget = best;
        this.searchResults = results;
        // Holds the keys of every matching visible entry, not only the rows that fit in the panel.
        this.matchedResearch.addAll(scores.keySet());
    }

    private void jumpToSearchResult(final String query) {
        final ThaumonomiconData.Entry target = this.searchJumpTarget;
        // With no target the query is still marked as handled and the selection cleared, so Enter
        // does nothing further.
        if (target == null) {
            this.lastJumpQuery = query;
            this.lastJumpKey = "";
            this.selectedSearchKey = "";
            return;
        }
        // Skips a repeat jump for the same query and target, so Enter does not re-center a map the
        // user has since dragged.
        if (query.equals(this.lastJumpQuery) && target.key().equals(this.lastJumpKey)) {
            return;
        }
        this.jumpToSearchEntry(target);
        this.lastJumpQuery = query;
        this.lastJumpKey = target.key();
        this.pendingJumpQuery = "";
    }

    private void jumpToSearchEntry(final ThaumonomiconData.Entry entry) {
        this.selectedCategory = entry.category();
        this.selectedEntry = entry;
        // Puts the node near the middle of the map viewport; column 10 gives a view offset of 240
        // - 101 = 139 before clamping.
        this.mapViewX = entry.col() * 24 - 101.0;
        this.mapViewY = entry.row() * 24 - 87.0;
        this.clampMapOffset();
        this.selectedSearchKey = entry.key();
    }

    private boolean handleFrameScaleClick(final double ux, final double uy) {
        if (insideScaleButton(ux, uy, 0, 213)) {
            return this.adjustFrameScale(-0.1F);
        }
        if (insideScaleButton(ux, uy, 240, 213)) {
            return this.adjustFrameScale(0.1F);
        }
        return false;
    }

    private boolean adjustFrameScale(final float delta) {
        final float current = this.currentScale();
        final float next = Mth.clamp(
            current + delta,
            this.frameScaleLowerBound(),
            this.frameScaleUpperBound()
        );
        // A change under 0.001 means the bound was already reached; the click is still consumed so
        // it does not fall through to the map.
        if (Math.abs(next - current) < 0.001F) {
            return true;
        }
        frameScaleSetting = next;
        return true;
    }

    private boolean handleTextScaleClick(final double ux, final double uy) {
        if (!this.hasTextScaleControls(this.currentDetailPages())) {
            return false;
        }
        final int y = 319;
        if (uy < y || uy >= y + 17) {
            return false;
        }
        final int buttonW = 16;
        final int minusX = 186;
        final int plusX = 206;
        final float old = bookTextScale;
        if (ux >= minusX && ux < minusX + buttonW) {
            // Text scale moves in 0.1 steps within 0.8 to 1.6, and the sound plays only when the
            // value actually changed.
            bookTextScale = Mth.clamp(bookTextScale - 0.1F, 0.8F, 1.6F);
        } else if (ux >= plusX && ux < plusX + buttonW) {
            bookTextScale = Mth.clamp(bookTextScale + 0.1F, 0.8F, 1.6F);
        } else {
            return false;
        }
        if (bookTextScale != old) {
            this.playPageTurnSound();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button, final double dragX, final double dragY) {
        if (this.viewMode == ViewMode.MAP && button == 0) {
            final float scale = this.mapScale();
            // Dividing by the map scale and zoom makes the map follow the cursor one-to-one at any
            // zoom.
            this.mapViewX -= dragX / (scale * mapZoom);
            this.mapViewY -= dragY / (scale * mapZoom);
            this.clampMapOffset();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private boolean handleMapCategoryClick(final double ux, final double uy) {
        final List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
            // Tabs fill a left column of nine, then continue in a right column; index 10 lands at
            // x 256, y 24.
            final int x = i >= 9 ? 256 : -24;
            final int y = i % 9 * 24;
            if (ux >= x && ux < x + 24 && uy >= y && uy < y + 24) {
                this.selectedCategory = categories.get(i).key();
                this.selectedEntry = this.firstVisibleEntry(this.selectedCategory);
                this.entryScroll = 0;
                this.textScroll = 0;
                this.page = 0;
                this.centerMapOnCategory();
                return true;
            }
        }
        return false;
    }

    private boolean handleCategoryClick(final double ux, final double uy) {
        if (uy < 26.0 || uy >= 48.0) {
            return false;
        }
        final List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
            final int x = 30 + i * 31;
            if (ux >= x && ux < x + 29) {
                this.selectedCategory = categories.get(i).key();
                this.selectedEntry = this.firstVisibleEntry(this.selectedCategory);
                this.entryScroll = 0;
                this.textScroll = 0;
                this.page = 0;
                this.centerMapOnCategory();
                return true;
            }
        }
        return false;
    }

    private boolean handleEntryClick(final double ux, final double uy) {
        if (ux < 30.0 || ux >= 227.0 || uy < 78.0 || uy >= 300.0) {
            return false;
        }
        final List<ThaumonomiconData.Entry> entries = this.visibleEntries();
        // Rows are 14 frame units tall starting at y 78, offset by the list scroll.
        final int index = this.entryScroll + (int) ((uy - 78.0) / 14.0);
        if (index >= 0 && index < entries.size()) {
            this.activateEntry(entries.get(index));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        final float scale = this.currentScale();
        final double ux = (mouseX - this.left(scale, this.currentWidth())) / scale;
        final double uy = (mouseY - this.top(scale, this.currentHeight())) / scale;
        if (this.viewMode == ViewMode.MAP) {
            // Wheel over the search panel scrolls results by one row per notch, clamped so the
            // last page stays full.
            if (insideSearchPanel(ux, uy) && Math.abs(scrollY) >= 0.001) {
                final int maxScroll = Math.max(0, this.searchResults.size() - this.visibleSearchRows);
                this.searchResultScroll = Mth.clamp(
                    this.searchResultScroll - (int) Math.signum(scrollY),
                    0,
                    maxScroll
                );
                return true;
            }
            if (ux >= 16.0 && ux <= 16.0 + 224.0 && uy >= 17.0 && uy <= 17.0 + 196.0 && Math.abs(scrollY) >= 0.001) {
                // Each notch changes zoom by 0.1 within 0.6 to 2.0; near-zero deltas from smooth
                // scrolling are ignored.
                final float nextZoom = Mth.clamp(
                    mapZoom + (float) Math.signum(scrollY) * 0.1F,
                    0.6F,
                    2.0F
                );
                this.zoomMapAt(nextZoom, ux, uy);
                return true;
            }
        } else if (this.viewMode == ViewMode.PAGE) {
            final List<DetailPage> detailPages = this.currentDetailPages();
            final int direction = (int) Math.signum(scrollY);
            final int before = this.page;
            // Wheel up turns back a spread and wheel down forward, within the same bounds as the
            // page buttons.
            if (direction > 0 && this.page > 0) {
                this.page = Math.max(0, this.page - 2);
            } else if (direction < 0 && this.page + 2 < detailPages.size()) {
                this.page += 2;
            }
            if (this.page != before) {
                this.playPageTurnSound();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private boolean zoomMapAt(final float requestedZoom, final double ux, final double uy) {
        final float oldZoom = mapZoom;
        final float newZoom = Mth.clamp(requestedZoom, 0.6F, 2.0F);
        if (Math.abs(newZoom - oldZoom) < 0.001F) {
            return false;
        }
        // keep the map point under the cursor fixed while zooming
        final double clippedX = ux - 16.0;
        final double clippedY = uy - 17.0;
        // The map point under the cursor is found with the old zoom and kept there with the new
        // one; cursor 100 units into the map at view 0 going from zoom 1 to 2 moves the view to
        // 50.
        final double worldX = this.mapViewX + clippedX / oldZoom;
        final double worldY = this.mapViewY + clippedY / oldZoom;
        mapZoom = newZoom;
        this.mapViewX = worldX - clippedX / newZoom;
        this.mapViewY = worldY - clippedY / newZoom;
        this.clampMapOffset();
        return true;
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        if (this.viewMode == ViewMode.MAP && this.searchField != null && this.searchField.isFocused()) {
            if (keyCode == 256) {
                this.searchField.setFocused(false);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) {
                if (!this.searchQuery.isEmpty()) {
                    this.jumpToSearchResult(this.searchQuery);
                }
                return true;
            }
            // While the field is focused it swallows every key it can use, so typed keys never
            // trigger book shortcuts.
            if (this.searchField.keyPressed(keyCode, scanCode, modifiers) || this.searchField.canConsumeInput()) {
                return true;
            }
        }
        // Escape and Backspace in page view return rather than closing the screen.
        if (this.viewMode == ViewMode.PAGE && (keyCode == 256 || keyCode == 259)) {
            if (!this.returnFromRecipeReference()) {
                this.viewMode = ViewMode.MAP;
            }
            return true;
        }
        if (this.selectedEntry != null && this.viewMode == ViewMode.PAGE) {
            if (keyCode == 263 && this.page > 0) {
                this.page = Math.max(0, this.page - 2);
                this.playPageTurnSound();
                return true;
            }
            if (keyCode == 262 && this.page + 2 < this.currentDetailPages().size()) {
                this.page += 2;
                this.playPageTurnSound();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(final char ch, final int modifiers) {
        if (this.viewMode == ViewMode.MAP && this.searchField != null && this.searchField.isFocused()) {
            return this.searchField.charTyped(ch, modifiers);
        }
        return super.charTyped(ch, modifiers);
    }

    private void playPageTurnSound() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(PAGE_SOUND, 0.95F, 0.6F));
    }

    private ThaumonomiconData.Entry entryAt(final double ux, final double uy) {
        if (ux < 16.0 || ux > 16.0 + 224.0 || uy < 17.0 || uy > 17.0 + 196.0) {
            return null;
        }
        final List<ThaumonomiconData.Entry> entries = this.visibleEntries();
        final Map<String, NodePos> positions = this.nodePositions(entries);
        for (final ThaumonomiconData.Entry entry : entries) {
            final NodePos p = positions.get(entry.key());
            if (p != null && this.insideMap(p.x() - 2, p.y() - 2, 26, 26)) {
                // Hit boxes are scaled about the map's top-left corner, matching how zoomed nodes
                // are drawn; a node 26 units wide becomes 52 at zoom 2.
                final double scaledLeft = 16.0F + (p.x() - 2 - 16) * mapZoom;
                final double scaledTop = 17.0F + (p.y() - 2 - 17) * mapZoom;
                final double scaledSize = 26.0F * mapZoom;
                if (ux >= scaledLeft && ux <= scaledLeft + scaledSize && uy >= scaledTop && uy <= scaledTop + scaledSize) {
                    return entry;
                }
            }
        }
        return null;
    }

    private Map<String, NodePos> nodePositions(final List<ThaumonomiconData.Entry> entries) {
        final Map<String, NodePos> result = new HashMap<>();
        for (final ThaumonomiconData.Entry entry : entries) {
            final int nodeX = (int) Math.round(16 + entry.col() * 24 - this.mapViewX);
            final int nodeY = (int) Math.round(17 + entry.row() * 24 - this.mapViewY);
            result.put(entry.key(), new NodePos(nodeX, nodeY));
        }
        return result;
    }

    private List<ThaumonomiconData.Entry> visibleEntries() {
        return ThaumonomiconData.entries(this.selectedCategory).stream().filter(this::isVisible).toList();
    }

    private ThaumonomiconData.Entry firstVisibleEntry(final String category) {
        return ThaumonomiconData.entries(category).stream().filter(this::isVisible).findFirst().orElse(null);
    }

    private boolean isVisible(final ThaumonomiconData.Entry entry) {
        return entry != null && ResearchNavigationRules.isVisible(
            entry.flags(),
            this.isComplete(entry),
            this.hasClue(entry.key()),
            this.parentsComplete(entry)
        );
    }

    private boolean isComplete(final ThaumonomiconData.Entry entry) {
        return entry != null && this.isComplete(entry.key());
    }

    private boolean isComplete(final String key) {
        // A missing or blank key counts as complete, so an empty parent reference never blocks an
        // entry.
        return key == null || key.isBlank() || COMPLETED_RESEARCH.contains(key);
    }

    private boolean hasClue(final String key) {
        // Clues are stored in the same completed set under the key with an "@" prefix.
        return key != null && !key.isBlank() && COMPLETED_RESEARCH.contains("@" + key);
    }

    private boolean canUnlock(final ThaumonomiconData.Entry entry) {
        return entry != null && ResearchNavigationRules.canUnlock(
            entry.flags(),
            this.isComplete(entry),
            !entry.safeAspects().isEmpty(),
            this.parentsComplete(entry),
            this.hasClue(entry.key())
        );
    }

    private boolean parentsComplete(final ThaumonomiconData.Entry entry) {
        final Player player = this.minecraft == null ? null : this.minecraft.player;
        return entry != null
            && ResearchNavigationRules.parentsComplete(
                entry.parents(),
                entry.parentsHidden(),
                key -> !TCResearchManager.isResearchEnabled(key) || this.isComplete(key)
            )
            && entry.safeScanRequirements().stream().allMatch(key -> player != null && ThaumometerScanManager.hasScanned(player, key));
    }

}
