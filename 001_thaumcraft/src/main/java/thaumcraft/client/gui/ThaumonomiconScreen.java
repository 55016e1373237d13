package thaumcraft.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.PacketDistributor;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.research.ResearchAspectPageLayout;
import thaumcraft.common.research.ThaumonomiconNavigationState;

public final class ThaumonomiconScreen extends Screen {

    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_researchbook.png");
    private static final ResourceLocation RESEARCH = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_research.png");
    private static final ResourceLocation BOOK_OVERLAY = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_researchbook_overlay.png");
    private static final ResourceLocation FRAME_SCALE_BUTTONS = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/thaumonomicon_scale_buttons.png");
    private static final ResourceLocation TEXT_SCALE_BUTTONS = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/thaumonomicon_text_scale_buttons.png");
    private static final ResourceLocation SEARCH_WIDGETS = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/thaumonomicon_search.png");
    private static final ResourceLocation DEFAULT_BACK = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_researchback.png");
    private static final ResourceLocation NODES = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/misc/nodes.png");
    private static final SoundEvent PAGE_SOUND = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "page"));
    private static final Pattern IMAGE_TAG = Pattern.compile("<IMG>.*?</IMG>", Pattern.CASE_INSENSITIVE);
    /**
     * (?is) makes the match case-insensitive and lets "." cross newlines, so an image tag may span
     * lines. The LINE tag is accepted with or without a slash and with optional whitespace before
     * it.
     */
    private static final Pattern PAGE_INSERT_TAG = Pattern.compile("(?is)<IMG>.*?</IMG>|<LINE\\s*/?>");
    /**
     * These static sets are shared by every instance of the screen, not reset per opening.
     */
    private static final Set<String> COMPLETED_RESEARCH = new HashSet<>();
    private static final Set<String> DISCOVERED_ASPECTS = new HashSet<>();
    private static final Map<String, Integer> ASPECT_POOL = new HashMap<>();
    private static ThaumonomiconNavigationState syncedNavigation = ThaumonomiconNavigationState.empty();
    private static long researchSyncVersion;
    private static float bookTextScale = 1.0F;
    private static float mapZoom = 1.0F;
    private static float frameScaleSetting = 1.0F;
    private static boolean uiPreferencesLoaded;
    private static final Gson UI_PREFERENCES_GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String UI_PREFERENCES_FILE = "thaumcraft-thaumonomicon-ui.json";

    private static final int MAP_WIDTH = 256;
    private static final int MAP_HEIGHT = 230;
    private static final int MAP_CONTENT_X = 16;
    private static final int MAP_CONTENT_Y = 17;
    /**
     * 256 - 2*16 = 224 pixels wide.
     */
    private static final int MAP_CONTENT_W = MAP_WIDTH - MAP_CONTENT_X * 2;
    /**
     * 230 - 2*17 = 196 pixels high.
     */
    private static final int MAP_CONTENT_H = MAP_HEIGHT - MAP_CONTENT_Y * 2;
    private static final int MAP_GRID = 24;
    private static final int RESEARCH_NODE_FRAME_OFFSET = 2;
    private static final int RESEARCH_NODE_FRAME_SIZE = 26;
    private static final int CATEGORY_TABS_PER_SIDE = 9;
    private static final int BOOK_WIDTH = 512;
    private static final int BOOK_HEIGHT = 384;
    private static final int BOOK_BACKGROUND_HEIGHT = 362;
    private static final int CATEGORY_X = 30;
    private static final int CATEGORY_Y = 26;
    private static final int CATEGORY_W = 197;
    private static final int ENTRY_Y = 78;
    private static final int ENTRY_H = 222;
    private static final int PAGE_X = 268;
    private static final int PAGE_Y = 38;
    private static final int PAGE_W = 204;
    private static final int PAGE_H = 264;
    private static final int DETAIL_LEFT_X = 58;
    /**
     * 268 + 8 = 276.
     */
    private static final int DETAIL_RIGHT_X = PAGE_X + 8;
    /**
     * 38 + 24 = 62.
     */
    private static final int DETAIL_TOP_Y = PAGE_Y + 24;
    /**
     * 204 - 36 = 168.
     */
    private static final int DETAIL_PAGE_W = PAGE_W - 36;
    /**
     * 264 - 14 = 250.
     */
    private static final int DETAIL_PAGE_H = PAGE_H - 14;
    private static final int DETAIL_FOOTER_Y = 318;
    private static final int TEXT_SCALE_BUTTON_W = 16;
    private static final int TEXT_SCALE_BUTTON_H = 17;
    private static final int TEXT_SCALE_BUTTON_GAP = 4;
    /**
     * 318 + 1 = 319, one pixel below the footer line.
     */
    private static final int TEXT_SCALE_BUTTON_Y = DETAIL_FOOTER_Y + 1;
    private static final int TEXT_SCALE_MINUS_X = 186;
    private static final int FRAME_SCALE_MINUS_X = 0;
    private static final int FRAME_SCALE_PLUS_X = 240;
    private static final int FRAME_SCALE_BUTTON_Y = 213;
    private static final float TEXT_SCALE_MIN = 0.8F;
    private static final float TEXT_SCALE_MAX = 1.6F;
    private static final float TEXT_SCALE_STEP = 0.1F;
    private static final float FRAME_SCALE_MIN = 0.6F;
    private static final float FRAME_SCALE_MAX = 1.5F;
    private static final float FRAME_SCALE_STEP = 0.1F;
    private static final float MAP_ZOOM_MIN = 0.6F;
    private static final float MAP_ZOOM_MAX = 2.0F;
    private static final float MAP_ZOOM_STEP = 0.1F;
    private static final int SEARCH_BOX_X = 144;
    private static final int SEARCH_BOX_Y = 0;
    private static final int SEARCH_BOX_W = 96;
    private static final int SEARCH_BOX_H = 17;
    private static final int SEARCH_BUTTON_X = 240;
    private static final int SEARCH_BUTTON_W = 16;
    /**
     * The field sits inside the box frame at x = 149, y = 3.
     */
    private static final int SEARCH_FIELD_X = SEARCH_BOX_X + 5;
    private static final int SEARCH_FIELD_Y = SEARCH_BOX_Y + 3;
    private static final int SEARCH_FIELD_W = 86;
    /**
     * 17 - 5 = 12 pixels high.
     */
    private static final int SEARCH_FIELD_H = SEARCH_BOX_H - 5;
    private static final int SEARCH_PANEL_X = SEARCH_BOX_X;
    /**
     * The results panel starts directly under the box, at y = 17.
     */
    private static final int SEARCH_PANEL_Y = SEARCH_BOX_Y + SEARCH_BOX_H;
    private static final int SEARCH_PANEL_W = SEARCH_BOX_W;
    private static final int SEARCH_PANEL_TITLE_H = 17;
    private static final int SEARCH_RESULT_ROW_H = 18;
    private static final int SEARCH_MAX_ROWS = 5;

    private enum ViewMode {
        MAP,
        PAGE
    }

    private enum DetailPageType {
        TEXT,
        ARCANE_RECIPE,
        CRUCIBLE_RECIPE,
        INFUSION_RECIPE,
        INFUSION_ENCHANTMENT_RECIPE,
        NORMAL_RECIPE,
        SMELTING_RECIPE,
        CONSTRUCT,
        ASPECTS
    }

    /**
     * Each factory fills only the field that matches its type and leaves the rest null, so readers
     * must switch on type before using a field.
     */
    private record DetailPage(
            DetailPageType type,
            String textKey,
            ArcaneRecipeDisplay arcaneRecipe,
            CrucibleRecipeDisplay crucibleRecipe,
            InfusionRecipeDisplay infusionRecipe,
            NormalRecipeDisplay normalRecipe,
            SmeltingRecipeDisplay smeltingRecipe,
            ConstructDisplay construct,
            ResearchAspectPageLayout.Page aspectPage) {
        static DetailPage text(String textKey) {
            return new DetailPage(DetailPageType.TEXT, textKey, null, null, null, null, null, null, null);
        }

        static DetailPage arcane(ArcaneRecipeDisplay recipe) {
            return new DetailPage(DetailPageType.ARCANE_RECIPE, null, recipe, null, null, null, null, null, null);
        }

        static DetailPage crucible(CrucibleRecipeDisplay recipe) {
            return new DetailPage(DetailPageType.CRUCIBLE_RECIPE, null, null, recipe, null, null, null, null, null);
        }

        /**
         * An infusion page is marked as an enchantment page by the flag passed in. enchanting() on
         * the recipe separately reports whether an enchantment key is set.
         */
        static DetailPage infusion(InfusionRecipeDisplay recipe, boolean enchantment) {
            return new DetailPage(enchantment ? DetailPageType.INFUSION_ENCHANTMENT_RECIPE
                    : DetailPageType.INFUSION_RECIPE,
                    null, null, null, recipe, null, null, null, null);
        }

        static DetailPage normal(NormalRecipeDisplay recipe) {
            return new DetailPage(DetailPageType.NORMAL_RECIPE, null, null, null, null, recipe, null, null, null);
        }

        static DetailPage smelting(SmeltingRecipeDisplay recipe) {
            return new DetailPage(DetailPageType.SMELTING_RECIPE, null, null, null, null, null, recipe, null, null);
        }

        static DetailPage construct(ConstructDisplay construct) {
            return new DetailPage(DetailPageType.CONSTRUCT, null, null, null, null, null, null, construct, null);
        }

        static DetailPage aspects(ResearchAspectPageLayout.Page page) {
            return new DetailPage(DetailPageType.ASPECTS, null, null, null, null, null, null, null, page);
        }
    }

    private record ArcaneRecipeDisplay(
            ItemStack output, AspectList aspects, List<Object> input, int width, int height, boolean shapeless,
            List<ArcaneRecipeDisplay> variants) {
        ArcaneRecipeDisplay(ItemStack output, AspectList aspects, List<Object> input, int width, int height,
                boolean shapeless) {
            this(output, aspects, input, width, height, shapeless, List.of());
        }

        /**
         * Requires a non-empty list, because getFirst throws on an empty one. The top-level fields
         * are copied from the first variant, so they describe the page until current picks another
         * variant.
         */
        static ArcaneRecipeDisplay grouped(List<ArcaneRecipeDisplay> variants) {
            ArcaneRecipeDisplay first = variants.getFirst();
            return new ArcaneRecipeDisplay(first.output(), first.aspects(), first.input(), first.width(),
                    first.height(), first.shapeless(), List.copyOf(variants));
        }

        /**
         * Math.floorMod keeps any page number in range, including negative ones. With 3 variants,
         * page 4 shows variant 1 and page -1 shows variant 2. With no variants the record shows
         * itself.
         */
        ArcaneRecipeDisplay current(final int page) {
            return variants.isEmpty() ? this : variants.get(Math.floorMod(page, variants.size()));
        }

        /**
         * Search matching checks every variant's output, not only the one currently shown.
         */
        boolean contains(final ItemStack stack) {
            return variants.isEmpty() ? sameItem(output, stack)
                    : variants.stream().anyMatch(value -> sameItem(value.output(), stack));
        }
    }

    private record CrucibleRecipeDisplay(
            ItemStack output, Object catalyst, AspectList aspects,
            List<CrucibleRecipeDisplay> variants) {
        CrucibleRecipeDisplay(ItemStack output, Object catalyst, AspectList aspects) {
            this(output, catalyst, aspects, List.of());
        }

        /**
         * Requires a non-empty list. The top-level fields mirror the first variant.
         */
        static CrucibleRecipeDisplay grouped(List<CrucibleRecipeDisplay> variants) {
            CrucibleRecipeDisplay first = variants.getFirst();
            return new CrucibleRecipeDisplay(first.output(), first.catalyst(), first.aspects(),
                    List.copyOf(variants));
        }

        /**
         * Same wrap-around rule as ArcaneRecipeDisplay.current.
         */
        CrucibleRecipeDisplay current(final int page) {
            return variants.isEmpty() ? this : variants.get(Math.floorMod(page, variants.size()));
        }

        boolean contains(final ItemStack stack) {
            return variants.isEmpty() ? sameItem(output, stack)
                    : variants.stream().anyMatch(value -> sameItem(value.output(), stack));
        }
    }

    private record InfusionRecipeDisplay(
            ItemStack output,
            ItemStack centralInput,
            List<ItemStack> components,
            AspectList aspects,
            int instability,
            ResourceKey<Enchantment> enchantment,
            int experienceCost,
            List<InfusionRecipeDisplay> variants) {
        InfusionRecipeDisplay(
                ItemStack output,
                ItemStack centralInput,
                List<ItemStack> components,
                AspectList aspects,
                int instability,
                ResourceKey<Enchantment> enchantment,
                int experienceCost) {
            this(output, centralInput, components, aspects, instability, enchantment, experienceCost, List.of());
        }

        /**
         * Requires a non-empty list. The top-level fields mirror the first variant.
         */
        static InfusionRecipeDisplay grouped(List<InfusionRecipeDisplay> variants) {
            InfusionRecipeDisplay first = variants.getFirst();
            return new InfusionRecipeDisplay(first.output(), first.centralInput(), first.components(),
                    first.aspects(), first.instability(), first.enchantment(), first.experienceCost(),
                    List.copyOf(variants));
        }

        /**
         * Same wrap-around rule as ArcaneRecipeDisplay.current.
         */
        InfusionRecipeDisplay current(final int page) {
            return variants.isEmpty() ? this : variants.get(Math.floorMod(page, variants.size()));
        }

        boolean contains(final ItemStack stack) {
            return variants.isEmpty() ? sameItem(output, stack)
                    : variants.stream().anyMatch(value -> sameItem(value.output(), stack));
        }

        boolean enchanting() {
            return enchantment != null;
        }
    }

    private record NormalRecipeVariant(ItemStack output, List<List<ItemStack>> input) {}

    private record NormalRecipeDisplay(
            ResourceLocation recipeId, List<NormalRecipeVariant> variants, int width, int height,
            boolean shapeless) {
        /**
         * Requires a non-empty list. Variants from all displays are flattened into one list, while
         * the id and grid shape come from the first display only.
         */
        static NormalRecipeDisplay grouped(final List<NormalRecipeDisplay> displays) {
            NormalRecipeDisplay first = displays.getFirst();
            return new NormalRecipeDisplay(first.recipeId(),
                    displays.stream().flatMap(display -> display.variants().stream()).toList(),
                    first.width(), first.height(), first.shapeless());
        }

        /**
         * There is no self fallback here. An empty variants list makes floorMod divide by zero and
         * throw ArithmeticException.
         */
        NormalRecipeVariant current(final int page) {
            return variants.get(Math.floorMod(page, variants.size()));
        }
    }

    private record SmeltingRecipeDisplay(ResourceLocation recipeId, List<ItemStack> input, ItemStack output) {}

    private record ConstructDisplay(AspectList aspects, List<ItemStack> blocks, int width, int height, int depth) {}

    private record RecipeReference(String researchKey) {}

    /**
     * Record equality compares both the item and its component patch, so stacks of the same item
     * with different components map to different references. itemFallback in RecipeReferenceIndex
     * is keyed by item alone.
     */
    private record RecipeItemKey(Item item, DataComponentPatch components) {
        static RecipeItemKey of(final ItemStack stack) {
            return new RecipeItemKey(stack.getItem(), stack.getComponentsPatch());
        }
    }

    private record RecipeReferenceIndex(
            Map<RecipeItemKey, RecipeReference> exact,
            Map<Item, RecipeReference> itemFallback) {}

    private record PageHistory(String researchKey, int page) {}

    private ViewMode viewMode = ViewMode.MAP;
    private String selectedCategory = "BASICS";
    private ThaumonomiconData.Entry selectedEntry;
    private ThaumonomiconData.Entry hoveredEntry;
    private ThaumonomiconData.Category hoveredCategory;
    private int entryScroll;
    private int textScroll;
    private int page;
    private double mapViewX;
    private double mapViewY;
    /**
     * Integer.MIN_VALUE lies outside any on-screen coordinate, so hit tests against it fail until
     * a real position is stored.
     */
    private int detailMouseX = Integer.MIN_VALUE;
    private int detailMouseY = Integer.MIN_VALUE;
    private ItemStack hoveredRecipeStack = ItemStack.EMPTY;
    private RecipeReference hoveredRecipeReference;
    private RecipeReferenceIndex recipeReferenceIndex;
    private final Map<Aspect, List<ItemStack>> aspectSourceCache = new HashMap<>();
    private final Deque<PageHistory> recipeHistory = new ArrayDeque<>();
    private Component researchNotePopup = Component.empty();
    private long researchNotePopupUntil;
    private String cachedDetailResearchKey;
    /**
     * -1 never equals researchSyncVersion, which starts at 0 and is compared with it. This forces
     * the first detail page build to miss the cache.
     */
    private long cachedDetailResearchSyncVersion = -1;
    private Object cachedDetailRecipeContext;
    private List<DetailPage> cachedDetailPages = List.of();
    private boolean clientStateInitialized;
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

    /**
     * Preferences are loaded before anything else is set up. The hard-coded "BASICS" default is
     * kept only when no categories are registered.
     */
    public ThaumonomiconScreen() {
        super(Component.translatable("screen.thaumcraft.thaumonomicon"));
        loadUiPreferences();
        List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        if (!categories.isEmpty()) {
            selectedCategory = categories.getFirst().key();
        }
    }

    @Override
    protected void init() {
        super.init();
        initSearchField();
        // init runs again on every resize and re-init, so the search field is rebuilt each time.
        // The selection, map position and synced navigation are applied only once per screen
        // instance, so a resize does not reset them.
        if (clientStateInitialized) return;
        clientStateInitialized = true;
        selectedEntry = firstVisibleEntry(selectedCategory);
        centerMapOnCategory();
        applySyncedNavigation();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        super.removed();
        saveUiPreferences();
        // Kept in a static field so the next ThaumonomiconScreen starts where this one left off.
        syncedNavigation = captureNavigation();
        Minecraft client = Minecraft.getInstance();
        // The payload is sent only when a connection exists. The local copy above is updated
        // either way.
        if (client.getConnection() != null) {
            PacketDistributor.sendToServer(TCNetwork.NavigationPayload.from(syncedNavigation));
        }
    }

    /**
     * Restores the navigation saved when the screen was last closed. Parts that no longer match
     * the current data are dropped rather than applied.
     */
    private void applySyncedNavigation() {
        ThaumonomiconNavigationState state = syncedNavigation;
        if (!state.initialized()) return;
        boolean categoryExists = ThaumonomiconData.categories().stream()
                .anyMatch(category -> category.key().equals(state.selectedCategory()));
        if (categoryExists) selectedCategory = state.selectedCategory();
        // Resets to the category's first visible entry first, so the screen still has a selection
        // when the saved research cannot be restored.
        selectedEntry = firstVisibleEntry(selectedCategory);
        mapViewX = state.mapX();
        mapViewY = state.mapY();
        // The saved offsets may fall outside the current bounds, so they are clamped before use.
        clampMapOffset();

        ThaumonomiconData.Entry restored = ThaumonomiconData.entry(state.selectedResearch()).orElse(null);
        // The page view is reopened only when the saved research still exists, belongs to the
        // restored category and is visible. Otherwise the screen stays on the map.
        if (restored != null && restored.category().equals(selectedCategory) && isVisible(restored)) {
            selectedEntry = restored;
            page = state.page();
            viewMode = ViewMode.PAGE;
        }

        // The history is rebuilt from scratch, and entries whose research key no longer resolves
        // are skipped.
        recipeHistory.clear();
        List<ThaumonomiconNavigationState.HistoryEntry> history = state.history();
        // push adds at the head, so walking the list from last to first leaves the deque in list
        // order. For example, history [A, B, C] gives a deque with A at the head.
        // captureNavigation streams head-first, so saving and restoring keeps the same order.
        for (int index = history.size() - 1; index >= 0; index--) {
            ThaumonomiconNavigationState.HistoryEntry entry = history.get(index);
            if (ThaumonomiconData.entry(entry.researchKey()).isPresent()) {
                recipeHistory.push(new PageHistory(entry.researchKey(), entry.page()));
            }
        }
    }

    /**
     * The research key is stored only while a page is open. In map view it is "", so restoring
     * returns to the map instead of reopening the last entry.
     */
    private ThaumonomiconNavigationState captureNavigation() {
        String research = viewMode == ViewMode.PAGE && selectedEntry != null
                ? selectedEntry.key()
                : "";
        return new ThaumonomiconNavigationState(true, selectedCategory, research, page,
                mapViewX, mapViewY,
                recipeHistory.stream()
                        .map(entry -> new ThaumonomiconNavigationState.HistoryEntry(entry.researchKey(), entry.page()))
                        .toList());
    }

    @Override
    public void renderBackground(final GuiGraphics guiGraphics, final int mouseX, final int mouseY,
            final float partialTick) {
        // Draws the book background in place of the vanilla dimmed background. render calls the
        // same method directly as well.
        renderThaumonomiconBackground(guiGraphics);
    }

    @Override
    protected void renderBlurredBackground(final float partialTick) {
        // Intentionally empty: the screen draws its own background without the vanilla blur.
    }

    @Override
    public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        enableGuiBlend();
        renderThaumonomiconBackground(guiGraphics);
        // Hover state is cleared every frame before the view renders, so only what the mouse is
        // over in this frame can show a tooltip.
        hoveredEntry = null;
        hoveredCategory = null;
        hoveredRecipeStack = ItemStack.EMPTY;
        hoveredRecipeReference = null;
        if (viewMode == ViewMode.MAP) renderResearchMap(guiGraphics, mouseX, mouseY, partialTick);
        else renderBookPage(guiGraphics, mouseX, mouseY, partialTick);
        renderResearchNotePopup(guiGraphics);
        // Only one tooltip is drawn per frame. A hovered recipe stack wins over a hovered entry,
        // which wins over a hovered category.
        if (!hoveredRecipeStack.isEmpty()) renderRecipeTooltip(guiGraphics, mouseX, mouseY);
        else if (hoveredEntry != null)
            guiGraphics.renderComponentTooltip(font, entryTooltip(hoveredEntry), mouseX, mouseY);
        else if (hoveredCategory != null)
            guiGraphics.renderTooltip(font, Component.translatable(hoveredCategory.titleKey()), mouseX, mouseY);
    }

}
