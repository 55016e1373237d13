/*
 * Runs the client research book screen in two modes: a pannable, zoomable map of one category's
 * research nodes, and a two-page book view of a selected entry with its text, recipe, multiblock
 * and aspect pages. Static state outlives any one screen: completed research, the aspect pool and
 * discovered aspects arrive through syncResearch, navigation arrives through syncNavigation and is
 * captured again on close, and the zoom, text and frame scales are kept in a JSON file in the
 * config directory. For the book view, recipe displays are gathered from the API recipe list and
 * the client recipe manager, resolved against the research page index, and cached until the entry,
 * the sync version or the recipe manager changes. Each frame resets the hover fields, draws the
 * active view (which fills them again), then shows one tooltip. Click and scroll handlers rebuild
 * the frame-local coordinates with the same scale and origin that rendering used and act on the
 * hover state the last frame left behind.
 */
package thaumcraft.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import thaumcraft.Thaumcraft;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.client.gui.search.ResearchSearchMatch;
import thaumcraft.client.gui.search.ResearchSearchText;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.items.ResearchNotesItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.TCArcaneRecipes;
import thaumcraft.common.lib.crafting.TCInfusionRecipes;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchAspectPageLayout;
import thaumcraft.common.research.ResearchNavigationRules;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.ResearchPageIndex;
import thaumcraft.common.research.ResearchPageRepresentatives;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.research.ThaumonomiconNavigationState;

/**
 * A screen is built once per opening; init runs again on every resize, so the state kept in
 * instance fields (selection, map offset, search) survives a resize, while state that must outlive
 * the screen is held in static fields.
 */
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
     * The pattern is case-insensitive and lets "." cross newlines. It matches an image tag up to
     * the nearest closing tag, or a LINE tag with an optional space and slash. Drawing and height
     * measurement both split text at these matches, so a page is measured exactly as it will be
     * drawn.
     */
    private static final Pattern PAGE_INSERT_TAG = Pattern.compile("(?is)<IMG>.*?</IMG>|<LINE\\s*/?>");
    /**
     * Holds research keys, plus clue markers stored as "@" followed by a key (see hasClue). It is
     * static so it survives reopening, and only syncResearch replaces its contents.
     */
    private static final Set<String> COMPLETED_RESEARCH = new HashSet<>();
    /**
     * Aspect tags the player has discovered; read by isAspectDiscovered and by the layout of the
     * ASPECTS pages.
     */
    private static final Set<String> DISCOVERED_ASPECTS = new HashSet<>();
    /**
     * Maps an aspect tag to the amount the player holds. canAfford and the purchase tooltip
     * compare research costs against it, and a missing tag counts as zero.
     */
    private static final Map<String, Integer> ASPECT_POOL = new HashMap<>();
    /**
     * Last known navigation; syncNavigation sets it from the server and removed() overwrites it
     * with the state of the closing screen. It is applied only once per screen, from init.
     */
    private static ThaumonomiconNavigationState syncedNavigation = ThaumonomiconNavigationState.empty();
    /**
     * Incremented by every syncResearch call; currentDetailPages compares it to its cached copy,
     * so a sync forces the pages to rebuild even when the same entry stays open.
     */
    private static long researchSyncVersion;
    /**
     * Starting point for markupScale, clamped to 0.8–1.6 by the +/- buttons and by preference
     * loading.
     */
    private static float bookTextScale = 1.0F;

    /**
     * The base frame sizes (256×230 map, 512×384 book) are what input handlers pass to left() and
     * top(); they must equal the literal sizes the render paths use, or clicks land off the drawn
     * controls.
     */
    private static final int BASE_MAP_WIDTH = 256;
    private static final int BASE_MAP_HEIGHT = 230;
    private static final int BASE_BOOK_WIDTH = 512;
    private static final int BASE_BOOK_HEIGHT = 384;
    /**
     * Limits applied to a zoom value read from the preferences file.
     */
    private static final float MIN_MAP_ZOOM = 0.6F;
    private static final float MAX_MAP_ZOOM = 2.0F;
    private static final float DEFAULT_MAP_ZOOM = 1.0F;
    /**
     * Static so the zoom carries over between openings and can be saved. It scales the map
     * contents about the inner map corner (16,17).
     */
    private static float mapZoom = 1.0F;
    /**
     * The frame scale the user asked for; the scale actually used is the smaller of this and the
     * size that fits the window (see mapScale and bookScale).
     */
    private static float frameScaleSetting = 1.0F;
    /**
     * Set once the preferences file has been read (or found missing) so later screens in the same
     * session skip reading it again.
     */
    private static boolean uiPreferencesLoaded;
    /**
     * Pretty printing only affects the saved file's layout; the JSON keys are the UiPreferences
     * field names.
     */
    private static final Gson UI_PREFERENCES_GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String UI_PREFERENCES_FILE = "thaumcraft-thaumonomicon-ui.json";

    private static final int MAP_WIDTH = 256;
    private static final int MAP_HEIGHT = 230;
    private static final int MAP_CONTENT_X = 16;
    private static final int MAP_CONTENT_Y = 17;
    private static final int MAP_CONTENT_W = MAP_WIDTH - MAP_CONTENT_X * 2;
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
    private static final int DETAIL_RIGHT_X = PAGE_X + 8;
    private static final int DETAIL_TOP_Y = PAGE_Y + 24;
    private static final int DETAIL_PAGE_W = PAGE_W - 36;
    private static final int DETAIL_PAGE_H = PAGE_H - 14;
    private static final int DETAIL_FOOTER_Y = 318;
    private static final int TEXT_SCALE_BUTTON_W = 16;
    private static final int TEXT_SCALE_BUTTON_H = 17;
    private static final int TEXT_SCALE_BUTTON_GAP = 4;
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
    private static final int SEARCH_FIELD_X = SEARCH_BOX_X + 5;
    private static final int SEARCH_FIELD_Y = SEARCH_BOX_Y + 3;
    private static final int SEARCH_FIELD_W = 86;
    private static final int SEARCH_FIELD_H = SEARCH_BOX_H - 5;
    private static final int SEARCH_PANEL_X = SEARCH_BOX_X;
    private static final int SEARCH_PANEL_Y = SEARCH_BOX_Y + SEARCH_BOX_H;
    private static final int SEARCH_PANEL_W = SEARCH_BOX_W;
    private static final int SEARCH_PANEL_TITLE_H = 17;
    private static final int SEARCH_RESULT_ROW_H = 18;
    private static final int SEARCH_MAX_ROWS = 5;

    /**
     * MAP draws the category map, PAGE the two-page book view. currentScale, currentWidth and
     * currentHeight choose their geometry by this value, so input mapping always follows the mode
     * that was rendered.
     */
    private enum ViewMode {
        MAP,
        PAGE
    }

    /**
     * Tags which field of a DetailPage holds the content; both infusion types share one display
     * record.
     */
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
     * A tagged union for one book page: the factories set only the field that matches the type and
     * leave the others null, so a reader must check type() before reading a payload.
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
         * The flag picks between the two infusion page types; the payload is the same record
         * either way.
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

    /**
     * Shaped input is a flat row-major list of width × height slots; shapeless input is drawn in a
     * 3×3 order. variants is empty for a single recipe; when several recipes share a page it lists
     * them all, and the top-level fields copy the first.
     */
    private record ArcaneRecipeDisplay(
            ItemStack output, AspectList aspects, List<Object> input, int width, int height, boolean shapeless,
            List<ArcaneRecipeDisplay> variants) {
        /**
         * Single-recipe form with no variants.
         */
        ArcaneRecipeDisplay(ItemStack output, AspectList aspects, List<Object> input, int width, int height,
                boolean shapeless) {
            this(output, aspects, input, width, height, shapeless, List.of());
        }

        /**
         * Needs a non-empty list, since getFirst throws on an empty one; the copy of the list
         * keeps the display from seeing later changes to it.
         */
        static ArcaneRecipeDisplay grouped(List<ArcaneRecipeDisplay> variants) {
            ArcaneRecipeDisplay first = variants.getFirst();
            return new ArcaneRecipeDisplay(first.output(), first.aspects(), first.input(), first.width(),
                    first.height(), first.shapeless(), List.copyOf(variants));
        }

        /**
         * With variants, the index wraps with floorMod, so any int picks one, e.g. index 7 with 3
         * variants picks variant 1 and index −1 picks variant 2. With none, the display itself is
         * returned.
         */
        ArcaneRecipeDisplay current(final int page) {
            return variants.isEmpty() ? this : variants.get(Math.floorMod(page, variants.size()));
        }

        /**
         * Used to find the page showing an item; checks every variant's output so a click-through
         * can land on a grouped page whatever variant is showing at that moment.
         */
        boolean contains(final ItemStack stack) {
            return variants.isEmpty() ? sameItem(output, stack)
                    : variants.stream().anyMatch(value -> sameItem(value.output(), stack));
        }
    }

    /**
     * Same grouping scheme as the arcane display; catalyst is kept as a raw ingredient object and
     * resolved only when drawn.
     */
    private record CrucibleRecipeDisplay(
            ItemStack output, Object catalyst, AspectList aspects,
            List<CrucibleRecipeDisplay> variants) {
        CrucibleRecipeDisplay(ItemStack output, Object catalyst, AspectList aspects) {
            this(output, catalyst, aspects, List.of());
        }

        /**
         * Needs a non-empty list; the first variant supplies the top-level fields.
         */
        static CrucibleRecipeDisplay grouped(List<CrucibleRecipeDisplay> variants) {
            CrucibleRecipeDisplay first = variants.getFirst();
            return new CrucibleRecipeDisplay(first.output(), first.catalyst(), first.aspects(),
                    List.copyOf(variants));
        }

        /**
         * Wraps any index into the variant list, or returns this display when it has no variants.
         */
        CrucibleRecipeDisplay current(final int page) {
            return variants.isEmpty() ? this : variants.get(Math.floorMod(page, variants.size()));
        }

        /**
         * True when any variant's output is the same item with the same components as the stack.
         */
        boolean contains(final ItemStack stack) {
            return variants.isEmpty() ? sameItem(output, stack)
                    : variants.stream().anyMatch(value -> sameItem(value.output(), stack));
        }
    }

    /**
     * For an enchantment recipe the output is empty and enchantment names the key; for a plain
     * infusion the enchantment is null. Every value was computed for one representative central
     * item.
     */
    private record InfusionRecipeDisplay(
            ItemStack output,
            ItemStack centralInput,
            List<ItemStack> components,
            AspectList aspects,
            int instability,
            ResourceKey<Enchantment> enchantment,
            int experienceCost,
            List<InfusionRecipeDisplay> variants) {
        /**
         * Single-recipe form with no variants.
         */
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
         * Needs a non-empty list; the first display supplies the top-level fields.
         */
        static InfusionRecipeDisplay grouped(List<InfusionRecipeDisplay> variants) {
            InfusionRecipeDisplay first = variants.getFirst();
            return new InfusionRecipeDisplay(first.output(), first.centralInput(), first.components(),
                    first.aspects(), first.instability(), first.enchantment(), first.experienceCost(),
                    List.copyOf(variants));
        }

        /**
         * Wraps the index into the variants or returns this display.
         */
        InfusionRecipeDisplay current(final int page) {
            return variants.isEmpty() ? this : variants.get(Math.floorMod(page, variants.size()));
        }

        /**
         * Enchantment displays have empty outputs, so they never match a stack here.
         */
        boolean contains(final ItemStack stack) {
            return variants.isEmpty() ? sameItem(output, stack)
                    : variants.stream().anyMatch(value -> sameItem(value.output(), stack));
        }

        /**
         * Decides between the enchantment and plain infusion layouts and titles.
         */
        boolean enchanting() {
            return enchantment != null;
        }
    }

    /**
     * input holds one list per grid slot, listing the alternatives that slot accepts; an empty
     * list leaves the slot blank.
     */
    private record NormalRecipeVariant(ItemStack output, List<List<ItemStack>> input) {}

    /**
     * Unlike the other displays, this one always carries its variants in the list, even for a
     * single recipe.
     */
    private record NormalRecipeDisplay(
            ResourceLocation recipeId, List<NormalRecipeVariant> variants, int width, int height,
            boolean shapeless) {
        /**
         * Joins the variants of all displays into one list and takes id, size and shape from the
         * first, so grouped recipes are assumed to share a grid layout.
         */
        static NormalRecipeDisplay grouped(final List<NormalRecipeDisplay> displays) {
            NormalRecipeDisplay first = displays.getFirst();
            return new NormalRecipeDisplay(first.recipeId(),
                    displays.stream().flatMap(display -> display.variants().stream()).toList(),
                    first.width(), first.height(), first.shapeless());
        }

        /**
         * Needs at least one variant (floorMod by zero throws); drawNormalRecipePage checks for an
         * empty list before calling.
         */
        NormalRecipeVariant current(final int page) {
            return variants.get(Math.floorMod(page, variants.size()));
        }
    }

    /**
     * input lists the alternatives of the first ingredient only.
     */
    private record SmeltingRecipeDisplay(ResourceLocation recipeId, List<ItemStack> input, ItemStack output) {}

    /**
     * blocks is a flat list read layer by layer; within a layer z runs from depth−1 down to 0 and
     * x from width−1 down to 0. A null slot is skipped and an empty stack is drawn as a ghost
     * outline.
     */
    private record ConstructDisplay(AspectList aspects, List<ItemStack> blocks, int width, int height, int depth) {}

    /**
     * Points a hovered item at the entry whose recipe makes it.
     */
    private record RecipeReference(String researchKey) {}

    /**
     * Keys on the item and its component patch, so stacks that differ only in data components map
     * to separate references while equal stacks collide.
     */
    private record RecipeItemKey(Item item, DataComponentPatch components) {
        static RecipeItemKey of(final ItemStack stack) {
            return new RecipeItemKey(stack.getItem(), stack.getComponentsPatch());
        }
    }

    /**
     * exact is looked up first; itemFallback matches by item alone for stacks whose components
     * differ from any indexed output.
     */
    private record RecipeReferenceIndex(
            Map<RecipeItemKey, RecipeReference> exact,
            Map<Item, RecipeReference> itemFallback) {}

    /**
     * A page to return to; page is the left page index at the time the reference was followed.
     */
    private record PageHistory(String researchKey, int page) {}

    private ViewMode viewMode = ViewMode.MAP;
    private String selectedCategory = "BASICS";
    private ThaumonomiconData.Entry selectedEntry;
    private ThaumonomiconData.Entry hoveredEntry;
    private ThaumonomiconData.Category hoveredCategory;
    private int entryScroll;
    /**
     * Line offset of the wrapped message drawWrapped shows when no entry is selected; reset to 0
     * whenever an entry is opened.
     */
    private int textScroll;
    /**
     * Index of the left-hand page; renderResearchDetailPages clamps it into range and keeps it
     * even, and page turns move it by 2.
     */
    private int page;
    /**
     * Map offset in unzoomed map units: a node is drawn at 16 + col × 24 − mapViewX (see
     * nodePositions). clampMapOffset keeps it inside currentMapBounds.
     */
    private double mapViewX;
    private double mapViewY;
    /**
     * Book-local mouse position, written by renderBookPage before the pages draw so hit tests
     * during drawing can use it. The start value is far outside any page, so nothing counts as
     * hovered before the first book frame.
     */
    private int detailMouseX = Integer.MIN_VALUE;
    private int detailMouseY = Integer.MIN_VALUE;
    /**
     * Written while drawing whenever renderStack finds the mouse over a stack; render shows the
     * tooltip for it and mouseClicked follows the reference, both using what the last frame found.
     */
    private ItemStack hoveredRecipeStack = ItemStack.EMPTY;
    private RecipeReference hoveredRecipeReference;
    /**
     * Built on first use by recipeReference and kept for this screen's lifetime.
     */
    private RecipeReferenceIndex recipeReferenceIndex;
    /**
     * Items per aspect for the hover panel, computed on first hover of an aspect and kept for this
     * screen instance only.
     */
    private final Map<Aspect, List<ItemStack>> aspectSourceCache = new HashMap<>();
    /**
     * Used as a stack: following a recipe reference pushes the current page, and the back action
     * pops until it finds an entry that is still complete.
     */
    private final Deque<PageHistory> recipeHistory = new ArrayDeque<>();
    /**
     * The popup text and the wall-clock time, in milliseconds, until which it stays visible.
     */
    private Component researchNotePopup = Component.empty();
    private long researchNotePopupUntil;
    /**
     * Cache key and value for currentDetailPages; −1 never equals a real sync count, because the
     * counter starts at 0 and only grows, so the first call always builds.
     */
    private String cachedDetailResearchKey;
    private long cachedDetailResearchSyncVersion = -1;
    private Object cachedDetailRecipeContext;
    private List<DetailPage> cachedDetailPages = List.of();
    /**
     * init runs on every resize; this flag keeps the first-time selection, centering and
     * navigation restore from running again and resetting the view.
     */
    private boolean clientStateInitialized;
    private EditBox searchField;
    /**
     * rawSearchQuery is the stripped text used to highlight book text; searchQuery is its
     * normalized form used for scoring and jump decisions.
     */
    private String rawSearchQuery = "";
    private String searchQuery = "";
    /**
     * Keys of every entry that scored above zero, outlined on the map by drawSearchHighlights.
     */
    private final Set<String> matchedResearch = new HashSet<>();
    private List<ThaumonomiconData.Entry> searchResults = new ArrayList<>();
    private ThaumonomiconData.Entry hoveredSearchResult;
    /**
     * The best jump candidate found by updateSearchResults, or null when no entry scored as a
     * candidate.
     */
    private ThaumonomiconData.Entry searchJumpTarget;
    /**
     * The entry last jumped to, drawn with the stronger highlight and row color; empty when none.
     */
    private String selectedSearchKey = "";
    /**
     * First result row shown; clamped in renderSearchResults and reset on every edit.
     */
    private int searchResultScroll;
    /**
     * Rows drawn by the last frame; the panel hit tests and scroll limit use it, so it lags one
     * frame behind edits.
     */
    private int visibleSearchRows;
    /**
     * The query and target of the last jump; jumpToSearchResult skips a jump that would repeat
     * both.
     */
    private String lastJumpQuery = "";
    private String lastJumpKey = "";
    /**
     * A jump held back until pendingJumpAt, checked each frame in renderSearchUi.
     */
    private String pendingJumpQuery = "";
    private long pendingJumpAt;

    /**
     * Loads the preferences once per session and starts in the first category; "BASICS" stays
     * selected only when the category list is empty.
     */
    public ThaumonomiconScreen() {
        super(Component.translatable("screen.thaumcraft.thaumonomicon"));
        loadUiPreferences();
        List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        if (!categories.isEmpty()) {
            selectedCategory = categories.getFirst().key();
        }
    }

    /**
     * The search field is created or repositioned on every init so its text survives a resize.
     */
    @Override
    protected void init() {
        super.init();
        initSearchField();
        if (clientStateInitialized) return;
        clientStateInitialized = true;
        // The first visible entry becomes the default selection; it can be null when the category
        // shows nothing.
        selectedEntry = firstVisibleEntry(selectedCategory);
        // Centering comes before applySyncedNavigation so a restored offset replaces the centered
        // default rather than the reverse.
        centerMapOnCategory();
        applySyncedNavigation();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Saves the preferences, stores the current navigation in the static field for the next
     * opening, and sends it to the server only when a connection exists.
     */
    @Override
    public void removed() {
        super.removed();
        saveUiPreferences();
        syncedNavigation = captureNavigation();
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() != null) {
            PacketDistributor.sendToServer(TCNetwork.NavigationPayload.from(syncedNavigation));
        }
    }

    /**
     * Restores category, map offset, open page and history from the synced state; it does nothing
     * until a state marked initialized has arrived.
     */
    private void applySyncedNavigation() {
        ThaumonomiconNavigationState state = syncedNavigation;
        if (!state.initialized()) return;
        // An unknown category key leaves the current category in place, so stale state cannot
        // select a category that no longer exists.
        boolean categoryExists = ThaumonomiconData.categories().stream()
                .anyMatch(category -> category.key().equals(state.selectedCategory()));
        if (categoryExists) selectedCategory = state.selectedCategory();
        selectedEntry = firstVisibleEntry(selectedCategory);
        mapViewX = state.mapX();
        mapViewY = state.mapY();
        // The saved offset may lie outside the bounds the visible entries now give, so it is
        // clamped.
        clampMapOffset();

        ThaumonomiconData.Entry restored = ThaumonomiconData.entry(state.selectedResearch()).orElse(null);
        // The saved page is reopened only when the entry still exists, belongs to the chosen
        // category and is visible; otherwise the screen stays on the map.
        if (restored != null && restored.category().equals(selectedCategory) && isVisible(restored)) {
            selectedEntry = restored;
            page = state.page();
            viewMode = ViewMode.PAGE;
        }

        recipeHistory.clear();
        List<ThaumonomiconNavigationState.HistoryEntry> history = state.history();
        // The list is walked from its end and pushed, so the first list element ends on top of the
        // deque, e.g. [A, B] pushes B then A and the first pop returns A; captureNavigation
        // streams the deque top first, giving back [A, B]. Entries that no longer exist are
        // dropped.
        for (int index = history.size() - 1; index >= 0; index--) {
            ThaumonomiconNavigationState.HistoryEntry entry = history.get(index);
            if (ThaumonomiconData.entry(entry.researchKey()).isPresent()) {
                recipeHistory.push(new PageHistory(entry.researchKey(), entry.page()));
            }
        }
    }

    /**
     * The open research is saved only in PAGE mode, so a book closed from the map reopens on the
     * map.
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

    /**
     * Draws the screen's own dim fill in place of the vanilla background.
     */
    @Override
    public void renderBackground(final GuiGraphics guiGraphics, final int mouseX, final int mouseY,
            final float partialTick) {
        renderThaumonomiconBackground(guiGraphics);
    }

    @Override
    protected void renderBlurredBackground(final float partialTick) {
        // Intentionally empty: the screen draws its own background without the vanilla blur.
    }

    /**
     * Order matters: the hover fields are cleared, the active view fills them again as it draws,
     * and the tooltip choice afterwards prefers a recipe stack, then a map node, then a category
     * tab.
     */
    @Override
    public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        enableGuiBlend();
        renderThaumonomiconBackground(guiGraphics);
        hoveredEntry = null;
        hoveredCategory = null;
        hoveredRecipeStack = ItemStack.EMPTY;
        hoveredRecipeReference = null;
        if (viewMode == ViewMode.MAP) renderResearchMap(guiGraphics, mouseX, mouseY, partialTick);
        else renderBookPage(guiGraphics, mouseX, mouseY, partialTick);
        renderResearchNotePopup(guiGraphics);
        if (!hoveredRecipeStack.isEmpty()) renderRecipeTooltip(guiGraphics, mouseX, mouseY);
        else if (hoveredEntry != null)
            guiGraphics.renderComponentTooltip(font, entryTooltip(hoveredEntry), mouseX, mouseY);
        else if (hoveredCategory != null)
            guiGraphics.renderTooltip(font, Component.translatable(hoveredCategory.titleKey()), mouseX, mouseY);
    }

    /**
     * Top-left of a node's 22-pixel icon area in map-frame units; the centre lies 11 pixels in on
     * each axis, and the node frame is drawn 2 pixels outside it at 26×26.
     */
    private record NodePos(int x, int y) {
        int centerX() {
            return this.x + 11;
        }

        int centerY() {
            return this.y + 11;
        }
    }

    /**
     * The range mapViewX and mapViewY may take for the current category, also used to pick the
     * background scroll position.
     */
    private record MapBounds(double minX, double maxX, double minY, double maxY) {
        double centerX() {
            return (this.minX + this.maxX) / 2.0D;
        }

        double centerY() {
            return (this.minY + this.maxY) / 2.0D;
        }

        /**
         * Maps a view position to a texture offset from 0 to 288, e.g. min −100, max 100 and viewX
         * 0 give (0 + 100) / 200 × 288 = 144.
         */
        int textureU(double viewX) {
            return textureCoord(viewX, this.minX, this.maxX, 288.0D);
        }

        /**
         * Same mapping as textureU over a span of 316.
         */
        int textureV(double viewY) {
            return textureCoord(viewY, this.minY, this.maxY, 316.0D);
        }

        /**
         * The range is at least 1 so equal bounds cannot divide by zero; the result is clamped to
         * [0, span].
         */
        private static int textureCoord(double value, double min, double max, double span) {
            double range = Math.max(1.0D, Math.abs(max - min));
            return Mth.clamp((int)((value - min) / range * span), 0, (int)span);
        }
    }

    /**
     * Shown only until researchNotePopupUntil and only when the text is not blank; it is wrapped
     * to 150 pixels and centred on the screen.
     */
    private void renderResearchNotePopup(GuiGraphics guiGraphics) {
        if (this.researchNotePopupUntil <= System.currentTimeMillis() || this.researchNotePopup == null
                || this.researchNotePopup.getString().isBlank()) {
            return;
        }
        List<FormattedCharSequence> lines = this.font.split(this.researchNotePopup, 150);
        // At least one line tall, so the backing box still has height if the split returns no
        // lines.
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

    /**
     * The mouse is converted once into frame-local unscaled coordinates and passed down; the zoom
     * transform is pushed only around the inner map, and entryAt applies the zoom itself, so the
     * content coordinates stay unzoomed.
     */
    private void renderResearchMap(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float scale = mapScale();
        int frameX = left(scale, 256);
        int frameY = top(scale, 230);
        double contentMouseX = (double) (mouseX - frameX) / scale;
        double contentMouseY = (double) (mouseY - frameY) / scale;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(frameX, frameY, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        // The scissor clips the zoomed background, lines and nodes to the inner map area; tabs and
        // the frame are drawn after it is disabled.
        enableMapScissor(guiGraphics, frameX, frameY, scale);
        guiGraphics.pose().pushPose();
        applyMapZoomTransform(guiGraphics);

        enableGuiBlend();
        drawResearchBackground(guiGraphics);
        // Flushing between layers submits the batched draws before the next layer, which partly
        // uses direct buffer draws, so background, lines and nodes stack in that order.
        guiGraphics.flush();
        drawResearchLines(guiGraphics);
        guiGraphics.flush();
        drawResearchNodes(guiGraphics);
        drawSearchHighlights(guiGraphics);
        guiGraphics.flush();

        guiGraphics.pose().popPose();
        guiGraphics.disableScissor();
        // Computed after the zoom pose is popped, because entryAt works in unzoomed content
        // coordinates and scales node rectangles itself.
        this.hoveredEntry = entryAt(contentMouseX, contentMouseY);
        drawCategoryTabs(guiGraphics, (int)Math.floor(contentMouseX), (int)Math.floor(contentMouseY));
        enableGuiBlend();
        // The frame is drawn over the map and tabs, then the scale buttons and search UI on top.
        guiGraphics.blit(RESEARCH, 0, 0, 0.0F, 0.0F, 256, 230, 256, 256);
        drawFrameScaleControls(guiGraphics, contentMouseX, contentMouseY);
        // Runs last so it can clear the map hover fields when the search UI covers the mouse.
        renderSearchUi(guiGraphics, contentMouseX, contentMouseY, partialTick);
        guiGraphics.pose().popPose();
    }

    /**
     * The buttons show as disabled once the effective scale is within 0.001 of a bound, which
     * absorbs float drift from the 0.1 steps.
     */
    private void drawFrameScaleControls(GuiGraphics guiGraphics, double contentMouseX, double contentMouseY) {
        float scale = currentScale();
        float lowerBound = frameScaleLowerBound();
        float upperBound = frameScaleUpperBound();
        drawScaleButton(guiGraphics, FRAME_SCALE_BUTTONS, 0, 213, "-", scale > lowerBound + 0.001F, insideScaleButton(contentMouseX, contentMouseY, 0, 213));
        drawScaleButton(guiGraphics, FRAME_SCALE_BUTTONS, 240, 213, "+", scale < upperBound - 0.001F, insideScaleButton(contentMouseX, contentMouseY, 240, 213));
    }

    /**
     * The field's position is in frame content coordinates, because it is rendered inside the
     * frame pose and clicks reach it already converted. It is created once; later inits only move
     * it, so typed text is kept.
     */
    private void initSearchField() {
        ResearchSearchText.clearCache();
        if (this.searchField == null) {
            this.searchField = new EditBox(this.font, 149, 3, 86, 12, Component.empty());
            this.searchField.setMaxLength(64);
            this.searchField.setBordered(false);
            this.searchField.setTextColor(0xF0E4C0);
            this.searchField.setTextColorUneditable(0x998866);
            this.searchField.setHint(Component.translatable("screen.thaumcraft.thaumonomicon.search.hint"));
            // Every edit, including clearing, goes through onSearchTextChanged.
            this.searchField.setResponder(this::onSearchTextChanged);
        } else {
            this.searchField.setX(149);
            this.searchField.setY(3);
        }
    }

    /**
     * A pending jump fires on the first frame after its due time, so the delay only holds while
     * the map view is rendered.
     */
    private void renderSearchUi(GuiGraphics guiGraphics, double contentMouseX, double contentMouseY, float partialTick) {
        if (this.searchField == null) {
            initSearchField();
        }
        if (!this.pendingJumpQuery.isEmpty() && System.currentTimeMillis() >= this.pendingJumpAt) {
            String pending = this.pendingJumpQuery;
            this.pendingJumpQuery = "";
            jumpToSearchResult(pending);
        }
        guiGraphics.pose().pushPose();
        // The z offset lifts the search widgets and results above item icons drawn earlier.
        guiGraphics.pose().translate(0.0F, 0.0F, 400.0F);
        enableGuiBlend();

        guiGraphics.blit(SEARCH_WIDGETS, 144, 0, 96, 17, 0.0F, 0.0F, 81, 13, 128, 128);
        guiGraphics.blit(SEARCH_WIDGETS, 240, 0, 16, 17, 112.0F, 0.0F, 16, 17, 128, 128);
        if (insideSearchButton(contentMouseX, contentMouseY)) {
            guiGraphics.fill(240, 0, 256, 17, 0x22FFFFFF);
        }

        guiGraphics.pose().pushPose();
        // The field is drawn one pixel lower than its hit box, which is left at y=3.
        guiGraphics.pose().translate(0.0F, 1.0F, 0.0F);
        this.searchField.render(guiGraphics, (int) Math.floor(contentMouseX), (int) Math.floor(contentMouseY), partialTick);
        guiGraphics.pose().popPose();

        renderSearchResults(guiGraphics, contentMouseX, contentMouseY);
        guiGraphics.flush();
        guiGraphics.pose().popPose();
        // While results are listed, or the mouse is over the box or panel, the map tooltips are
        // suppressed so they do not draw over the search UI.
        if (!this.searchResults.isEmpty() || insideSearchBox(contentMouseX, contentMouseY) || insideSearchPanel(contentMouseX, contentMouseY)) {
            this.hoveredEntry = null;
            this.hoveredCategory = null;
        }
    }

    /**
     * Draws at most five rows from searchResultScroll and records visibleSearchRows for hit tests;
     * the scroll is clamped here so results that shrank after an edit cannot leave it past the
     * end.
     */
    private void renderSearchResults(GuiGraphics guiGraphics, double contentMouseX, double contentMouseY) {
        this.hoveredSearchResult = null;
        if (this.searchQuery.isEmpty()) {
            this.visibleSearchRows = 0;
            return;
        }
        if (this.searchResults.isEmpty()) {
            this.visibleSearchRows = 0;
            return;
        }

        int rows = this.searchResults.size();
        this.visibleSearchRows = Math.min(rows, 5);
        int maxScroll = Math.max(0, rows - this.visibleSearchRows);
        this.searchResultScroll = Mth.clamp(this.searchResultScroll, 0, maxScroll);
        // Title strip 17, rows of 18, plus a 4-pixel margin, e.g. 3 results give 17 + 54 + 4 = 75.
        int panelHeight = 17 + this.visibleSearchRows * 18 + 4;
        guiGraphics.fill(144, 17, 240, 17 + panelHeight, 0xFFF2E3C4);
        enableGuiBlend();
        guiGraphics.blit(SEARCH_WIDGETS, 144, 17, 96, panelHeight, 0.0F, 15.0F, 81, 113, 128, 128);

        String countText = Component.translatable("screen.thaumcraft.thaumonomicon.search.results", rows).getString();
        guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(countText, 84), 150, 22, 0xFF5D3312, false);

        // The first row starts at 34, just under the 17-pixel title strip that begins at 17;
        // handleSearchClick uses the same origin.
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
            // The item icon is tried first; a texture icon is drawn only when the item id is
            // absent or not registered.
            boolean drawn = entry.item() != null && !entry.item().isBlank() && drawItemIcon(guiGraphics, entry.item(), iconX, iconY);
            if (!drawn && entry.icon() != null && !entry.icon().isBlank()) {
                drawSmallTextureIcon(guiGraphics, entry.icon(), iconX, iconY);
            }
            String name = ResearchSearchText.name(entry);
            int textX = iconX + 20;
            int textWidth = 233 - textX;
            String clipped = this.font.plainSubstrByWidth(name, textWidth);
            // When the name is clipped, it is clipped again 6 pixels shorter to make room for the
            // ellipsis.
            if (clipped.length() < name.length()) {
                clipped = this.font.plainSubstrByWidth(name, Math.max(1, textWidth - 6)) + "…";
            }
            int color = selected ? 0xFF6B3715 : hovered ? 0xFF3A210F : 0xFF523019;
            guiGraphics.drawString(this.font, clipped, textX, rowY + 5, color, false);
        }

        // The arrows show only when there are rows above or below the visible window.
        if (this.searchResultScroll > 0) {
            guiGraphics.drawString(this.font, "▲", 229, 35, 0xFF7A4B1E, false);
        }
        if (this.searchResultScroll < maxScroll) {
            guiGraphics.drawString(this.font, "▼", 229, 34 + this.visibleSearchRows * 18 - 9, 0xFF7A4B1E, false);
        }
    }

    /**
     * Outlines every matched node that the map also draws; the selected result gets a full outline
     * as well as corners.
     */
    private void drawSearchHighlights(GuiGraphics guiGraphics) {
        if (this.matchedResearch.isEmpty()) {
            return;
        }
        // The pulse swings between 0.1 and 1.0, so alpha runs from 110 + 14.5 = 124 up to 255; the
        // selected colour adds 40 and is capped at 255.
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
            // The same overlap test drawResearchNodes uses, so only drawn nodes are highlighted.
            if (pos == null || !insideMap(pos.x() - 2, pos.y() - 2, 26, 26)) {
                continue;
            }
            // The node frame is 26 wide starting 2 pixels left of pos; one more pixel out gives a
            // 28-pixel box around it.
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
     * Draws two 1-pixel bars at each of the four corners, making L shapes length pixels long
     * inside a size × size box.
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

    /**
     * Takes frame content coordinates; the button is the 16×17 square at the right end of the
     * search bar.
     */
    private static boolean insideSearchButton(double contentMouseX, double contentMouseY) {
        return contentMouseX >= 240.0D && contentMouseX < 256.0D && contentMouseY >= 0.0D && contentMouseY < 17.0D;
    }

    /**
     * Covers the whole bar, field and button, from x 144 to 256.
     */
    private static boolean insideSearchBox(double contentMouseX, double contentMouseY) {
        int height = 17;
        return contentMouseX >= 144.0D && contentMouseX < 256.0D && contentMouseY >= 0.0D && contentMouseY < 0 + Math.max(17, height);
    }

    /**
     * False when no rows are shown, so an empty panel does not swallow clicks or scrolls.
     */
    private boolean insideSearchPanel(double contentMouseX, double contentMouseY) {
        int panelHeight = 17 + this.visibleSearchRows * 18 + 4;
        return this.visibleSearchRows > 0 && contentMouseX >= 144.0D && contentMouseX < 240.0D && contentMouseY >= 17.0D && contentMouseY < 17 + panelHeight;
    }

    /**
     * Drawn at double scale, so the texture offset and size are halved; width is ceil(224 / (2 ×
     * zoom)), e.g. 112 at zoom 1 and 56 at zoom 2, and the zoom transform stretches that back over
     * the 224-pixel inner area.
     */
    private void drawResearchBackground(GuiGraphics guiGraphics) {
        // A category with no background, or a blank one, falls back to the default background
        // through textureLocation.
        ResourceLocation background = currentCategory().map(category -> textureLocation(category.background())).orElse(DEFAULT_BACK);
        MapBounds bounds = currentMapBounds();
        int u = bounds.textureU(this.mapViewX) / 2;
        int v = bounds.textureV(this.mapViewY) / 2;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        enableGuiBlend();
        int width = Math.max(1, Mth.ceil(224.0F / (2.0F * mapZoom)));
        int height = Math.max(1, Mth.ceil(196.0F / (2.0F * mapZoom)));
        guiGraphics.blit(background, 8, 8, u, v, width, height, 512, 512);
        guiGraphics.pose().popPose();
    }

    /**
     * Scales about (16,17), the inner map corner, so it stays put; insideMap and entryAt use the
     * same formula 16 + (x − 16) × zoom.
     */
    private static void applyMapZoomTransform(GuiGraphics guiGraphics) {
        guiGraphics.pose().translate(16.0F, 17.0F, 0.0F);
        guiGraphics.pose().scale(mapZoom, mapZoom, 1.0F);
        guiGraphics.pose().translate(-16.0F, -17.0F, 0.0F);
    }

    /**
     * Draws the connecting links; called before the nodes so node frames remain above them.
     */
    private void drawResearchLines(GuiGraphics guiGraphics) {
        // Flushes first so batched draws from the background land under the lines.
        guiGraphics.flush();
        enableGuiBlend();
        List<ThaumonomiconData.Entry> entries = visibleEntries();
        Map<String, NodePos> positions = nodePositions(entries);
        // Sibling links need the sibling's own parent list, so the visible entries are indexed by
        // key.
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
                    // A link counts as complete only when both ends are complete; a parent that is
                    // not visible has no position and its link is skipped above.
                    boolean complete = isComplete(entry) && isComplete(parentKey);
                    boolean unlockable = !complete && canUnlock(entry);
                    // Complete links are drawn bright and wiggle, links to an unlockable child are
                    // middling, the rest are dim.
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

    /**
     * Nodes whose frame rectangle misses the inner map are skipped, the same test entryAt uses for
     * clicks.
     */
    private void drawResearchNodes(GuiGraphics guiGraphics) {
        List<ThaumonomiconData.Entry> entries = visibleEntries();
        Map<String, NodePos> positions = nodePositions(entries);
        for (ThaumonomiconData.Entry entry : entries) {
            NodePos pos = positions.get(entry.key());
            if (pos == null || !insideMap(pos.x() - 2, pos.y() - 2, 26, 26)) {
                continue;
            }
            boolean done = isComplete(entry);
            boolean unlockable = !done && canUnlock(entry);
            // Use the player's tick count when available, realtime otherwise.
            int visualTicks = minecraft != null && minecraft.player != null
                    ? minecraft.player.tickCount
                    : (int)(System.currentTimeMillis() / 50L);
            // pulse runs 0..1 with the tick count, e.g. sin of 0 gives 0.5.
            float pulse = (Mth.sin(visualTicks / 5.0F) + 1.0F) * 0.5F;
            // Done nodes are opaque, unlockable ones pulse between 0.48 and 1.0, and the rest stay
            // at 0.22.
            float alpha = done ? 1.0F : unlockable ? 0.48F + 0.52F * pulse : 0.22F;
            float green = unlockable ? 0.68F + 0.38F * pulse : done ? 1.0F : 0.72F;
            // A direct-purchase entry gets its own frame sprite, chosen among the sprite offsets
            // below.
            boolean latent = isDirectPurchase(entry);
            // The sprite u picks the frame: round flag 54, hidden 230 or 86 by purchase mode,
            // purchase 110, otherwise 0.
            int u = entry.flags() != null && entry.flags().contains("round") ? 54
                    : entry.hidden() ? (latent ? 230 : 86) : latent ? 110 : 0;
            // Drawn before the frame so the animated overlay sits behind the node.
            if (entry.warp() > 0) {
                drawForbidden(guiGraphics, pos.centerX(), pos.centerY());
            }
            drawTintedTexture(guiGraphics, RESEARCH, pos.x() - 2, pos.y() - 2, 26, 26, u, 230.0F,
                    26, 26, 256, 256, green, green, green, alpha);
            if (entry.flags() != null && entry.flags().contains("special")) {
                drawTintedTexture(guiGraphics, RESEARCH, pos.x() - 2, pos.y() - 2, 26, 26, 26.0F, 230.0F,
                        26, 26, 256, 256, green, green, green, alpha);
            }
            // An item icon is tried first, then a texture icon, and only when both are missing are
            // two placeholder squares drawn.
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
                // Unlockable nodes get a pulsing dim of 24–92 alpha; locked nodes a fixed 150.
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
        // Plays a 32-frame strip backwards: frame = 31 − (ticks mod 32), e.g. tick 0 shows frame
        // 31 and tick 33 frame 30; each frame is 64 pixels wide on a 2048 sheet, stretched to an
        // 80-pixel square around the node centre.
        int ticks = minecraft != null && minecraft.player != null
                ? minecraft.player.tickCount
                : (int)(System.currentTimeMillis() / 50L);
        int frame = 31 - Math.floorMod(ticks, 32);
        drawTintedTexture(guiGraphics, NODES, centerX - 40, centerY - 40, 80, 80,
                frame * 64.0F, 320.0F, 64, 64, 2048, 2048,
                0.26666668F, 0.0F, 0.33333334F, 0.66F);
    }

    /**
     * Draws one textured quad straight through a buffer with per-vertex colour. It flushes first
     * so earlier batched draws are not painted over it, and it turns blending off at the end,
     * which is why callers call enableGuiBlend again.
     */
    private static void drawTintedTexture(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, int width,
            int height, float u, float v, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight,
            float red, float green, float blue, float alpha) {
        guiGraphics.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f matrix = guiGraphics.pose().last().pose();
        // UVs are pixel offsets over the texture size, e.g. u 54 and width 26 on a 256 sheet give
        // 0.2109 to 0.3125.
        float minU = u / textureWidth;
        float maxU = (u + sourceWidth) / textureWidth;
        float minV = v / textureHeight;
        float maxV = (v + sourceHeight) / textureHeight;
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        builder.addVertex(matrix, x, y, 0.0F).setUv(minU, minV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x, y + height, 0.0F).setUv(minU, maxV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + width, y + height, 0.0F).setUv(maxU, maxV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + width, y, 0.0F).setUv(maxU, minV).setColor(red, green, blue, alpha);
        MeshData mesh = builder.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        RenderSystem.disableBlend();
    }

    /**
     * The first nine categories go on the left at x −24 and the rest on the right at x 256, with y
     * = (i mod 9) × 24, e.g. index 10 sits on the right at y 24; handleMapCategoryClick uses the
     * same geometry.
     */
    private void drawCategoryTabs(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
            ThaumonomiconData.Category category = categories.get(i);
            boolean rightSide = i >= 9;
            int x = rightSide ? 256 : -24;
            int y = i % 9 * 24;
            boolean selected = category.key().equals(selectedCategory);
            // The selected tab uses one sprite and the others a second; unselected tabs also get a
            // third sprite drawn over their icon after it.
            int sourceX = selected ? 152 : 176;
            enableGuiBlend();
            drawCategoryTabTexture(guiGraphics, x, y, sourceX, rightSide);
            // The icon inset changes with side and selection so it sits inside the tab shape.
            int iconX = rightSide ? x + (selected ? 3 : -5) : x + (selected ? 5 : 13);
            drawCategoryIcon(guiGraphics, category, iconX, y + 4, selected);
            if (!selected) {
                enableGuiBlend();
                drawCategoryTabTexture(guiGraphics, x, y, 200, rightSide);
            }
            if (mouseX >= x && mouseX < x + 24 && mouseY >= y && mouseY < y + 24) {
                hoveredCategory = category;
            }
        }
    }

    private void drawCategoryIcon(GuiGraphics guiGraphics, ThaumonomiconData.Category category, int x, int y,
            boolean selected) {
        drawSmallTextureIcon(guiGraphics, category.icon(), x, y, selected ? 1.0F : 0.48F);
    }

    private void drawSmallTextureIcon(GuiGraphics guiGraphics, String raw, int x, int y) {
        drawSmallTextureIcon(guiGraphics, raw, x, y, 1.0F);
    }

    /**
     * Shows the whole 32×32 texture at 16×16, tinted by brightness; a non-selected category tab
     * passes 0.48.
     */
    private void drawSmallTextureIcon(GuiGraphics guiGraphics, String raw, int x, int y, float brightness) {
        ResourceLocation icon = textureLocation(raw);
        drawTintedTexture(guiGraphics, icon, x, y, 16, 16, 0.0F, 0.0F, 32, 32, 32, 32, brightness, brightness,
                brightness, 1.0F);
    }

    /**
     * Parses the id the same way as texture paths and returns false for an unregistered item so
     * callers can fall back to a texture icon. Depth testing is enabled for the item and turned
     * off again by enableGuiBlend.
     */
    private boolean drawItemIcon(GuiGraphics guiGraphics, String raw, int x, int y) {
        ResourceLocation id = textureLocation(raw);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return false;
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.flush();
        RenderSystem.enableDepthTest();
        guiGraphics.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(id)), x, y);
        guiGraphics.flush();
        enableGuiBlend();
        return true;
    }

    /**
     * Builds the inner map rectangle from the frame origin and scale, e.g. left 100 and scale 1.5
     * give x0 = 124 and x1 = 460.
     */
    private void enableMapScissor(GuiGraphics guiGraphics, int left, int top, float scale) {
        int x0 = left + Math.round(16.0F * scale);
        int y0 = top + Math.round(17.0F * scale);
        int x1 = left + Math.round(240.0F * scale);
        int y1 = top + Math.round(213.0F * scale);
        guiGraphics.enableScissor(x0, y0, x1, y1);
    }

    /**
     * The local mouse values are truncated to ints and stored before drawing, because renderStack
     * and the other page hit tests read them during the draw.
     */
    private void renderBookPage(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float scale = bookScale();
        int left = left(scale, 512);
        int top = top(scale, 384);
        int localMouseX = (int) ((mouseX - left) / scale);
        int localMouseY = (int) ((mouseY - top) / scale);
        detailMouseX = localMouseX;
        detailMouseY = localMouseY;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(left, top, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        enableGuiBlend();
        guiGraphics.blit(BOOK, 0, 0, 0.0F, 0.0F, 512, 362, 512, 512);
        renderResearchDetailPages(guiGraphics);
        guiGraphics.pose().popPose();
    }

    /**
     * With no pages only the left side is drawn, which shows the title or the no-page message.
     */
    private void renderResearchDetailPages(GuiGraphics guiGraphics) {
        List<DetailPage> pages = currentDetailPages();
        if (pages.isEmpty()) {
            drawResearchDetailPage(guiGraphics, 0, false);
        } else {
            // Pages are shown in pairs, so the current page index is kept even.
            int maxStart = Math.max(0, pages.size() - 1);
            if (maxStart % 2 == 1) {
                maxStart--;
            }
            page = Mth.clamp(page, 0, maxStart);
            if (page % 2 == 1) {
                page--;
            }
            drawResearchDetailPage(guiGraphics, page, false);
            drawResearchDetailPage(guiGraphics, page + 1, true);
        }
        // Pairs are counted rounding up, e.g. 5 pages make 3 pairs, and at least 1 pair shows for
        // an empty book.
        int pagePairs = Math.max(1, (pages.size() + 1) / 2);
        int currentPair = Math.min(pagePairs, page / 2 + 1);
        String footer = Component.translatable("screen.thaumcraft.thaumonomicon.page", currentPair, pagePairs).getString();
        // Centred in the 168-pixel right page that starts at 276.
        int footerX = 276 + Math.max(0, (168 - font.width(footer)) / 2);
        guiGraphics.drawString(font, footer, footerX, 318, 6107922, false);
        String backText = Component.translatable("screen.thaumcraft.thaumonomicon.back").getString();
        List<FormattedCharSequence> backLines = font.split(Component.literal(backText), 168);
        int backY = 340;
        // The back label may wrap but only two lines are drawn; the click area in mouseClicked
        // covers those lines.
        for (int i = 0; i < Math.min(2, backLines.size()); i++) {
            FormattedCharSequence line = backLines.get(i);
            int lineX = 276 + Math.max(0, (168 - font.width(line)) / 2);
            guiGraphics.drawString(font, line, lineX, backY + i * 9, 8868128, false);
        }
        boolean hasPrevious = page > 0;
        // Next is offered only while a later pair exists, matching the checks in mouseClicked,
        // mouseScrolled and keyPressed.
        boolean hasNext = page + 2 < pages.size();
        drawPageArrow(guiGraphics, 34, 320, false, hasPrevious);
        drawPageArrow(guiGraphics, 456, 320, true, hasNext);
        if (hasTextScaleControls(pages)) {
            drawTextScaleControls(guiGraphics);
        }
    }

    /**
     * The unmirrored path is a plain blit; the mirrored path draws the same 24×24 sprite with its
     * U values swapped.
     */
    private static void drawCategoryTabTexture(GuiGraphics graphics, int x, int y, int sourceX, boolean mirrored) {
        if (!mirrored) {
            graphics.blit(RESEARCH, x, y, sourceX, 232.0F, 24, 24, 256, 256);
            return;
        }
        // Right-side tabs use the same sprite with its U coordinates swapped to mirror it horizontally.
        graphics.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, RESEARCH);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f matrix = graphics.pose().last().pose();
        float minU = sourceX / 256.0F;
        float maxU = (sourceX + 24.0F) / 256.0F;
        // 232 / 256, the sprite's top row, up to the bottom of the 256-pixel sheet.
        float minV = 0.90625F;
        float maxV = 1.0F;
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        builder.addVertex(matrix, x, y, 0.0F).setUv(maxU, minV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        builder.addVertex(matrix, x, y + 24, 0.0F).setUv(maxU, maxV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        builder.addVertex(matrix, x + 24, y + 24, 0.0F).setUv(minU, maxV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        builder.addVertex(matrix, x + 24, y, 0.0F).setUv(minU, minV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        MeshData mesh = builder.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        RenderSystem.disableBlend();
    }

    /**
     * Shown on an empty book or when either visible page is text or aspects; && binds tighter than
     * ||, so each index check guards its own get.
     */
    private boolean hasTextScaleControls(List<DetailPage> pages) {
        return pages.isEmpty() || page < pages.size() && hasReadableText(pages.get(page))
                || page + 1 < pages.size() && hasReadableText(pages.get(page + 1));
    }

    /**
     * ASPECTS pages count as readable because their labels are text.
     */
    private boolean hasReadableText(DetailPage page) {
        return page.type() == DetailPageType.TEXT || page.type() == DetailPageType.ASPECTS;
    }

    /**
     * The 0.001 margins absorb float error from 0.1 steps when deciding whether a bound has been
     * reached.
     */
    private void drawTextScaleControls(GuiGraphics guiGraphics) {
        int plusX = 206;
        drawTextScaleButton(guiGraphics, 186, "-", bookTextScale > 0.801F);
        drawTextScaleButton(guiGraphics, plusX, "+", bookTextScale < 1.599F);
    }

    private void drawTextScaleButton(GuiGraphics guiGraphics, int x, String label, boolean enabled) {
        boolean hovered = detailMouseX >= x && detailMouseX < x + 16 && detailMouseY >= 319 && detailMouseY < 336;
        drawScaleButton(guiGraphics, TEXT_SCALE_BUTTONS, x, 319, label, enabled, hovered);
    }

    /**
     * The sprite sheet is 32×17 with the minus sprite at u 0 and the plus sprite at u 16; disabled
     * buttons are darkened and partly transparent.
     */
    private void drawScaleButton(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, String label,
            boolean enabled, boolean hovered) {
        float brightness = enabled ? 1.0F : 0.48F;
        float alpha = enabled ? 1.0F : 0.68F;
        float sourceU = "+".equals(label) ? 16.0F : 0.0F;
        drawTintedTexture(guiGraphics, texture, x, y, 16, 17, sourceU, 0.0F, 16, 17, 32, 17, brightness, brightness,
                brightness, alpha);
        if (hovered && enabled) {
            guiGraphics.fill(x, y, x + 16, y + 17, 587202559);
        }
    }

    private static boolean insideScaleButton(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 17;
    }

    /**
     * The left page starts at x 58 and the right at 276, both 168 wide and 250 tall from y 62. The
     * very first page also carries the title block and is pushed 22 pixels down to make room.
     */
    private void drawResearchDetailPage(GuiGraphics guiGraphics, int pageIndex, boolean rightSide) {
        int x = rightSide ? 276 : 58;
        int y = 62;
        int height = 250;
        if (selectedEntry == null) {
            drawWrapped(guiGraphics, Component.translatable("screen.thaumcraft.thaumonomicon.no_page").getString(), x, y,
                    168, height, 1118481);
            return;
        }
        if (pageIndex == 0 && !rightSide) {
            drawResearchTitle(guiGraphics, x, y - 36, 168);
            y += 22;
            height -= 22;
        }
        List<DetailPage> pages = currentDetailPages();
        // A right page past the end stays blank.
        if (pageIndex >= pages.size()) {
            return;
        }
        DetailPage page = pages.get(pageIndex);
        if (page.type() == DetailPageType.ARCANE_RECIPE) {
            drawArcaneRecipePage(guiGraphics, page.arcaneRecipe(), x, y, 168, height);
            return;
        }
        if (page.type() == DetailPageType.CRUCIBLE_RECIPE) {
            drawCrucibleRecipePage(guiGraphics, page.crucibleRecipe(), x, y, 168, height);
            return;
        }
        if (page.type() != DetailPageType.INFUSION_RECIPE && page.type() != DetailPageType.INFUSION_ENCHANTMENT_RECIPE) {
            if (page.type() == DetailPageType.NORMAL_RECIPE) {
                drawNormalRecipePage(guiGraphics, page.normalRecipe(), x, y, 168);
                return;
            }
            if (page.type() == DetailPageType.SMELTING_RECIPE) {
                drawSmeltingRecipePage(guiGraphics, page.smeltingRecipe(), x, y, 168);
                return;
            }
            if (page.type() == DetailPageType.CONSTRUCT) {
                drawConstructPage(guiGraphics, page.construct(), x, y, 168, height);
                return;
            }
            if (page.type() == DetailPageType.ASPECTS) {
                drawAspectKnowledgePage(guiGraphics, page.aspectPage(), x, y, 168);
                return;
            }
            // Text pages hold a translation key; the translated text is turned into markup, which
            // may change its scale to fit.
            String pageKey = page.textKey().strip();
            String text = normalizeMarkup(Component.translatable(pageKey).getString());
            drawMarkup(guiGraphics, text, x, y, 168, height, 1118481);
            return;
        }
        drawInfusionRecipePage(guiGraphics, page.infusionRecipe(), x, y, 168, height);
    }

    /**
     * Draws rule lines above and below the title; a title that fits within width − 12 is centred.
     */
    private void drawResearchTitle(GuiGraphics guiGraphics, int x, int y, int width) {
        String title = Component.translatable(selectedEntry.titleKey()).getString();
        enableGuiBlend();
        guiGraphics.blit(BOOK, x + width / 2 - 48, y + 2, 24.0F, 184.0F, 96, 4, 256, 256);
        guiGraphics.blit(BOOK, x + width / 2 - 48, y + 26, 24.0F, 184.0F, 96, 4, 256, 256);
        int titleWidth = font.width(title);
        if (titleWidth <= width - 12) {
            guiGraphics.drawString(font, title, x + (width - titleWidth) / 2, y + 12, 2102282, false);
            return;
        }
        // Titles too wide for the page are scaled down to fit.
        float scale = (width - 12.0F) / titleWidth;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + 6, y + 12, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, title, 0, 0, 2102282, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Inactive arrows are not drawn at all; the bob factor runs from −0.1 to 0.3, so the arrow
     * grows and shrinks between 0.9× and 1.3× about its centre.
     */
    private void drawPageArrow(GuiGraphics guiGraphics, int x, int y, boolean right, boolean active) {
        if (!active) {
            return;
        }
        int ticks = minecraft != null && minecraft.player != null ? minecraft.player.tickCount
                : (int) (System.currentTimeMillis() / 50L);
        float bob = Mth.sin(ticks / 3.0F) * 0.2F + 0.1F;
        enableGuiBlend();
        drawScaledBookSprite(guiGraphics, x, y, right ? 12.0F : 0.0F, 184.0F, 12, 8, bob);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Scales about the sprite's centre by translating there first.
     */
    private void drawScaledBookSprite(GuiGraphics guiGraphics, int x, int y, float u, float v, int width, int height,
            float scale) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + width / 2.0F, y + height / 2.0F, 0.0F);
        guiGraphics.pose().scale(1.0F + scale, 1.0F + scale, 1.0F);
        guiGraphics.blit(BOOK, -width / 2, -height / 2, u, v, width, height, 256, 256);
        guiGraphics.pose().popPose();
    }

    private List<String> currentEntryPages() {
        return entryTextPages(selectedEntry);
    }

    private List<String> entryTextPages(ThaumonomiconData.Entry entry) {
        if (entry != null && entry.pages() != null) {
            return entry.pages().stream().filter(page -> page != null && !page.isBlank()).map(this::visibleTextPage)
                    .filter(page -> page != null && !page.isBlank()).toList();
        }
        return List.of();
    }

    private String visibleTextPage(String page) {
        return ResearchNavigationRules.visibleTextPage(page, this::isComplete);
    }

    /**
     * Rebuilds only when the entry key, the sync version or the recipe manager object changes; the
     * manager is compared by identity, so a new manager from a new level also rebuilds.
     */
    private List<DetailPage> currentDetailPages() {
        // No selection maps to the key "" and builds an empty page list.
        String researchKey = selectedEntry == null ? "" : selectedEntry.key();
        Object recipeContext = minecraft != null && minecraft.level != null ? minecraft.level.getRecipeManager() : null;
        // Rebuild the cached pages when the entry, research state or recipe manager changes.
        if (!Objects.equals(cachedDetailResearchKey, researchKey)
                || cachedDetailResearchSyncVersion != researchSyncVersion || cachedDetailRecipeContext != recipeContext) {
            cachedDetailResearchKey = researchKey;
            cachedDetailResearchSyncVersion = researchSyncVersion;
            cachedDetailRecipeContext = recipeContext;
            cachedDetailPages = detailPagesFor(selectedEntry);
        }
        return cachedDetailPages;
    }

    /**
     * Collects every kind of recipe display for the research, lets ResearchPageIndex decide which
     * pages show given the player's completed research, and turns each resolved page into a
     * DetailPage. Several candidates on one page become a grouped display whose variants cycle.
     */
    private List<DetailPage> detailPagesFor(ThaumonomiconData.Entry entry) {
        if (entry == null) {
            return List.of();
        }
        String researchKey = entry.key();
        List<ArcaneRecipeDisplay> arcaneRecipes = arcaneRecipesFor(researchKey);
        List<CrucibleRecipeDisplay> crucibleRecipes = crucibleRecipesFor(researchKey);
        List<InfusionRecipeDisplay> infusionRecipes = infusionRecipesFor(researchKey, false);
        List<InfusionRecipeDisplay> enchantmentRecipes = infusionRecipesFor(researchKey, true);
        List<ConstructDisplay> constructs = constructsFor(researchKey);
        List<NormalRecipeDisplay> normalRecipes = normalRecipesFor(researchKey);
        List<SmeltingRecipeDisplay> smeltingRecipes = smeltingRecipesFor(researchKey);

        EnumMap<ResearchPageIndex.PageType, List<?>> candidates = new EnumMap<>(ResearchPageIndex.PageType.class);
        candidates.put(ResearchPageIndex.PageType.ARCANE, arcaneRecipes);
        candidates.put(ResearchPageIndex.PageType.CRUCIBLE, crucibleRecipes);
        candidates.put(ResearchPageIndex.PageType.INFUSION, infusionRecipes);
        candidates.put(ResearchPageIndex.PageType.INFUSION_ENCHANTMENT, enchantmentRecipes);
        candidates.put(ResearchPageIndex.PageType.CONSTRUCT, constructs);
        candidates.put(ResearchPageIndex.PageType.NORMAL, normalRecipes);
        candidates.put(ResearchPageIndex.PageType.SMELTING, smeltingRecipes);

        ResearchPageIndex.Resolution resolution = ResearchPageIndex.resolve(researchKey, this::isComplete, candidates);
        if (!resolution.valid()) {
            // Unresolved pages are logged on every rebuild, not just once.
            resolution.issues().forEach(issue -> Thaumcraft.LOGGER.error("Thaumonomicon page unresolved: {}", issue));
        }

        ArrayList<DetailPage> pages = new ArrayList<>(resolution.pages().size());
        for (ResearchPageIndex.ResolvedPage resolved : resolution.pages()) {
            ResearchPageIndex.Page definition = resolved.definition();
            pages.add(switch (definition.type()) {
                // Concealed text pages are drawn as plain text; concealment has already been
                // settled by the resolver.
                case TEXT, TEXT_CONCEALED -> DetailPage.text(definition.text());
                case ARCANE -> DetailPage.arcane(groupArcane(resolved.candidates()));
                case CRUCIBLE -> DetailPage.crucible(groupCrucible(resolved.candidates()));
                case INFUSION -> DetailPage.infusion(groupInfusion(resolved.candidates()), false);
                case INFUSION_ENCHANTMENT -> DetailPage.infusion(groupInfusion(resolved.candidates()), true);
                // Construct and smelting pages take only the first candidate.
                case CONSTRUCT -> DetailPage.construct(candidate(resolved.candidates(), ConstructDisplay.class));
                case NORMAL -> DetailPage.normal(groupNormal(resolved.candidates()));
                case SMELTING -> DetailPage.smelting(candidate(resolved.candidates(), SmeltingRecipeDisplay.class));
            });
        }

        // The ASPECTS research gets one extra page per aspect layout page, placed after the
        // resolved pages.
        if ("ASPECTS".equals(researchKey)) {
            ResearchAspectPageLayout.pages(DISCOVERED_ASPECTS, ASPECT_POOL).stream()
                    .map(DetailPage::aspects)
                    .forEach(pages::add);
        }
        // An immutable copy, so the cached list cannot be changed by a caller.
        return List.copyOf(pages);
    }

    /**
     * A single candidate is shown as it is; several become a grouped display. An empty list would
     * throw in grouped.
     */
    private ArcaneRecipeDisplay groupArcane(List<?> values) {
        List<ArcaneRecipeDisplay> displays = candidates(values, ArcaneRecipeDisplay.class);
        return displays.size() == 1 ? displays.getFirst() : ArcaneRecipeDisplay.grouped(displays);
    }

    private CrucibleRecipeDisplay groupCrucible(List<?> values) {
        List<CrucibleRecipeDisplay> displays = candidates(values, CrucibleRecipeDisplay.class);
        return displays.size() == 1 ? displays.getFirst() : CrucibleRecipeDisplay.grouped(displays);
    }

    private InfusionRecipeDisplay groupInfusion(List<?> values) {
        List<InfusionRecipeDisplay> displays = candidates(values, InfusionRecipeDisplay.class);
        return displays.size() == 1 ? displays.getFirst() : InfusionRecipeDisplay.grouped(displays);
    }

    private NormalRecipeDisplay groupNormal(List<?> values) {
        List<NormalRecipeDisplay> displays = candidates(values, NormalRecipeDisplay.class);
        return displays.size() == 1 ? displays.getFirst() : NormalRecipeDisplay.grouped(displays);
    }

    /**
     * Casts the first value; it throws when the list is empty or holds another type.
     */
    private static <T> T candidate(List<?> values, Class<T> type) {
        return type.cast(values.getFirst());
    }

    /**
     * Casts every value, failing on the first one of another type.
     */
    private static <T> List<T> candidates(List<?> values, Class<T> type) {
        return values.stream().map(type::cast).toList();
    }

    /**
     * bootstrap runs before reading the API recipe list. Recipes are ordered by recipeOrder;
     * Stream.sorted is stable on an ordered stream, so equal ranks keep their registration order.
     * Recipes that give no display are dropped.
     */
    private List<ArcaneRecipeDisplay> arcaneRecipesFor(String researchKey) {
        if (researchKey == null || researchKey.isBlank()) {
            return List.of();
        }
        TCArcaneRecipes.bootstrap();
        List<ArcaneRecipeDisplay> displays = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(IArcaneRecipe.class::isInstance)
                .map(IArcaneRecipe.class::cast)
                .filter(recipe -> arcanePageResearch(researchKey, recipe))
                .sorted(java.util.Comparator.comparingInt(recipe -> recipeOrder(researchKey,
                        representativeArcaneOutput(recipe))))
                .map(this::arcaneDisplay)
                .filter(java.util.Objects::nonNull)
                .toList();
        return displays;
    }

    /**
     * JARLABEL shows only the recipe making the essentia jar, whatever research that recipe names;
     * DISTILESSENTIA leaves it out. Every other key matches the recipe's own research.
     */
    private boolean arcanePageResearch(String researchKey, IArcaneRecipe recipe) {
        ItemStack output = representativeArcaneOutput(recipe);
        String path = output.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(output.getItem()).getPath();
        if ("JARLABEL".equals(researchKey)) {
            return "jar_of_essentia".equals(path);
        }
        if ("DISTILESSENTIA".equals(researchKey) && "jar_of_essentia".equals(path)) {
            return false;
        }
        return researchKey.equals(recipe.getResearch());
    }

    /**
     * A recipe with no output still gets one for the SCEPTRE research: a built wand of fixed
     * parts, so its page and ordering have an item.
     */
    private ItemStack representativeArcaneOutput(IArcaneRecipe recipe) {
        ItemStack output = recipe.getRecipeOutput();
        if (output != null && !output.isEmpty()) {
            return output;
        }
        if ("SCEPTRE".equals(recipe.getResearch())) {
            return TCFunctionalItems.WandCastingItem.createWandFor("silverwood", "thaumium", true);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Shaped recipes keep their own grid size; shapeless ones are laid out 3×3. Any other recipe
     * gets no display unless it belongs to SCEPTRE.
     */
    private ArcaneRecipeDisplay arcaneDisplay(IArcaneRecipe recipe) {
        ItemStack output = representativeArcaneOutput(recipe);
        if (output.isEmpty()) {
            return null;
        }
        if (recipe instanceof ShapedArcaneRecipe shaped) {
            return new ArcaneRecipeDisplay(output.copy(), recipe.getAspects(), Arrays.asList(shaped.getInput()),
                    shaped.width, shaped.height, false);
        }
        if (recipe instanceof ShapelessArcaneRecipe shapeless) {
            return new ArcaneRecipeDisplay(output.copy(), recipe.getAspects(), new ArrayList<>(shapeless.getInput()),
                    3, 3, true);
        }
        if ("SCEPTRE".equals(recipe.getResearch())) {
            // Each primal costs cap cost × rod cost × 1.5, truncated; for instance factors 2 and 3
            // would give 9.
            int cost = (int) (TCFunctionalItems.WandCastingItem.capCraftCost("thaumium")
                    * TCFunctionalItems.WandCastingItem.rodCraftCost("silverwood") * 1.5F);
            AspectList aspects = new AspectList();
            for (Aspect aspect : Aspect.primals()) {
                aspects.add(aspect, cost);
            }
            ItemStack cap = new ItemStack(TCItems.WAND_CAP_THAUMIUM.get());
            // Row-major 3×3 slots: the top row holds a cap and a charm on the right, the middle
            // row the rod and a cap, and the bottom-left corner a cap.
            return new ArcaneRecipeDisplay(output.copy(), aspects, List.of(ItemStack.EMPTY, cap.copy(),
                    new ItemStack(TCItems.PRIMAL_CHARM.get()), ItemStack.EMPTY,
                    new ItemStack(TCItems.WAND_ROD_SILVERWOOD.get()), cap.copy(), cap.copy(), ItemStack.EMPTY,
                    ItemStack.EMPTY), 3, 3, false);
        }
        return null;
    }

    /**
     * Needs a loaded level for its recipe manager; ids listed by the vanilla recipe index that the
     * manager does not know are skipped.
     */
    private List<NormalRecipeDisplay> normalRecipesFor(String researchKey) {
        if (minecraft == null || minecraft.level == null) {
            return List.of();
        }
        List<NormalRecipeDisplay> displays = ThaumonomiconVanillaRecipeIndex.craftingFor(researchKey)
                .stream()
                .map(recipeId -> minecraft.level.getRecipeManager().byKey(recipeId).orElse(null))
                .filter(java.util.Objects::nonNull)
                .flatMap(holder -> normalDisplays(holder).stream())
                .toList();
        return displays;
    }

    /**
     * One variant per aspect pairs a blank label with that aspect's phial and outputs a label
     * filtered to the aspect; a second display shows the blank label alone. Both use a shapeless
     * 3×1 layout.
     */
    private List<NormalRecipeDisplay> jarLabelDisplays(ResourceLocation recipeId) {
        ArrayList<NormalRecipeVariant> aspectVariants = new ArrayList<>();
        for (Aspect aspect : Aspect.ordered()) {
            ItemStack output = new ItemStack(TCItems.JAR_LABEL.get());
            CustomData.update(DataComponents.CUSTOM_DATA, output, tag -> tag.putString("AspectFilter", aspect.tag()));
            aspectVariants.add(new NormalRecipeVariant(output, List.of(
                    List.of(new ItemStack(TCItems.JAR_LABEL.get())), List.of(phialFor(aspect)))));
        }
        NormalRecipeDisplay filtered = new NormalRecipeDisplay(recipeId, List.copyOf(aspectVariants), 3, 1, true);
        NormalRecipeDisplay blank = new NormalRecipeDisplay(recipeId, List.of(new NormalRecipeVariant(
                new ItemStack(TCItems.JAR_LABEL.get()), List.of(List.of(new ItemStack(TCItems.JAR_LABEL.get()))))),
                3, 1, true);
        return List.of(filtered, blank);
    }

    /**
     * Uses the aspect-specific phial item when one is registered; otherwise the generic phial is
     * given an Aspect entry in its custom data.
     */
    private ItemStack phialFor(Aspect aspect) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("thaumcraft",
                "phial_of_essentia_" + aspect.tag());
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(TCItems.PHIAL_OF_ESSENTIA.get());
        ItemStack phial = new ItemStack(item);
        if (item == TCItems.PHIAL_OF_ESSENTIA.get()) {
            CustomData.update(DataComponents.CUSTOM_DATA, phial, tag -> tag.putString("Aspect", aspect.tag()));
        }
        return phial;
    }

    /**
     * Shows nine knowledge fragments making research notes marked as unknown research.
     */
    private NormalRecipeDisplay unknownResearchDisplay(ResourceLocation recipeId) {
        ItemStack output = new ItemStack(TCItems.RESEARCH_NOTES.get());
        CustomData.update(DataComponents.CUSTOM_DATA, output, tag -> tag.putBoolean("UnknownResearch", true));
        ArrayList<List<ItemStack>> input = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            input.add(List.of(new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get())));
        }
        return new NormalRecipeDisplay(recipeId, List.of(new NormalRecipeVariant(output, List.copyOf(input))),
                3, 3, false);
    }

    /**
     * Two recipe paths are drawn by hand; any other recipe shows its result with the alternatives
     * for each ingredient.
     */
    private List<NormalRecipeDisplay> normalDisplays(RecipeHolder<?> holder) {
        ResourceLocation recipeId = holder.id();
        if (recipeId.getPath().equals("jar_label")) {
            return jarLabelDisplays(recipeId);
        }
        if (recipeId.getPath().equals("unknown_research")) {
            return List.of(unknownResearchDisplay(recipeId));
        }
        Recipe<?> recipe = holder.value();
        ItemStack output = recipe.getResultItem(minecraft.level.registryAccess()).copy();
        if (output.isEmpty()) {
            return List.of();
        }
        List<List<ItemStack>> input = recipe.getIngredients().stream()
                .map(this::ingredientAlternatives)
                .toList();
        int recipeWidth = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        // Non-shaped recipes get width 3 and a height of ceil(n / 3), at least 1, e.g. 4
        // ingredients give (4 + 2) / 3 = 2.
        int recipeHeight = recipe instanceof ShapedRecipe shaped ? shaped.getHeight()
                : Math.max(1, (input.size() + 2) / 3);
        boolean shapeless = recipe instanceof ShapelessRecipe;
        NormalRecipeVariant variant = new NormalRecipeVariant(output, input);
        return List.of(new NormalRecipeDisplay(recipeId, List.of(variant), recipeWidth, recipeHeight, shapeless));
    }

    /**
     * Each match is copied so drawing cannot change the ingredient's own stacks; an empty
     * ingredient gives an empty list and a blank slot.
     */
    private List<ItemStack> ingredientAlternatives(Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) {
            return List.of();
        }
        return java.util.Arrays.stream(ingredient.getItems())
                .map(ItemStack::copy)
                .toList();
    }

    /**
     * Needs a loaded level; missing ids and recipes without a usable input or output are dropped.
     */
    private List<SmeltingRecipeDisplay> smeltingRecipesFor(String researchKey) {
        if (minecraft == null || minecraft.level == null) {
            return List.of();
        }
        return ThaumonomiconVanillaRecipeIndex.smeltingFor(researchKey).stream()
                .map(recipeId -> minecraft.level.getRecipeManager().byKey(recipeId).orElse(null))
                .filter(java.util.Objects::nonNull)
                .map(holder -> smeltingDisplay(holder.id(), holder.value()))
                .filter(java.util.Objects::nonNull)
                .toList();
    }

    /**
     * Only the first ingredient is shown; null when there are no ingredients or the input or
     * output is empty.
     */
    private SmeltingRecipeDisplay smeltingDisplay(ResourceLocation recipeId, Recipe<?> recipe) {
        if (recipe.getIngredients().isEmpty()) {
            return null;
        }
        List<ItemStack> input = ingredientAlternatives(recipe.getIngredients().getFirst());
        ItemStack output = recipe.getResultItem(minecraft.level.registryAccess()).copy();
        return input.isEmpty() || output.isEmpty() ? null : new SmeltingRecipeDisplay(recipeId, input, output);
    }

    /**
     * bootstrap runs before reading the API recipe list; the page match is decided by
     * ResearchPageRepresentatives, and each display receives the result of copying the recipe's
     * aspects.
     */
    private List<CrucibleRecipeDisplay> crucibleRecipesFor(String researchKey) {
        if (researchKey == null || researchKey.isBlank()) {
            return List.of();
        }
        TCArcaneRecipes.bootstrap();
        List<CrucibleRecipeDisplay> displays = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(CrucibleRecipe.class::isInstance)
                .map(CrucibleRecipe.class::cast)
                .filter(recipe -> ResearchPageRepresentatives.matchesCruciblePage(researchKey, recipe))
                .map(recipe -> new CrucibleRecipeDisplay(recipe.getRecipeOutput(), recipe.catalyst,
                        recipe.aspects.copy()))
                .toList();
        return displays;
    }

    /**
     * Selects recipes for the research of the requested kind only, so plain and enchantment
     * recipes land on separate page types. Enchantment recipes rank last because their output is
     * empty.
     */
    private List<InfusionRecipeDisplay> infusionRecipesFor(String researchKey, boolean enchantment) {
        if (researchKey == null || researchKey.isBlank()) {
            return List.of();
        }
        TCInfusionRecipes.bootstrap();
        List<InfusionRecipeDisplay> displays = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(InfusionRecipe.class::isInstance)
                .map(InfusionRecipe.class::cast)
                .filter(recipe -> researchKey.equals(recipe.research()))
                .filter(recipe -> recipe instanceof InfusionEnchantmentRecipe == enchantment)
                .sorted(java.util.Comparator.comparingInt(recipe -> recipeOrder(researchKey,
                        recipe instanceof InfusionEnchantmentRecipe
                                ? ItemStack.EMPTY
                                : recipe.output(ResearchPageRepresentatives.infusionCentral(recipe)))))
                .map(this::infusionDisplay)
                .toList();
        return displays;
    }

    /**
     * Output, components, aspects, instability and experience cost are all computed for one
     * representative central item.
     */
    private InfusionRecipeDisplay infusionDisplay(InfusionRecipe recipe) {
        ItemStack central = ResearchPageRepresentatives.infusionCentral(recipe);
        ItemStack output = recipe instanceof InfusionEnchantmentRecipe ? ItemStack.EMPTY
                : recipe.output(central);
        ResourceKey<Enchantment> enchantment = recipe instanceof InfusionEnchantmentRecipe enchanment
                ? enchanment.enchantment()
                : null;
        return new InfusionRecipeDisplay(output, central, recipe.components(central), recipe.aspects(central),
                recipe.instability(central), enchantment, recipe.experienceCost(central));
    }

    /**
     * Ranks an output by its place in a fixed per-research list; unlisted outputs rank just after
     * the listed ones and empty outputs last, e.g. for DISTILESSENTIA arcane_alembic ranks 2, an
     * unlisted item 5 and an empty output Integer.MAX_VALUE.
     */
    private int recipeOrder(String researchKey, ItemStack output) {
        if (output == null || output.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(output.getItem());
        String path = id == null ? "" : id.getPath();
        List<String> order = switch (researchKey) {
            case "INFUSION" -> List.of("infusion_matrix", "infusion_pedestal");
            case "VISPOWER" -> List.of("node_transducer", "node_relay");
            case "ENCHFABRIC" -> List.of("enchanted_fabric", "thaumaturge_robe", "thaumaturge_leggings",
                    "thaumaturge_boots");
            case "DISTILESSENTIA" -> List.of("alchemical_furnace", "vis_filter", "arcane_alembic",
                    "alchemical_construct", "jar_of_essentia");
            case "TUBES" -> List.of("essentia_tube", "essentia_valve", "resonator");
            case "CENTRIFUGE" -> List.of("essentia_centrifuge", "essentia_buffer");
            case "WARDEDARCANA" -> List.of("arcane_door", "iron_arcane_key", "gold_arcane_key",
                    "arcane_pressure_plate", "warded_glass");
            case "RUNICARMOR" -> List.of("runic_ring", "runic_amulet", "runic_girdle");
            default -> List.of();
        };
        int rank = order.indexOf(path);
        return rank < 0 ? order.size() : rank;
    }

    /**
     * At most one construct per research key; other keys get none.
     */
    private List<ConstructDisplay> constructsFor(String researchKey) {
        ConstructDisplay construct = switch (researchKey) {
            case "THAUMONOMICON" -> simpleWandConstruct(new ItemStack(Items.BOOKSHELF));
            case "ARCTABLE" -> simpleWandConstruct(new ItemStack(TCBlocks.TABLE.get()));
            case "RESTABLE" -> researchTableConstruct();
            case "CRUCIBLE" -> simpleWandConstruct(new ItemStack(Items.CAULDRON));
            case "INFERNALFURNACE" -> infernalFurnaceConstruct();
            case "INFUSION" -> infusionAltarConstruct();
            case "NODEJAR" -> nodeJarConstruct();
            case "THAUMATORIUM" -> thaumatoriumConstruct();
            case "ADVALCHEMYFURNACE" -> advancedAlchemicalFurnaceConstruct();
            default -> null;
        };
        return construct == null ? List.of() : List.of(construct);
    }

    /**
     * One column, two layers: the wand in layer 0, drawn on top, and the target block below it.
     */
    private ConstructDisplay simpleWandConstruct(ItemStack target) {
        return new ConstructDisplay(new AspectList(),
                List.of(new ItemStack(TCItems.WOOD_IRON_WAND.get()), target), 1, 2, 1);
    }

    /**
     * Layer 0 holds no slot at the back and the scribing tools at the front; layer 1 holds two
     * tables. Within a layer the first slot is the back one (z = depth − 1).
     */
    private ConstructDisplay researchTableConstruct() {
        return new ConstructDisplay(new AspectList(), Arrays.asList(
                null,
                new ItemStack(TCItems.SCRIBING_TOOLS.get()),
                new ItemStack(TCBlocks.TABLE.get()),
                new ItemStack(TCBlocks.TABLE.get())
        ), 1, 2, 2);
    }

    /**
     * Three 3×3 layers read from top to bottom; the empty stack in the top centre draws as a ghost
     * outline.
     */
    private ConstructDisplay infernalFurnaceConstruct() {
        ItemStack nether = new ItemStack(Items.NETHER_BRICKS);
        ItemStack obsidian = new ItemStack(Items.OBSIDIAN);
        ArrayList<ItemStack> blocks = new ArrayList<>();
        addConstructLayer(blocks,
                nether, obsidian, nether,
                obsidian, ItemStack.EMPTY, obsidian,
                nether, obsidian, nether);
        addConstructLayer(blocks,
                nether, obsidian, nether,
                obsidian, new ItemStack(Items.LAVA_BUCKET), new ItemStack(Items.IRON_BARS),
                nether, obsidian, nether);
        addConstructLayer(blocks,
                nether, obsidian, nether,
                obsidian, obsidian, obsidian,
                nether, obsidian, nether);
        return new ConstructDisplay(new AspectList()
                .add(Aspect.FIRE, 50)
                .add(Aspect.EARTH, 50), blocks, 3, 3, 3);
    }

    /**
     * Null slots are not drawn at all, while the empty ghost stacks in the top corners draw as
     * outlines.
     */
    private ConstructDisplay infusionAltarConstruct() {
        ArrayList<ItemStack> blocks = new ArrayList<>();
        ItemStack ghost = ItemStack.EMPTY;
        ItemStack matrix = new ItemStack(TCBlocks.INFUSION_MATRIX.get());
        ItemStack pedestal = new ItemStack(TCBlocks.INFUSION_PEDESTAL.get());
        ItemStack brick = new ItemStack(TCBlocks.ARCANE_STONE_BRICKS.get());
        ItemStack stone = new ItemStack(TCBlocks.ARCANE_STONE.get());
        addConstructLayer(blocks,
                ghost, null, ghost,
                null, matrix, null,
                ghost, null, ghost);
        addConstructLayer(blocks,
                stone, null, stone,
                null, null, null,
                stone, null, stone);
        addConstructLayer(blocks,
                brick, null, brick,
                null, pedestal, null,
                brick, null, brick);
        AspectList cost = new AspectList()
                .add(Aspect.FIRE, 25)
                .add(Aspect.EARTH, 25)
                .add(Aspect.ORDER, 25)
                .add(Aspect.AIR, 25)
                .add(Aspect.ENTROPY, 25)
                .add(Aspect.WATER, 25);
        return new ConstructDisplay(cost, blocks, 3, 3, 3);
    }

    /**
     * Four layers, so drawConstructPage shrinks it (height above 3).
     */
    private ConstructDisplay nodeJarConstruct() {
        ArrayList<ItemStack> blocks = new ArrayList<>();
        ItemStack slab = new ItemStack(Items.OAK_SLAB);
        ItemStack glass = new ItemStack(Items.GLASS);
        addConstructLayer(blocks,
                slab, slab, slab,
                slab, slab, slab,
                slab, slab, slab);
        addConstructLayer(blocks,
                glass, glass, glass,
                glass, glass, glass,
                glass, glass, glass);
        addConstructLayer(blocks,
                glass, glass, glass,
                glass, new ItemStack(TCItems.AURA_NODE.get()), glass,
                glass, glass, glass);
        addConstructLayer(blocks,
                glass, glass, glass,
                glass, glass, glass,
                glass, glass, glass);
        AspectList cost = new AspectList();
        for (Aspect aspect : Aspect.primals()) {
            cost.add(aspect, 70);
        }
        return new ConstructDisplay(cost, blocks, 3, 4, 3);
    }

    /**
     * A single column of three blocks.
     */
    private ConstructDisplay thaumatoriumConstruct() {
        return new ConstructDisplay(new AspectList()
                .add(Aspect.FIRE, 15)
                .add(Aspect.ORDER, 30)
                .add(Aspect.WATER, 30), List.of(
                new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()),
                new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()),
                new ItemStack(TCBlocks.CRUCIBLE.get())), 1, 3, 1);
    }

    /**
     * Two 3×3 layers; the empty top centre shows as a ghost outline.
     */
    private ConstructDisplay advancedAlchemicalFurnaceConstruct() {
        ArrayList<ItemStack> blocks = new ArrayList<>();
        ItemStack alembic = new ItemStack(TCBlocks.ARCANE_ALEMBIC.get());
        ItemStack construct = new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get());
        ItemStack advanced = new ItemStack(TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get());
        addConstructLayer(blocks,
                alembic, construct, alembic,
                construct, ItemStack.EMPTY, construct,
                alembic, construct, alembic);
        addConstructLayer(blocks,
                advanced, advanced, advanced,
                advanced, new ItemStack(TCBlocks.ALCHEMICAL_FURNACE.get()), advanced,
                advanced, advanced, advanced);
        return new ConstructDisplay(new AspectList()
                .add(Aspect.FIRE, 50)
                .add(Aspect.WATER, 50)
                .add(Aspect.ORDER, 50), blocks, 3, 2, 3);
    }

    /**
     * Appends the slots in the order drawConstructPage reads them; Arrays.asList accepts the null
     * entries some layouts use.
     */
    private void addConstructLayer(ArrayList<ItemStack> blocks, ItemStack... layer) {
        blocks.addAll(Arrays.asList(layer));
    }

    private void drawArcaneRecipePage(GuiGraphics guiGraphics, ArcaneRecipeDisplay recipe, int x, int y, int width, int height) {
        if (recipe == null) {
            return;
        }
        // The shown variant moves on every 20 ticks.
        recipe = recipe.current(cycleIndex(Math.max(1, recipe.variants().size())));

        drawRecipeOutputTitle(guiGraphics, recipe.output(), "recipe.type.arcane",
                "Arcane Crafting", x + width / 2, y, width);
        int centerX = x + width / 2;
        // The overlay is drawn at double scale, so every overlay offset is doubled when placing
        // items.
        int overlayX = centerX - 28 * 2;
        int overlayY = y + 8;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 2, 27, 112.0F, 15.0F, 52, 52, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 20, 7, 20.0F, 3.0F, 16, 16, 256, 256);
        guiGraphics.pose().popPose();
        renderStack(guiGraphics, recipe.output(), overlayX + 24 * 2, overlayY + 11 * 2);

        int gridX = overlayX + 8 * 2;
        int gridY = overlayY + 33 * 2;
        List<Object> input = recipe.input();
        if (recipe.shapeless()) {
            // Shapeless input fills the grid row-major up to nine slots.
            for (int i = 0; i < input.size() && i < 9; i++) {
                renderIngredient(guiGraphics, input.get(i), gridX + (i % 3) * 32, gridY + (i / 3) * 32);
            }
        } else {
            for (int ix = 0; ix < recipe.width() && ix < 3; ix++) {
                for (int iy = 0; iy < recipe.height() && iy < 3; iy++) {
                    // Row-major over the recipe's own width, e.g. a 2×2 recipe puts slot (1,1) at
                    // index 3.
                    int index = ix + iy * recipe.width();
                    if (index >= 0 && index < input.size()) {
                        renderIngredient(guiGraphics, input.get(index), gridX + ix * 32, gridY + iy * 32);
                    }
                }
            }
        }

        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y + 82 * 2, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        drawTintedTexture(guiGraphics, BOOK_OVERLAY, 0, 0, 12, 12, 68.0F, 76.0F, 12, 12, 256, 256, 1.0F, 1.0F, 1.0F, 0.4F);
        guiGraphics.pose().popPose();
        // The cost row sits at most 172 below the top, or 28 above the bottom when the page is
        // shorter.
        drawAspectCost(guiGraphics, recipe.aspects(), x, y + Math.min(172, height - 28), width);
    }

    /**
     * The shown variant changes every 20 ticks; the title switches between shaped and shapeless
     * labels.
     */
    private void drawNormalRecipePage(GuiGraphics guiGraphics, NormalRecipeDisplay recipe, int x, int y, int width) {
        if (recipe == null || recipe.variants().isEmpty()) {
            return;
        }
        NormalRecipeVariant variant = recipe.current(cycleIndex(recipe.variants().size()));
        String titleKey = recipe.shapeless() ? "recipe.type.workbenchshapeless" : "recipe.type.workbench";
        String fallback = recipe.shapeless() ? "Shapeless Crafting" : "Crafting";
        drawRecipeOutputTitle(guiGraphics, variant.output(), titleKey, fallback, x + width / 2, y, width);

        int overlayX = x + width / 2 - 28 * 2;
        int overlayY = y + 8;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 2, 32, 60.0F, 15.0F, 52, 52, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 20, 12, 20.0F, 3.0F, 16, 16, 256, 256);
        guiGraphics.pose().popPose();
        renderStack(guiGraphics, variant.output(), overlayX + 24 * 2, overlayY + 16 * 2);

        int gridX = overlayX + 8 * 2;
        int gridY = overlayY + 38 * 2;
        if (recipe.shapeless()) {
            // Shapeless slots fill row-major up to nine; shaped slots below use the recipe width.
            for (int index = 0; index < variant.input().size() && index < 9; index++) {
                renderIngredient(guiGraphics, variant.input().get(index), gridX + (index % 3) * 32, gridY + (index / 3) * 32);
            }
            return;
        }
        for (int ix = 0; ix < recipe.width() && ix < 3; ix++) {
            for (int iy = 0; iy < recipe.height() && iy < 3; iy++) {
                int index = ix + iy * recipe.width();
                if (index < variant.input().size()) {
                    renderIngredient(guiGraphics, variant.input().get(index), gridX + ix * 32, gridY + iy * 32);
                }
            }
        }
    }

    /**
     * Draws the input and the output at fixed spots on the smelting overlay; the input cycles
     * through its alternatives.
     */
    private void drawSmeltingRecipePage(GuiGraphics guiGraphics, SmeltingRecipeDisplay recipe, int x, int y, int width) {
        if (recipe == null || recipe.input().isEmpty()) {
            return;
        }
        drawRecipeOutputTitle(guiGraphics, recipe.output(), "recipe.type.smelting", "Smelting", x + width / 2, y, width);
        int overlayX = x + width / 2 - 28 * 2;
        int overlayY = y + 20;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 0, 0, 0.0F, 192.0F, 56, 64, 256, 256);
        guiGraphics.pose().popPose();
        renderIngredient(guiGraphics, recipe.input(), overlayX + 24 * 2, overlayY + 18 * 2);
        renderStack(guiGraphics, recipe.output(), overlayX + 24 * 2, overlayY + 58 * 2);
    }

    /**
     * Cycles variants like the other recipe pages; the catalyst may be any ingredient form
     * stackForIngredient accepts.
     */
    private void drawCrucibleRecipePage(GuiGraphics guiGraphics, CrucibleRecipeDisplay recipe, int x, int y, int width, int height) {
        if (recipe == null) {
            return;
        }
        recipe = recipe.current(cycleIndex(Math.max(1, recipe.variants().size())));
        drawRecipeOutputTitle(guiGraphics, recipe.output(), "recipe.type.crucible", "Crucible",
                x + width / 2, y, width);
        int overlayX = x + (width - 28 * 4) / 2;
        int overlayY = y + 28;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        guiGraphics.blit(BOOK_OVERLAY, 0, 0, 0.0F, 3.0F, 56, 17, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 0, 32, 0.0F, 20.0F, 56, 48, 256, 256);
        guiGraphics.blit(BOOK_OVERLAY, 21, 24, 100.0F, 84.0F, 11, 13, 256, 256);
        guiGraphics.pose().popPose();
        renderStack(guiGraphics, recipe.output(), overlayX + 24 * 2, overlayY + 4 * 2);
        renderIngredient(guiGraphics, recipe.catalyst(), overlayX + 13 * 2, y + 36 * 2);
        drawCrucibleAspectCost(guiGraphics, recipe.aspects(), overlayX, y);
    }

    /**
     * Enchantment recipes show a name and experience header instead of output and central item,
     * and their aspect costs are multiplied by the level shown.
     */
    private void drawInfusionRecipePage(GuiGraphics guiGraphics, InfusionRecipeDisplay recipe, int x, int y, int width, int height) {
        if (recipe == null) {
            return;
        }
        recipe = recipe.current(cycleIndex(Math.max(1, recipe.variants().size())));
        drawRecipeOutputTitle(guiGraphics, recipe.output(),
                recipe.enchanting() ? "recipe.type.infusionenchantment" : "recipe.type.infusion",
                recipe.enchanting() ? "Infusion Enchantment" : "Infusion",
                x + width / 2, y, width);
        int centerX = x + width / 2;
        int overlayX = centerX - 30 * 2;
        int overlayY = y + 18;
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        if (!recipe.enchanting()) {
            guiGraphics.blit(BOOK_OVERLAY, 2, 0, 0.0F, 3.0F, 56, 17, 256, 256);
        }
        guiGraphics.blit(BOOK_OVERLAY, 0, 19, 200.0F, 77.0F, 60, 44, 256, 256);
        guiGraphics.pose().popPose();
        int enchantmentLevel = recipe.enchanting() ? infusionEnchantmentLevel(recipe) : 1;
        if (recipe.enchanting()) {
            drawInfusionEnchantmentHeader(guiGraphics, recipe, enchantmentLevel, centerX, y + 22);
        } else {
            renderStack(guiGraphics, recipe.output(), centerX - 8, y + 26);
            renderStack(guiGraphics, recipe.centralInput(), centerX - 8, y + 92);
        }

        // Components are spread evenly on a circle, starting at the top
        List<ItemStack> components = recipe.components();
        if (!components.isEmpty()) {
            // e.g. four components give a 90° step, placing them at the top, right, bottom and
            // left of a 40-pixel circle around the point 100 below the page top.
            float step = 360.0F / components.size();
            for (int index = 0; index < components.size(); index++) {
                float angle = (-90.0F + index * step) * Mth.DEG_TO_RAD;
                int componentX = centerX + Math.round(Mth.cos(angle) * 40.0F) - 8;
                int componentY = y + 100 + Math.round(Mth.sin(angle) * 40.0F) - 8;
                renderStack(guiGraphics, components.get(index), componentX, componentY);
            }
        }

        drawAspectCost(guiGraphics, scaledAspects(recipe.aspects(), enchantmentLevel), x, y + Math.min(174, height - 42), width);
        String instability = translatedOr("tc.inst", "Instability") + ": " + instabilityName(recipe.instability());
        // Kept at most 202 below the top, or 16 above the bottom on a shorter page.
        drawCentered(guiGraphics, instability, centerX, y + Math.min(202, height - 16), 0x505050);
    }

    /**
     * Steps through levels 1 to the maximum once per wall-clock second, e.g. a maximum of 3 shows
     * 1, 2, 3, 1 and so on; getOrThrow throws if the key is missing from the level's registry.
     */
    private int infusionEnchantmentLevel(InfusionRecipeDisplay recipe) {
        if (minecraft == null || minecraft.level == null || recipe.enchantment() == null) {
            return 1;
        }
        Holder.Reference<Enchantment> holder = minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(recipe.enchantment());
        int maxLevel = Math.max(1, holder.value().getMaxLevel());
        // Cycles through the levels once per second
        return 1 + Math.floorMod((int) (System.currentTimeMillis() / 1000L), maxLevel);
    }

    /**
     * The experience line multiplies the recipe's cost by the level shown.
     */
    private void drawInfusionEnchantmentHeader(GuiGraphics guiGraphics, InfusionRecipeDisplay recipe, int level, int centerX, int y) {
        if (minecraft == null || minecraft.level == null || recipe.enchantment() == null) {
            return;
        }
        Holder.Reference<Enchantment> holder = minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(recipe.enchantment());
        drawCentered(guiGraphics, Enchantment.getFullname(holder, level).getString(), centerX, y, 0x705050);
        drawCentered(guiGraphics,
                Component.translatable("recipe.thaumcraft.level_cost", recipe.experienceCost() * level).getString(),
                centerX, y + 14, 0x508850);
    }

    /**
     * A multiplier of 1 or less returns the same list unchanged.
     */
    private AspectList scaledAspects(AspectList aspects, int multiplier) {
        if (aspects == null || multiplier <= 1) {
            return aspects;
        }
        AspectList scaled = new AspectList();
        for (Aspect aspect : aspects.aspects()) {
            scaled.add(aspect, aspects.amount(aspect) * multiplier);
        }
        return scaled;
    }

    /**
     * tier = min(5, max(0, instability) / 2), e.g. 7 gives tier 3; without a translation for the
     * tier the raw number is shown.
     */
    private String instabilityName(int instability) {
        int tier = Math.min(5, Math.max(0, instability) / 2);
        String key = "tc.inst." + tier;
        String translated = Component.translatable(key).getString();
        return translated.equals(key) ? Integer.toString(instability) : translated;
    }

    /**
     * Lays the blocks out on a diagonal projection: x grows with both x and z, y falls with x,
     * rises with z and drops 50 per layer. e.g. a 3×3×3 build gives xoff = 64 − 48 = 16 and yoff =
     * −75. Builds taller than 3 layers shrink by 0.2 per extra layer, so 4 layers draw at 0.8.
     */
    private void drawConstructPage(final GuiGraphics guiGraphics, final ConstructDisplay construct, final int x, final int y, final int width, final int height) {
        if (construct == null) {
            return;
        }
        final String title = translatedOr("recipe.type.construct", "神秘多方块结构");
        final int pageX = x + (width - 112) / 2;
        drawCentered(guiGraphics, title, pageX + 56, y, 0x505050);
        final int dx = construct.width();
        final int dy = construct.height();
        final int dz = construct.depth();
        final int xoff = 64 - (dx * 16 + dz * 16) / 2;
        final int yoff = -dy * 25;
        final float shrink = dy > 3 ? (dy - 3) * 0.2F : 0.0F;
        final float itemScale = 1.0F - shrink;
        final int originX = dy > 3 ? Math.round(pageX + xoff * (1.0F + shrink)) : pageX + xoff;
        final int originY = Math.round(y + 108 + yoff * itemScale);
        guiGraphics.pose().pushPose();
        final int overlayX = originX + Math.round((-8 - xoff) * itemScale);
        final int overlayY = originY + Math.round((-119 + Math.max(3 - dx, 3 - dz) * 8 + dx * 4 + dz * 4 + dy * 50) * itemScale);
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F * itemScale, 2.0F * itemScale, 1.0F);
        drawTintedTexture(guiGraphics, BOOK_OVERLAY, 0, 0, 64, 44, 0.0F, 72.0F, 64, 44, 256, 256, 1.0F, 1.0F, 1.0F, 0.35F);
        guiGraphics.pose().popPose();
        final List<ItemStack> blocks = construct.blocks();
        int index = 0;
        for (int layer = 0; layer < dy; layer++) {
            for (int z = dz - 1; z >= 0; z--) {
                // index advances in the loop update, so slots past the end of the list and null
                // slots still use up their position.
                for (int ix = dx - 1; ix >= 0; ix--, index++) {
                    if (index >= blocks.size()) {
                        continue;
                    }
                    final ItemStack stack = blocks.get(index);
                    final int px = originX + Math.round((ix * 16 + z * 16) * itemScale);
                    final int py = originY + Math.round((-ix * 8 + z * 8 + layer * 50) * itemScale);
                    if (stack == null) {
                        continue;
                    }
                    if (stack.isEmpty()) {
                        drawGhostBlock(guiGraphics, px, py);
                    } else {
                        renderStack(guiGraphics, stack, px, py);
                    }
                }
            }
        }
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(pageX, y + 174, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        drawTintedTexture(guiGraphics, BOOK_OVERLAY, 0, 0, 12, 12, 68.0F, 76.0F, 12, 12, 256, 256, 1.0F, 1.0F, 1.0F, 0.4F);
        guiGraphics.pose().popPose();
        drawAspectCostOriginal(guiGraphics, construct.aspects(), pageX, y + 182);
    }

    /**
     * A 12×12 outline inset by 3, marking a slot that must stay empty.
     */
    private void drawGhostBlock(final GuiGraphics guiGraphics, final int x, final int y) {
        guiGraphics.fill(x + 3, y + 3, x + 14, y + 4, 0x88505050);
        guiGraphics.fill(x + 3, y + 3, x + 4, y + 14, 0x88505050);
        guiGraphics.fill(x + 3, y + 14, x + 14, y + 15, 0x88505050);
        guiGraphics.fill(x + 14, y + 3, x + 15, y + 15, 0x88505050);
    }

    /**
     * Sorted by amount, largest first, and centred at 18 pixels a tag, e.g. 4 aspects on a
     * 168-pixel page start at x + 48.
     */
    private void drawAspectCost(final GuiGraphics guiGraphics, final AspectList aspects, final int x, final int y, final int width) {
        if (aspects == null || aspects.isEmpty()) {
            return;
        }
        final List<thaumcraft.api.aspects.Aspect> ordered = aspects.sortedByAmountDescending();
        final int startX = x + Math.max(0, (width - ordered.size() * 18) / 2);
        for (int i = 0; i < ordered.size(); i++) {
            final thaumcraft.api.aspects.Aspect aspect = ordered.get(i);
            drawAspectTag(guiGraphics, aspect, aspects.amount(aspect), startX + i * 18, y);
        }
    }

    /**
     * Three tags a row, 20 pixels apart; each row beyond the first moves the block up 10 pixels. A
     * short last row is shifted by (3 − n mod 3) × 10 only when there are more than two full rows
     * or fewer than three aspects, e.g. 2 aspects both move right by 10.
     */
    private void drawCrucibleAspectCost(final GuiGraphics guiGraphics, final AspectList aspects, final int pageX, final int pageY) {
        if (aspects == null || aspects.isEmpty()) {
            return;
        }
        final List<thaumcraft.api.aspects.Aspect> ordered = aspects.sortedByTag();
        final int rows = (ordered.size() - 1) / 3;
        final int shift = (3 - ordered.size() % 3) * 10;
        final int startX = pageX + 28;
        final int startY = pageY + 128 - 10 * rows;
        for (int i = 0; i < ordered.size(); i++) {
            final boolean centered = i / 3 >= rows && (rows > 1 || ordered.size() < 3);
            final thaumcraft.api.aspects.Aspect aspect = ordered.get(i);
            drawAspectTag(guiGraphics, aspect, aspects.amount(aspect), startX + i % 3 * 20 + shift * (centered ? 1 : 0), startY + i / 3 * 20);
        }
    }

    private void drawAspectCostOriginal(final GuiGraphics guiGraphics, final AspectList aspects, final int x, final int y) {
        if (aspects == null || aspects.isEmpty()) {
            return;
        }
        final List<thaumcraft.api.aspects.Aspect> ordered = aspects.sortedByAmountDescending();
        // Starts 14 in and adds 8 for each slot short of five, e.g. 3 aspects start at x + 30.
        final int startX = x + 14 + Math.max(0, (5 - ordered.size()) * 8);
        for (int i = 0; i < ordered.size(); i++) {
            final thaumcraft.api.aspects.Aspect aspect = ordered.get(i);
            drawAspectTag(guiGraphics, aspect, aspects.amount(aspect), startX + i * 18, y);
        }
    }

    /**
     * The amount is right-aligned to the 16-pixel icon and drawn in its lower part.
     */
    private void drawAspectTag(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int amount, final int x, final int y) {
        AspectGuiRenderer.draw(guiGraphics, aspect, x, y);
        final String count = Integer.toString(amount);
        guiGraphics.drawString(font, count, x + 16 - font.width(count), y + 10, 0xFFFFFF, false);
    }

    /**
     * One 50-pixel row per aspect: a 32-pixel icon with its name, then either the primal label or
     * its two components. Non-primal entries must carry two components. The source panel is drawn
     * after every row so it lies on top.
     */
    private void drawAspectKnowledgePage(final GuiGraphics guiGraphics, final ResearchAspectPageLayout.Page page, final int x, final int y, final int width) {
        if (page == null) {
            return;
        }
        int row = 0;
        thaumcraft.api.aspects.Aspect hoveredAspect = null;
        int hoveredRowY = 0;
        for (ResearchAspectPageLayout.Entry entry : page.entries()) {
            final thaumcraft.api.aspects.Aspect aspect = entry.aspect();
            final int rowY = y + row * 50;
            drawLargeAspectTag(guiGraphics, aspect, entry.amount(), x, rowY);
            final String name = aspect.displayName().getString();
            guiGraphics.drawString(font, name, x + 16 - font.width(name) / 2, rowY + 34, 0x505050, false);
            if (entry.primal()) {
                guiGraphics.drawString(font, Component.translatable("tc.aspect.primal"), x + 48, rowY + 12, 0x444444, false);
            } else {
                final thaumcraft.api.aspects.Aspect first = entry.components().get(0);
                final thaumcraft.api.aspects.Aspect second = entry.components().get(1);
                guiGraphics.drawString(font, "=", x + 39, rowY + 12, 0x999999, false);
                drawComponentAspect(guiGraphics, first, x + 54, rowY + 4);
                guiGraphics.drawString(font, "+", x + 84, rowY + 12, 0x999999, false);
                drawComponentAspect(guiGraphics, second, x + 100, rowY + 4);
            }
            if (detailMouseX >= x && detailMouseX < x + 32 && detailMouseY >= rowY && detailMouseY < rowY + 32) {
                hoveredAspect = aspect;
                hoveredRowY = rowY;
            }
            row++;
        }
        if (hoveredAspect != null) {
            drawScannedAspectSources(guiGraphics, hoveredAspect, x, hoveredRowY, width);
        }
    }

    /**
     * Lists every registered item whose default stack the player has scanned and whose aspect tags
     * include this aspect, with the count set to the amount so the stack decoration shows it. The
     * list is sorted by item id and computed once per aspect per screen.
     */
    private void drawScannedAspectSources(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int x, final int rowY, final int width) {
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        final List<ItemStack> sources = aspectSourceCache.computeIfAbsent(aspect, ignored -> {
            final List<ItemStack> found = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) {
                    continue;
                }
                final ItemStack stack = item.getDefaultInstance();
                if (!ThaumometerScanManager.hasBeenScanned(minecraft.player, stack)) {
                    continue;
                }
                final int amount = ItemAspectRegistry.getObjectTags(stack).amount(aspect);
                if (amount <= 0) {
                    continue;
                }
                stack.setCount(amount);
                found.add(stack);
            }
            found.sort(Comparator.comparing(candidate -> BuiltInRegistries.ITEM.getKey(candidate.getItem()).toString()));
            return List.copyOf(found);
        });
        if (sources.isEmpty()) {
            return;
        }
        // Up to six columns and four rows, e.g. a 168-pixel page gives 6 columns and 24 shown;
        // with 30 sources a "+6" line is added and the panel grows by 8 pixels for it.
        final int columns = Math.max(1, Math.min(6, width / 18));
        final int visible = Math.min(sources.size(), columns * 4);
        final int rows = (visible + columns - 1) / columns;
        final int panelWidth = columns * 18 + 4;
        final int panelHeight = rows * 18 + (sources.size() > visible ? 12 : 4);
        // Right-aligned within the page and started just above the hovered row.
        final int panelX = x + Math.max(0, width - panelWidth);
        final int panelY = rowY - 2;
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD8E7D09A);
        guiGraphics.renderOutline(panelX, panelY, panelWidth, panelHeight, 0xFF604725);
        for (int index = 0; index < visible; index++) {
            final int itemX = panelX + 2 + index % columns * 18;
            final int itemY = panelY + 2 + index / columns * 18;
            renderStack(guiGraphics, sources.get(index), itemX, itemY);
        }
        if (sources.size() > visible) {
            guiGraphics.drawString(font, "+" + (sources.size() - visible), panelX + 3, panelY + panelHeight - 10, 0xFF3B2512, false);
        }
    }

    /**
     * Draws the icon at 32 pixels with the amount right-aligned along its lower edge.
     */
    private void drawLargeAspectTag(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int amount, final int x, final int y) {
        AspectGuiRenderer.draw(guiGraphics, aspect, x, y, 32, 1.0F);
        final String count = Integer.toString(amount);
        guiGraphics.drawString(font, count, x + 32 - font.width(count), y + 24, 0xFFFFFF, false);
    }

    /**
     * Draws a 24-pixel icon with its name centred under it.
     */
    private void drawComponentAspect(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int x, final int y) {
        AspectGuiRenderer.draw(guiGraphics, aspect, x, y, 24, 1.0F);
        final String name = aspect.displayName().getString();
        guiGraphics.drawString(font, name, x + 12 - font.width(name) / 2, y + 27, 0x505050, false);
    }

    private void renderIngredient(final GuiGraphics guiGraphics, final Object ingredient, final int x, final int y) {
        final ItemStack stack = stackForIngredient(ingredient);
        if (!stack.isEmpty()) {
            renderStack(guiGraphics, stack, x, y);
        }
    }

    /**
     * Turns every ingredient form used by recipe displays into one stack to draw: stacks are
     * copied, item-likes wrapped, item tags and lists cycle through their entries each second, and
     * strings go through representativeStacks. Any other type gives an empty stack.
     */
    private ItemStack stackForIngredient(final Object ingredient) {
        if (ingredient == null) {
            return ItemStack.EMPTY;
        }
        if (ingredient instanceof ItemStack stack) {
            return stack.copy();
        }
        if (ingredient instanceof ItemLike itemLike) {
            return new ItemStack(itemLike);
        }
        if (ingredient instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) {
            @SuppressWarnings("unchecked")
            final TagKey<Item> itemTag = (TagKey<Item>) tag;
            final ItemStack[] alternatives = Ingredient.of(itemTag).getItems();
            return alternatives.length == 0 ? ItemStack.EMPTY : alternatives[cycleIndex(alternatives.length)].copy();
        }
        // Lists are resolved recursively, so a list of tags or strings also cycles.
        if (ingredient instanceof List<?> alternatives && !alternatives.isEmpty()) {
            final Object value = alternatives.get(cycleIndex(alternatives.size()));
            return stackForIngredient(value);
        }
        if (ingredient instanceof String stringTag) {
            final List<ItemStack> stringAlternatives = representativeStacks(stringTag);
            return stringAlternatives.isEmpty() ? ItemStack.EMPTY : stringAlternatives.get(cycleIndex(stringAlternatives.size())).copy();
        }
        return ItemStack.EMPTY;
    }

    // Display stacks for string ingredient names; unknown names show nothing.
    private List<ItemStack> representativeStacks(final String rawTag) {
        return switch (rawTag.toLowerCase(java.util.Locale.ROOT)) {
            case "shard" -> List.of(new ItemStack(TCItems.AIR_SHARD.get()),
                    new ItemStack(TCItems.FIRE_SHARD.get()),
                    new ItemStack(TCItems.WATER_SHARD.get()),
                    new ItemStack(TCItems.EARTH_SHARD.get()),
                    new ItemStack(TCItems.ORDER_SHARD.get()),
                    new ItemStack(TCItems.ENTROPY_SHARD.get()));
            case "plankwood" -> List.of(new ItemStack(Items.OAK_PLANKS),
            new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()),
            new ItemStack(TCBlocks.SILVERWOOD_PLANKS.get()));
            case "slabwood" -> List.of(new ItemStack(Items.OAK_SLAB));
            case "stickwood" -> List.of(new ItemStack(Items.STICK));
            case "oreiron" -> List.of(new ItemStack(Items.IRON_ORE), new ItemStack(Items.DEEPSLATE_IRON_ORE));
            case "oregold" -> List.of(new ItemStack(Items.GOLD_ORE), new ItemStack(Items.DEEPSLATE_GOLD_ORE));
            case "orecopper" -> List.of(new ItemStack(Items.COPPER_ORE), new ItemStack(Items.DEEPSLATE_COPPER_ORE));
            case "oretin" -> List.of(new ItemStack(TCItems.TIN_NUGGET.get()));
            case "oresilver" -> List.of(new ItemStack(TCItems.SILVER_NUGGET.get()));
            case "orelead" -> List.of(new ItemStack(TCItems.LEAD_NUGGET.get()));
            case "nuggetiron" -> List.of(new ItemStack(TCItems.IRON_NUGGET.get()), new ItemStack(Items.IRON_NUGGET));
            case "nuggetgold" -> List.of(new ItemStack(Items.GOLD_NUGGET));
            case "nuggetcopper" -> List.of(new ItemStack(TCItems.COPPER_NUGGET.get()));
            case "nuggettin" -> List.of(new ItemStack(TCItems.TIN_NUGGET.get()));
            case "nuggetsilver" -> List.of(new ItemStack(TCItems.SILVER_NUGGET.get()));
            case "nuggetlead" -> List.of(new ItemStack(TCItems.LEAD_NUGGET.get()));
            case "ingotthaumium" -> List.of(new ItemStack(TCItems.THAUMIUM_INGOT.get()));
            default -> List.of();
        };
    }

    /**
     * Changes once every 20 ticks; without a player it counts 50-millisecond steps of wall-clock
     * time, e.g. tick 65 and size 3 give (65 / 20) mod 3 = 0.
     */
    private int cycleIndex(final int size) {
        if (size <= 1) {
            return 0;
        }
        final int ticks = minecraft != null && minecraft.player != null
                ? minecraft.player.tickCount
                : (int) (System.currentTimeMillis() / 50L);
        return Math.floorMod(ticks / 20, size);
    }

    /**
     * Every stack drawn through here can become the hovered stack, so the last one drawn under the
     * mouse wins. The test uses the book-local mouse, so it only means something in the book view.
     */
    private void renderStack(final GuiGraphics guiGraphics, final ItemStack stack, final int x, final int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        guiGraphics.renderItem(stack, x, y);
        guiGraphics.renderItemDecorations(font, stack, x, y);
        if (detailMouseX >= x && detailMouseY >= y && detailMouseX < x + 16 && detailMouseY < y + 16) {
            hoveredRecipeStack = stack.copy();
            final RecipeReference reference = recipeReference(stack);
            // A reference to the entry already open is dropped, so no click-through hint appears
            // for it.
            hoveredRecipeReference = reference != null
                    && (selectedEntry == null || !reference.researchKey().equals(selectedEntry.key())) ? reference : null;
        }
        enableGuiBlend();
    }

    private void renderRecipeTooltip(final GuiGraphics guiGraphics, final int mouseX, final int mouseY) {
        // The item's own tooltip gets a line hinting at the click-through when a reference exists.
        final List<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(minecraft, hoveredRecipeStack));
        if (hoveredRecipeReference != null) {
            tooltip.add(Component.translatable("recipe.thaumcraft.clickthrough")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        guiGraphics.renderTooltip(font, tooltip, hoveredRecipeStack.getTooltipImage(), hoveredRecipeStack, mouseX, mouseY);
    }

    /**
     * Looks up the exact stack first, then the item alone; the reference is offered only when its
     * research is complete, and an unknown entry counts as incomplete.
     */
    private RecipeReference recipeReference(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        if (recipeReferenceIndex == null) {
            recipeReferenceIndex = buildRecipeReferenceIndex();
        }
        RecipeReference reference = recipeReferenceIndex.exact().get(RecipeItemKey.of(stack));
        if (reference == null) {
            reference = recipeReferenceIndex.itemFallback().get(stack.getItem());
        }
        if (reference == null) {
            return null;
        }
        final ThaumonomiconData.Entry entry = ThaumonomiconData.entry(reference.researchKey()).orElse(null);
        return isComplete(entry) ? reference : null;
    }

    /**
     * API recipes are indexed first, then vanilla crafting, then smelting; putIfAbsent keeps the
     * first key registered, so earlier sources win for the same stack. Entry icon items fill the
     * fallback map.
     */
    private RecipeReferenceIndex buildRecipeReferenceIndex() {
        LinkedHashMap<RecipeItemKey, RecipeReference> exact = new LinkedHashMap<>();
        LinkedHashMap<Item, RecipeReference> itemFallback = new LinkedHashMap<>();

        TCArcaneRecipes.bootstrap();
        TCInfusionRecipes.bootstrap();
        for (Object registered : ThaumcraftApi.getCraftingRecipes()) {
            if (registered instanceof IArcaneRecipe recipe) {
                this.putRecipeReference(exact, recipe.getRecipeOutput(), recipe.getResearch());
            } else if (registered instanceof CrucibleRecipe crucibleRecipe) {
                this.putRecipeReference(exact, crucibleRecipe.getRecipeOutput(), crucibleRecipe.key);
            } else if (registered instanceof InfusionRecipe infusionRecipe && !(infusionRecipe instanceof InfusionEnchantmentRecipe)) {
                ItemStack central = ResearchPageRepresentatives.infusionCentral(infusionRecipe);
                this.putRecipeReference(exact, infusionRecipe.output(central), infusionRecipe.research());
            }
        }

        for (String researchKey : ThaumonomiconVanillaRecipeIndex.craftingRecipes().keySet()) {
            for (NormalRecipeDisplay display : this.normalRecipesFor(researchKey)) {
                for (NormalRecipeVariant variant : display.variants()) {
                    this.putRecipeReference(exact, variant.output(), researchKey);
                }
            }
        }
        for (String researchKey : ThaumonomiconVanillaRecipeIndex.smeltingRecipes().keySet()) {
            for (SmeltingRecipeDisplay display : this.smeltingRecipesFor(researchKey)) {
                this.putRecipeReference(exact, display.output(), researchKey);
            }
        }

        for (ThaumonomiconData.Entry entry : ThaumonomiconData.entries()) {
            if (entry.item() == null || entry.item().isBlank()) {
                continue;
            }
            ResourceLocation itemId = ResourceLocation.tryParse(entry.item());
            if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) {
                this.putRecipeFallback(itemFallback, BuiltInRegistries.ITEM.get(itemId), entry.key());
            }
        }

        return new RecipeReferenceIndex(Map.copyOf(exact), Map.copyOf(itemFallback));
    }

    /**
     * Outputs with no research key, or with a key that has no book entry, are left out.
     */
    private void putRecipeReference(Map<RecipeItemKey, RecipeReference> references, ItemStack output, String researchKey) {
        if (output == null || output.isEmpty() || researchKey == null || researchKey.isBlank()) {
            return;
        }
        if (ThaumonomiconData.entry(researchKey).isEmpty()) {
            return;
        }
        references.putIfAbsent(RecipeItemKey.of(output), new RecipeReference(researchKey));
    }

    /**
     * Same rules as putRecipeReference, for the item-only fallback map.
     */
    private void putRecipeFallback(Map<Item, RecipeReference> references, Item item, String researchKey) {
        if (item == null || researchKey == null || researchKey.isBlank()) {
            return;
        }
        if (ThaumonomiconData.entry(researchKey).isEmpty()) {
            return;
        }
        references.putIfAbsent(item, new RecipeReference(researchKey));
    }

    /**
     * Follows a reference only to a completed entry; the current page is pushed first so the back
     * action can return to it.
     */
    private boolean openRecipeReference(ItemStack stack, RecipeReference reference) {
        if (reference == null || stack == null || stack.isEmpty()) {
            return false;
        }
        ThaumonomiconData.Entry target = ThaumonomiconData.entry(reference.researchKey()).orElse(null);
        if (!this.isComplete(target)) {
            return false;
        }
        if (this.selectedEntry != null) {
            this.recipeHistory.push(new PageHistory(this.selectedEntry.key(), this.page));
        }
        this.selectedCategory = target.category();
        this.selectedEntry = target;
        this.textScroll = 0;
        // Opens the pair that holds the first page making this stack.
        this.page = this.recipePageFor(target, stack);
        this.viewMode = ViewMode.PAGE;
        return true;
    }

    /**
     * Pops until it finds an entry that still exists and is complete, skipping others; returns
     * false when none is left, and callers then go back to the map.
     */
    private boolean returnFromRecipeReference() {
        while (!this.recipeHistory.isEmpty()) {
            PageHistory history = this.recipeHistory.pop();
            ThaumonomiconData.Entry target = ThaumonomiconData.entry(history.researchKey()).orElse(null);
            if (!this.isComplete(target)) {
                continue;
            }
            this.selectedCategory = target.category();
            this.selectedEntry = target;
            this.textScroll = 0;
            int maxPage = Math.max(0, this.detailPagesFor(target).size() - 1);
            // Clamped to the entry's pages and rounded down to even, e.g. a saved page 7 with 6
            // pages gives min(7, 5) = 5, then 4.
            this.page = Math.min(history.page(), maxPage) / 2 * 2;
            this.viewMode = ViewMode.PAGE;
            return true;
        }
        return false;
    }

    /**
     * Returns the even start of the pair holding the first matching page, e.g. index 3 gives 2, or
     * 0 when nothing matches.
     */
    private int recipePageFor(ThaumonomiconData.Entry target, ItemStack stack) {
        List<DetailPage> pages = this.detailPagesFor(target);
        for (int index = 0; index < pages.size(); index++) {
            if (this.pageOutputMatches(pages.get(index), stack)) {
                return index / 2 * 2;
            }
        }
        return 0;
    }

    private boolean pageOutputMatches(DetailPage page, ItemStack stack) {
        boolean matches = switch (page.type()) {
            case TEXT, CONSTRUCT, ASPECTS -> false;
            case ARCANE_RECIPE -> page.arcaneRecipe().contains(stack);
            case CRUCIBLE_RECIPE -> page.crucibleRecipe().contains(stack);
            case INFUSION_RECIPE, INFUSION_ENCHANTMENT_RECIPE -> page.infusionRecipe().contains(stack);
            case NORMAL_RECIPE -> page.normalRecipe().variants().stream().anyMatch(variant -> sameItem(variant.output(), stack));
            case SMELTING_RECIPE -> sameItem(page.smeltingRecipe().output(), stack);
        };
        return matches;
    }

    /**
     * Ignores count; both stacks must be non-empty and share item and components.
     */
    private static boolean sameItem(ItemStack first, ItemStack second) {
        return first != null
                && second != null
                && !first.isEmpty()
                && !second.isEmpty()
                && ItemStack.isSameItemSameComponents(first, second);
    }

    private void drawCentered(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        guiGraphics.drawString(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    /**
     * Uses the output's name, or the translated fallback label for an empty output, and shrinks
     * titles wider than maxWidth around their centre.
     */
    private void drawRecipeOutputTitle(GuiGraphics guiGraphics, ItemStack output, String fallbackKey, String fallback, int centerX, int y, int maxWidth) {
        String title = output == null || output.isEmpty()
                ? this.translatedOr(fallbackKey, fallback)
                : output.getHoverName().getString();
        int titleWidth = this.font.width(title);
        if (titleWidth <= maxWidth) {
            this.drawCentered(guiGraphics, title, centerX, y, 0x505050);
            return;
        }
        // Shrink titles that are wider than the available space
        float scale = (float) maxWidth / titleWidth;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(centerX, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, title, -titleWidth / 2, 0, 0x505050, false);
        guiGraphics.pose().popPose();
    }

    /**
     * A missing translation returns the key itself, which is taken to mean no translation exists.
     */
    private String translatedOr(String key, String fallback) {
        String translated = Component.translatable(key).getString();
        return translated.equals(key) ? fallback : translated;
    }

    private void renderCategories(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, Component.translatable("screen.thaumcraft.thaumonomicon.category"), 30, 14, 0x563E22, false);
        List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
            ThaumonomiconData.Category category = categories.get(i);
            int tabX = 30 + i * 31;
            boolean selected = category.key().equals(this.selectedCategory);
            boolean hover = mouseX >= tabX && mouseX < tabX + 29 && mouseY >= 26 && mouseY < 48;
            guiGraphics.fill(tabX, 26, tabX + 29, 48, selected ? 0x88704822 : hover ? 0x55A07032 : 0x33321814);
            String label = Component.translatable(category.titleKey()).getString();
            String marker = label.isEmpty() ? category.key().substring(0, 1) : markerFor(label, category.key());
            guiGraphics.drawString(this.font, marker, tabX + 10, 33, selected ? 0xFFE3A638 : 0xFF5B3B1C, false);
        }
    }

    private void renderEntries(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, Component.translatable("screen.thaumcraft.thaumonomicon.entries"), 30, 64, 0x563E22, false);
        List<ThaumonomiconData.Entry> entries = this.visibleEntries();
        int maxScroll = Math.max(0, entries.size() - 15);
        this.entryScroll = Mth.clamp(this.entryScroll, 0, maxScroll);
        int end = Math.min(entries.size(), this.entryScroll + 15);
        for (int i = this.entryScroll; i < end; i++) {
            ThaumonomiconData.Entry entry = entries.get(i);
            int rowY = 78 + (i - this.entryScroll) * 14;
            boolean selected = entry.equals(this.selectedEntry);
            boolean hover = mouseX >= 30 && mouseX < 227 && mouseY >= rowY - 1 && mouseY < rowY + 12;
            if (selected || hover) {
                guiGraphics.fill(27, rowY - 2, 227, rowY + 11, selected ? 0x8865421F : 0x44A07032);
            }
            boolean complete = this.isComplete(entry);
            boolean unlockable = !complete && this.canUnlock(entry);
            int color = complete ? (selected ? 0xFFE3A638 : 0xFF3B2512) : unlockable ? 0xFF7A4B1E : 0x88543116;
            String prefix = safeList(entry.parents()).isEmpty() ? "" : "> ";
            guiGraphics.drawString(this.font, prefix + Component.translatable(entry.titleKey()).getString(), 30, rowY, color, false);
        }
        if (entries.size() > 15) {
            guiGraphics.drawString(this.font, (this.entryScroll + 1) + "-" + end + "/" + entries.size(), 175, 292, 0x563E22, false);
        }
    }

    /**
     * Leading blank lines and BR tags are removed, search terms are highlighted, and the text is
     * drawn in a virtual page of width / scale so it wraps to fit after scaling, e.g. width 168 at
     * scale 1.2 gives 140.
     */
    private void drawMarkup(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, int color) {
        String cleaned = trimLeadingPageBreaks(text);
        if (!this.rawSearchQuery.isBlank()) {
            cleaned = ResearchSearchText.highlight(cleaned, this.rawSearchQuery);
        }
        float scale = this.markupScale(cleaned, width, height);
        int virtualWidth = Math.max(1, Mth.ceil(width / scale));
        int virtualHeight = Math.max(1, Mth.ceil(height / scale));
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        this.drawMarkupUnscaled(guiGraphics, cleaned, 0, 0, virtualWidth, virtualHeight, color);
        guiGraphics.pose().popPose();
    }

    /**
     * Draws text segments and tags in turn: a LINE tag draws a rule and takes one line, an image
     * takes its scaled height. It stops as soon as the cursor passes the bottom.
     */
    private void drawMarkupUnscaled(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, int color) {
        int drawY = y;
        int bottom = y + height;
        Matcher matcher = PAGE_INSERT_TAG.matcher(text);
        int last = 0;
        while (matcher.find() && drawY < bottom) {
            drawY = this.drawTextSegment(guiGraphics, text.substring(last, matcher.start()), x, drawY, width, bottom, color);
            String tag = matcher.group();
            if (tag.regionMatches(true, 0, "<LINE", 0, 5)) {
                enableGuiBlend();
                guiGraphics.blit(BOOK, x + width / 2 - 48, drawY + 2, 24.0F, 184.0F, 96, 4, 256, 256);
                drawY += this.font.lineHeight;
            } else {
                drawY = this.drawImageTag(guiGraphics, tag, x, drawY, width, bottom);
            }
            last = matcher.end();
        }
        if (drawY < bottom) {
            this.drawTextSegment(guiGraphics, text.substring(last), x, drawY, width, bottom, color);
        }
    }

    // Picks the largest text scale, down to 0.7, at which the markup fits the given height
    private float markupScale(String text, int width, int height) {
        // Tries bookTextScale, then 0.04 less each time, e.g. from 1.0 it tries 1.0, 0.96, 0.92
        // and so on; the first scale at which the measured height fits is used, otherwise 0.70.
        for (float scale = bookTextScale; scale >= 0.70F; scale -= 0.04F) {
            int virtualWidth = Mth.ceil(width / scale);
            if (this.measureMarkupHeight(text, virtualWidth) * scale <= height) {
                return scale;
            }
        }
        return 0.70F;
    }

    /**
     * Adds up the same heights drawMarkupUnscaled advances by, so the chosen scale matches what is
     * drawn; both must change together.
     */
    private int measureMarkupHeight(String text, int width) {
        int measured = 0;
        Matcher matcher = PAGE_INSERT_TAG.matcher(text);
        int last = 0;
        while (matcher.find()) {
            measured += this.measureTextSegmentHeight(text.substring(last, matcher.start()), width);
            String tag = matcher.group();
            measured += tag.regionMatches(true, 0, "<LINE", 0, 5) ? this.font.lineHeight : this.imageTagHeight(tag);
            last = matcher.end();
        }
        return measured + this.measureTextSegmentHeight(text.substring(last), width);
    }

    private int measureTextSegmentHeight(String text, int width) {
        // All BR forms become newlines; split with −1 keeps trailing empty strings, so a trailing
        // newline counts one more line, as in drawTextSegment.
        String cleaned = text.replace("<BR>", "\n").replace("<br>", "\n").replace("<BR/>", "\n").replace("<br/>", "\n");
        int lines = 0;
        for (String paragraph : cleaned.split("\\n", -1)) {
            lines += paragraph.isBlank() ? 1 : this.splitFormattedLines(paragraph, width).size();
        }
        return lines * this.font.lineHeight;
    }

    /**
     * Returns the scaled image height exactly as drawImageTag computes it, or one line height for
     * a tag that is malformed or fails to parse.
     */
    private int imageTagHeight(String tag) {
        String content = tag.replaceFirst("(?is)^<IMG>", "").replaceFirst("(?is)</IMG>$", "");
        String[] parts = content.split(":");
        if (parts.length < 7) {
            return this.font.lineHeight;
        }
        try {
            return Math.max(1, Math.round(Integer.parseInt(parts[5]) * Float.parseFloat(parts[6])));
        } catch (RuntimeException ex) {
            return this.font.lineHeight;
        }
    }

    /**
     * Blank paragraphs take one line; the return value is the next free y, which
     * drawMarkupUnscaled carries to the next part.
     */
    private int drawTextSegment(GuiGraphics guiGraphics, String text, int x, int y, int width, int bottom, int color) {
        String cleaned = text.replace("<BR>", "\n").replace("<br>", "\n").replace("<BR/>", "\n").replace("<br/>", "\n");
        int drawY = y;
        for (String paragraph : cleaned.split("\\n", -1)) {
            if (drawY >= bottom) {
                break;
            }
            if (paragraph.isBlank()) {
                drawY += this.font.lineHeight;
                continue;
            }
            for (String line : this.splitFormattedLines(paragraph, width)) {
                if (drawY >= bottom) {
                    break;
                }
                guiGraphics.drawString(this.font, line, x, drawY, color, false);
                drawY += this.font.lineHeight;
            }
        }
        return drawY;
    }

    // Wraps text by width while carrying active formatting codes over to the next line
    private List<String> splitFormattedLines(String text, int width) {
        // Breaks between characters rather than at word boundaries; a section sign and its code
        // are copied without adding width, and a new line starts with the formatting active at the
        // break.
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int index = 0;
        while (index < text.length()) {
            char c = text.charAt(index);
            if (c == '§' && index + 1 < text.length()) {
                current.append(c).append(text.charAt(index + 1));
                index += 2;
                continue;
            }
            int codePoint = text.codePointAt(index);
            String part = new String(Character.toChars(codePoint));
            String candidate = current + part;
            if (!current.isEmpty() && this.plainWidth(candidate) > width) {
                lines.add(current.toString());
                String activeFormatting = activeFormatting(current.toString());
                current.setLength(0);
                current.append(activeFormatting);
            }
            current.append(part);
            index += Character.charCount(codePoint);
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        // Only empty input produces no lines, and then the input itself is returned as a single
        // line.
        return lines.isEmpty() ? List.of(text) : lines;
    }

    /**
     * A colour code clears earlier styles, r clears everything, and k–o styles are added once
     * each, e.g. "§l§cA§o" yields "§c§o".
     */
    private static String activeFormatting(String line) {
        String color = "";
        StringBuilder styles = new StringBuilder();
        for (int index = 0; index + 1 < line.length(); index++) {
            if (line.charAt(index) != '§') {
                continue;
            }
            index++;
            char code = Character.toLowerCase(line.charAt(index));
            if (code == 'r') {
                color = "";
                styles.setLength(0);
            } else if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                color = "§" + code;
                styles.setLength(0);
            } else if (code >= 'k' && code <= 'o' && styles.indexOf("§" + code) < 0) {
                styles.append('§').append(code);
            }
        }
        return color + styles;
    }

    /**
     * Measures the text with formatting codes removed, since they take no space.
     */
    private int plainWidth(String text) {
        String stripped = ChatFormatting.stripFormatting(text);
        return this.font.width(stripped == null ? text : stripped);
    }

    // Image tags have the form <IMG>namespace:path:u:v:width:height:scale</IMG>
    private int drawImageTag(GuiGraphics guiGraphics, String tag, int x, int y, int width, int bottom) {
        // Expects seven colon-separated parts; fewer parts, or a number that fails to parse,
        // advance one line instead. An image that would cross the bottom is not drawn but still
        // advances, which ends the page.
        String content = tag.replaceFirst("(?is)^<IMG>", "").replaceFirst("(?is)</IMG>$", "");
        String[] parts = content.split(":");
        if (parts.length < 7) {
            return y + this.font.lineHeight;
        }
        try {
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
            int sourceX = Integer.parseInt(parts[2]);
            int sourceY = Integer.parseInt(parts[3]);
            int sourceW = Integer.parseInt(parts[4]);
            int sourceH = Integer.parseInt(parts[5]);
            float scale = Float.parseFloat(parts[6]);
            int scaledW = Math.max(1, Math.round(sourceW * scale));
            int scaledH = Math.max(1, Math.round(sourceH * scale));
            if (y + scaledH <= bottom) {
                guiGraphics.pose().pushPose();
                // Centred in the page width, shifted 3 pixels left.
                guiGraphics.pose().translate(x - 3 + width / 2.0F - scaledW / 2.0F, y, 0.0F);
                guiGraphics.pose().scale(scale, scale, 1.0F);
                enableGuiBlend();
                guiGraphics.blit(texture, 0, 0, sourceX, sourceY, sourceW, sourceH, 256, 256);
                guiGraphics.pose().popPose();
            }
            return y + scaledH;
        } catch (RuntimeException ex) {
            return y + this.font.lineHeight;
        }
    }

    /**
     * Used for the no-page message; textScroll is clamped so the last screenful stays filled, and
     * a position marker is shown when lines overflow.
     */
    private void drawWrapped(final GuiGraphics g, final String text, final int x, final int y, final int width, final int height, final int color) {
        final List<FormattedCharSequence> lines = new ArrayList<>();
        for (final String part : text.split("\\n")) {
            if (part.isBlank()) {
                lines.add(FormattedCharSequence.EMPTY);
                continue;
            }
            lines.addAll(this.font.split(Component.literal(part), width));
        }
        final int visibleLines = Math.max(1, height / this.font.lineHeight);
        this.textScroll = Mth.clamp(this.textScroll, 0, Math.max(0, lines.size() - visibleLines));
        for (int i = this.textScroll, yy = y; i < lines.size() && yy < y + height; i++, yy += this.font.lineHeight) {
            g.drawString(this.font, lines.get(i), x, yy, color, false);
        }
        if (lines.size() > visibleLines) {
            final String page = this.textScroll + 1 + "/" + (lines.size() - visibleLines + 1);
            g.drawString(this.font, page, x + width - this.font.width(page), y + height + 4, 0x5D3312, false);
        }
    }

    /**
     * Converts to frame coordinates with the current mode's scale and base size, which must match
     * the render path. In map mode search, scale buttons, tabs and nodes are tried in that order;
     * in book mode text scale, reference click-through, back and page arrows.
     */
    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        final float scale = this.currentScale();
        final double ux = (mouseX - this.left(scale, this.currentWidth())) / scale;
        final double uy = (mouseY - this.top(scale, this.currentHeight())) / scale;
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
            // Uses the hovered stack and reference the last rendered frame left.
            if (this.openRecipeReference(this.hoveredRecipeStack, this.hoveredRecipeReference)) {
                return true;
            }
            // The back area covers the two lines of back text below the right page.
            if (ux >= 276.0 && ux <= 444.0 && uy >= 338.0 && uy <= 360.0) {
                if (!this.returnFromRecipeReference()) {
                    this.viewMode = ViewMode.MAP;
                }
                return true;
            }
            final List<DetailPage> detailPages = this.currentDetailPages();
            if (uy >= 310.0 && uy <= 334.0) {
                if (ux >= 34.0 && ux <= 58.0 && this.page > 0) {
                    this.page = Math.max(0, this.page - 2);
                    this.playPageTurnSound();
                    return true;
                }
                if (ux >= 444.0 && ux <= 468.0 && this.page + 2 < detailPages.size()) {
                    this.page += 2;
                    this.playPageTurnSound();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The button focuses the field and jumps to the best result; a result row jumps to that entry;
     * the field takes focus on a click. Any other click unfocuses the field and is consumed only
     * when it falls inside the panel.
     */
    private boolean handleSearchClick(final double ux, final double uy, final int button) {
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
            ThaumonomiconData.Entry target = this.hoveredSearchResult;
            if (target == null) {
                // When no row was hovered last frame, the row comes from y, e.g. uy 60 gives
                // floor(26 / 18) = 1.
                final int row = Mth.clamp((int) Math.floor((uy - resultY) / 18.0), 0, this.visibleSearchRows - 1);
                final int index = this.searchResultScroll + row;
                if (index >= 0 && index < this.searchResults.size()) {
                    target = this.searchResults.get(index);
                }
            }
            if (target != null) {
                this.jumpToSearchEntry(target);
                this.lastJumpQuery = this.searchQuery;
                this.lastJumpKey = target.key();
                // A manual pick cancels any delayed jump and records the pair so the same query
                // will not jump again.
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
        return insideSearchPanel(ux, uy);
    }

    /**
     * Each edit resets results, scroll and the jump target. An empty normalized query also clears
     * the selection and jump memory.
     */
    private void onSearchTextChanged(final String value) {
        this.rawSearchQuery = value == null ? "" : value.strip();
        this.searchQuery = ResearchSearchText.normalize(this.rawSearchQuery);
        this.searchResultScroll = 0;
        this.matchedResearch.clear();
        this.searchResults = new ArrayList<>();
        this.searchJumpTarget = null;
        if (this.searchQuery.isEmpty()) {
            this.selectedSearchKey = "";
            this.lastJumpQuery = "";
            this.lastJumpKey = "";
            this.pendingJumpQuery = "";
            return;
        }
        this.updateSearchResults(this.searchQuery);
        // Queries that should not jump, or look like unfinished input composition, only list
        // results and record the query without a target.
        if (!ResearchSearchMatch.shouldJump(this.searchQuery) || ResearchSearchMatch.looksLikeComposition(this.searchQuery)) {
            this.pendingJumpQuery = "";
            this.lastJumpQuery = this.searchQuery;
            this.lastJumpKey = "";
            return;
        }
        // CJK input is jumped to after a short delay so that partial compositions don't move the map
        if (ResearchSearchMatch.containsCjk(this.searchQuery)) {
            this.pendingJumpQuery = this.searchQuery;
            this.pendingJumpAt = System.currentTimeMillis() + 120L;
            return;
        }
        this.pendingJumpQuery = "";
        this.jumpToSearchResult(this.searchQuery);
    }

    /**
     * Scores only entries visible to the player. Every positive score is listed and highlighted;
     * the jump target is the best jump candidate, with ties broken by the shorter display name.
     */
    private void updateSearchResults(final String query) {
        final Map<String, Integer> scores = new HashMap<>();
        final List<ThaumonomiconData.Entry> results = new ArrayList<>();
        ThaumonomiconData.Entry best = null;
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
        // Highest score first, then shorter names; List.sort is stable, so entries with equal
        // score and name length keep their data order.
        results.sort((left, right) -> {
            final int scoreCompare = Integer.compare(scores.get(right.key()), scores.get(left.key()));
            return scoreCompare != 0 ? scoreCompare : Integer.compare(
                ResearchSearchText.name(left).length(),
                ResearchSearchText.name(right).length()
            );
        });
        this.searchJumpTarget = best;
        this.searchResults = results;
        this.matchedResearch.addAll(scores.keySet());
    }

    /**
     * Without a target it clears the selection; a repeat of the same query and target is skipped
     * so the map is not pulled back after the user has panned.
     */
    private void jumpToSearchResult(final String query) {
        final ThaumonomiconData.Entry target = this.searchJumpTarget;
        if (target == null) {
            this.lastJumpQuery = query;
            this.lastJumpKey = "";
            this.selectedSearchKey = "";
            return;
        }
        if (query.equals(this.lastJumpQuery) && target.key().equals(this.lastJumpKey)) {
            return;
        }
        this.jumpToSearchEntry(target);
        this.lastJumpQuery = query;
        this.lastJumpKey = target.key();
        this.pendingJumpQuery = "";
    }

    /**
     * At zoom 1 this puts the node centre at the middle of the frame: 16 + 101 + 11 = 128 across
     * 256, and 17 + 87 + 11 = 115 down 230. Clamping may move it near the edges of the map.
     */
    private void jumpToSearchEntry(final ThaumonomiconData.Entry entry) {
        this.selectedCategory = entry.category();
        this.selectedEntry = entry;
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

    /**
     * Steps from the effective scale rather than the stored setting, so the first click moves from
     * what is shown; the click is consumed even when the value is already at a bound.
     */
    private boolean adjustFrameScale(final float delta) {
        final float current = this.currentScale();
        final float next = Mth.clamp(
            current + delta,
            this.frameScaleLowerBound(),
            this.frameScaleUpperBound()
        );
        if (Math.abs(next - current) < 0.001F) {
            return true;
        }
        frameScaleSetting = next;
        return true;
    }

    /**
     * Clicks are accepted only while the buttons are drawn; a page-turn sound plays only when the
     * scale actually changed.
     */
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

    /**
     * Dividing by scale × zoom keeps the map under the cursor, e.g. a 30-pixel drag at scale 1.5
     * and zoom 2 moves the view 10 units.
     */
    @Override
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button, final double dragX, final double dragY) {
        if (this.viewMode == ViewMode.MAP && button == 0) {
            final float scale = this.mapScale();
            this.mapViewX -= dragX / (scale * mapZoom);
            this.mapViewY -= dragY / (scale * mapZoom);
            this.clampMapOffset();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Uses the same tab layout as drawCategoryTabs; choosing a category resets the selection,
     * scrolls and page and centres the map.
     */
    private boolean handleMapCategoryClick(final double ux, final double uy) {
        final List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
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
        final int index = this.entryScroll + (int) ((uy - 78.0) / 14.0);
        if (index >= 0 && index < entries.size()) {
            this.activateEntry(entries.get(index));
            return true;
        }
        return false;
    }

    /**
     * In map mode a scroll over the result panel moves the list by one row and a scroll over the
     * inner map zooms by 0.1 at the cursor. In book mode every scroll is consumed and turns a page
     * pair when possible.
     */
    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        final float scale = this.currentScale();
        final double ux = (mouseX - this.left(scale, this.currentWidth())) / scale;
        final double uy = (mouseY - this.top(scale, this.currentHeight())) / scale;
        if (this.viewMode == ViewMode.MAP) {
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

    /**
     * Keeps the map point under the cursor fixed, e.g. cursor at ux 128 (112 in), view 0 and zoom
     * 1 → 2: the point is 112 units in, and the new view is 112 − 56 = 56, which maps back to 16 +
     * 56 × 2 = 128.
     */
    private boolean zoomMapAt(final float requestedZoom, final double ux, final double uy) {
        final float oldZoom = mapZoom;
        final float newZoom = Mth.clamp(requestedZoom, 0.6F, 2.0F);
        if (Math.abs(newZoom - oldZoom) < 0.001F) {
            return false;
        }
        // keep the map point under the cursor fixed while zooming
        final double clippedX = ux - 16.0;
        final double clippedY = uy - 17.0;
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
        // A focused search field gets first use of keys in map mode: one code drops focus, two
        // others jump to the best result, and anything the field takes or could take as input is
        // consumed.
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
            if (this.searchField.keyPressed(keyCode, scanCode, modifiers) || this.searchField.canConsumeInput()) {
                return true;
            }
        }
        // In book mode these keys go back through the history, or to the map when it is empty.
        if (this.viewMode == ViewMode.PAGE && (keyCode == 256 || keyCode == 259)) {
            if (!this.returnFromRecipeReference()) {
                this.viewMode = ViewMode.MAP;
            }
            return true;
        }
        // The arrow keys turn page pairs with the same limits as the arrow buttons.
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

    /**
     * Typed characters go to the search field only while it has focus in map mode.
     */
    @Override
    public boolean charTyped(final char ch, final int modifiers) {
        if (this.viewMode == ViewMode.MAP && this.searchField != null && this.searchField.isFocused()) {
            return this.searchField.charTyped(ch, modifiers);
        }
        return super.charTyped(ch, modifiers);
    }

    /**
     * Uses the screen's client reference, which is set while the screen is shown.
     */
    private void playPageTurnSound() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(PAGE_SOUND, 0.95F, 0.6F));
    }

    /**
     * Tests each drawn node's zoomed 26-pixel frame in unzoomed content coordinates; the first
     * entry in list order whose frame contains the point wins, and points outside the inner map
     * give null.
     */
    private ThaumonomiconData.Entry entryAt(final double ux, final double uy) {
        if (ux < 16.0 || ux > 16.0 + 224.0 || uy < 17.0 || uy > 17.0 + 196.0) {
            return null;
        }
        final List<ThaumonomiconData.Entry> entries = this.visibleEntries();
        final Map<String, NodePos> positions = this.nodePositions(entries);
        for (final ThaumonomiconData.Entry entry : entries) {
            final NodePos p = positions.get(entry.key());
            if (p != null && this.insideMap(p.x() - 2, p.y() - 2, 26, 26)) {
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

    /**
     * e.g. col 3 with mapViewX 10 gives x = 16 + 72 − 10 = 78; positions are rounded to whole
     * pixels.
     */
    private Map<String, NodePos> nodePositions(final List<ThaumonomiconData.Entry> entries) {
        final Map<String, NodePos> result = new HashMap<>();
        for (final ThaumonomiconData.Entry entry : entries) {
            final int nodeX = (int) Math.round(16 + entry.col() * 24 - this.mapViewX);
            final int nodeY = (int) Math.round(17 + entry.row() * 24 - this.mapViewY);
            result.put(entry.key(), new NodePos(nodeX, nodeY));
        }
        return result;
    }

    /**
     * Recomputed on every call, and several draw steps call it each frame.
     */
    private List<ThaumonomiconData.Entry> visibleEntries() {
        return ThaumonomiconData.entries(this.selectedCategory).stream().filter(this::isVisible).toList();
    }

    private ThaumonomiconData.Entry firstVisibleEntry(final String category) {
        return ThaumonomiconData.entries(category).stream().filter(this::isVisible).findFirst().orElse(null);
    }

    /**
     * Visibility depends on flags, completion, clues and parent completion through
     * ResearchNavigationRules.
     */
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

    /**
     * A null or blank key counts as complete, so a missing key never blocks anything.
     */
    private boolean isComplete(final String key) {
        return key == null || key.isBlank() || COMPLETED_RESEARCH.contains(key);
    }

    /**
     * Clues are stored in the completed set under "@" + key.
     */
    private boolean hasClue(final String key) {
        return key != null && !key.isBlank() && COMPLETED_RESEARCH.contains("@" + key);
    }

    /**
     * An entry with no aspect cost is passed on as having none; the rules decide from that and the
     * other states.
     */
    private boolean canUnlock(final ThaumonomiconData.Entry entry) {
        return entry != null && ResearchNavigationRules.canUnlock(
            entry.flags(),
            this.isComplete(entry),
            !entry.safeAspects().isEmpty(),
            this.parentsComplete(entry),
            this.hasClue(entry.key())
        );
    }

    /**
     * Parents whose research is disabled count as complete; every scan requirement must also be
     * met, so with no player any requirement fails.
     */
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

    /**
     * A complete entry opens its pages and clears the history. An unlockable one sends a research
     * request to the server, unless it is a direct purchase the client sees as unaffordable; the
     * note popup shows only when the materials for a note are present.
     */
    private void activateEntry(ThaumonomiconData.Entry entry) {
        if (isComplete(entry)) {
            recipeHistory.clear();
            selectedEntry = entry;
            textScroll = 0;
            page = 0;
            viewMode = ViewMode.PAGE;
            return;
        }

        if (canUnlock(entry)) {
            if (isDirectPurchase(entry) && !canAfford(entry)) {
                return;
            }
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

    /**
     * Returns false if the main inventory already holds notes for this research; otherwise it
     * needs paper and a usable scribing tool anywhere in it.
     */
    private boolean hasResearchNoteMaterials(String researchKey) {
        if (minecraft == null || minecraft.player == null) {
            return false;
        }
        boolean hasPaper = false;
        boolean hasWritingTool = false;
        for (ItemStack stack : minecraft.player.getInventory().items) {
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
     * Difficulty −1 makes every entry a direct purchase, 0 only entries flagged secondary; any
     * other setting makes none.
     */
    private static boolean isDirectPurchase(ThaumonomiconData.Entry entry) {
        int difficulty = TCServerConfig.researchDifficulty();
        return entry != null && (difficulty == -1 || (difficulty == 0 && hasFlag(entry, "secondary")));
    }

    /**
     * True when the pool holds at least each cost; an entry with no cost is always affordable.
     */
    private boolean canAfford(ThaumonomiconData.Entry entry) {
        for (ThaumonomiconData.ResearchAspect cost : entry.safeAspects()) {
            if (ASPECT_POOL.getOrDefault(cost.tag(), 0) < cost.amount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists title and flavour text, then one status block: complete, purchasable with per-aspect
     * counts, note creation, missing clue for hidden or lost entries, or missing requisites with
     * unscanned targets. A warp line ends the list when warp is above zero.
     */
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

    /**
     * Sky scans get translated names; any other key is shown as it is.
     */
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

    /**
     * Centres on the middle of the allowed range, then clamps.
     */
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
     * True when the zoomed rectangle overlaps the inner map even partly, bounds included, e.g. at
     * zoom 2 a node at x 120 starts at 16 + 104 × 2 = 224, still inside 240.
     */
    private boolean insideMap(int x, int y, int w, int h) {
        double scaledX = 16.0F + (x - 16) * mapZoom;
        double scaledY = 17.0F + (y - 17) * mapZoom;
        return scaledX + w * mapZoom >= 16.0 && scaledY + h * mapZoom >= 17.0 && scaledX <= 240.0 && scaledY <= 213.0;
    }

    private boolean fullyInsideMap(int x, int y, int w, int h) {
        return x >= 16 && y >= 17 && x + w <= 240 && y + h <= 213;
    }

    /**
     * Derives the allowed view range from the smallest and largest column and row of the visible
     * entries, e.g. columns 0..6 give x from −85 to 144 − 112 = 32. The ends are sorted, so a
     * single column 2 gives −64..−37; an empty category gets a fixed range around 0.
     */
    private MapBounds currentMapBounds() {
        List<ThaumonomiconData.Entry> entries = visibleEntries();
        if (entries.isEmpty()) {
            return new MapBounds(-112.0, 112.0, -98.0, 98.0);
        }
        int minCol = entries.stream().mapToInt(ThaumonomiconData.Entry::col).min().orElse(0);
        int maxCol = entries.stream().mapToInt(ThaumonomiconData.Entry::col).max().orElse(0);
        int minRow = entries.stream().mapToInt(ThaumonomiconData.Entry::row).min().orElse(0);
        int maxRow = entries.stream().mapToInt(ThaumonomiconData.Entry::row).max().orElse(0);
        double originalMinX = minCol * 24 - 85.0;
        double originalMaxX = maxCol * 24 - 112.0;
        double originalMinY = minRow * 24 - 112.0;
        double originalMaxY = maxRow * 24 - 61.0;
        double minX = Math.min(originalMinX, originalMaxX);
        double maxX = Math.max(originalMinX, originalMaxX);
        double minY = Math.min(originalMinY, originalMaxY);
        double maxY = Math.max(originalMinY, originalMaxY);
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

    /**
     * Complete links (wiggle) are split into up to 16 steps of about 8 pixels, e.g. a 50-pixel
     * link gets ceil(6.25) = 7. Each step is pushed by a sine that fades toward the far end, its
     * colour darkens and its alpha rises along the way; plain links draw as one segment at alpha
     * 0.6.
     */
    private void drawLine(GuiGraphics guiGraphics, int x0, int y0, int x1, int y1, float red, float green, float blue, boolean wiggle) {
        double diffX = x0 - x1;
        double diffY = y0 - y1;
        float distance = (float)Math.sqrt(diffX * diffX + diffY * diffY);
        if (distance < 0.01F) {
            return;
        }
        int steps = wiggle
                ? Math.min(16, Math.max(1, Mth.ceil(distance / 8.0F)))
                : 1;
        // Without a player the wiggle stops moving.
        float ticks = minecraft != null && minecraft.player != null ? minecraft.player.tickCount : 0.0F;

        float previousX = x0;
        float previousY = y0;
        for (int index = 1; index <= steps; index++) {
            float phase = (float)index / steps;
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

    /**
     * Draws a thin rotated bar from the start point: it rotates to the segment angle and halves
     * the y scale so the 1-pixel fill is half a pixel thick, and the bar runs one pixel before and
     * two past the ends so segments overlap.
     */
    private void drawLineSegment(GuiGraphics guiGraphics, float x0, float y0, float x1, float y1, int color) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = Mth.sqrt(dx * dx + dy * dy);
        if (length < 0.01F) {
            return;
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x0, y0 - 0.25F, 0.0F);
        guiGraphics.pose().mulPose(new Quaternionf().rotateZ((float)Math.atan2(dy, dx)));
        guiGraphics.pose().scale(1.0F, 0.5F, 1.0F);
        guiGraphics.fill(-1, 0, Math.max(2, (int)Math.ceil(length) + 2), 1, color);
        guiGraphics.pose().popPose();
    }

    /**
     * Clamps each channel to 0–255 before packing, so values above 1 or below 0 stay in range.
     */
    private static int argb(float red, float green, float blue, float alpha) {
        int a = Mth.clamp((int)(alpha * 255.0F), 0, 255);
        int r = Mth.clamp((int)(red * 255.0F), 0, 255);
        int g = Mth.clamp((int)(green * 255.0F), 0, 255);
        int b = Mth.clamp((int)(blue * 255.0F), 0, 255);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * A blank value gives the default map background; text without a colon is read as a path in
     * the mod's own namespace. fromNamespaceAndPath rejects invalid characters with an exception.
     */
    private ResourceLocation textureLocation(String raw) {
        if (raw == null || raw.isBlank()) {
            return DEFAULT_BACK;
        }
        String namespace = "thaumcraft";
        String path = raw;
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
        int count = Math.min(2, value.codePointCount(0, value.length()));
        return value.substring(0, value.offsetByCodePoints(0, count));
    }

    /**
     * PAGE tags and literal backslash-n sequences from translations become real newlines.
     */
    private String normalizeMarkup(String text) {
        String cleaned = text.replace("<PAGE>", "\n").replace("<page>", "\n");
        return cleaned.replace("\\n", "\n");
    }

    /**
     * Removes leading whitespace and BR tags only; null gives an empty string.
     */
    private static String trimLeadingPageBreaks(String text) {
        return text == null ? "" : text.replaceFirst("(?is)^(?:\\s|<BR\\s*/?>)+", "");
    }

    /**
     * Input handlers use these three to map the mouse, so they must match the sizes the active
     * render path passes to left() and top().
     */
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
     * The smaller of the saved setting and the fit, e.g. a setting of 1.5 with a fit of 1.2 draws
     * at 1.2.
     */
    private float mapScale() {
        return Math.min(frameScaleSetting, mapFrameFitScale());
    }

    private float bookScale() {
        return Math.min(frameScaleSetting, bookFrameFitScale());
    }

    /**
     * Normally 0.6, but never above the fit, so on a very small window both bounds equal the fit.
     */
    private float frameScaleLowerBound() {
        return Math.min(0.6F, frameScaleUpperBound());
    }

    private float frameScaleUpperBound() {
        return viewMode == ViewMode.MAP ? mapFrameFitScale() : bookFrameFitScale();
    }

    /**
     * Leaves 56 pixels across for the side tabs and 20 down, then clamps to 0.1–1.5, e.g. a
     * 480×270 window gives min(424/256, 250/230) = 1.087.
     */
    private float mapFrameFitScale() {
        float fit = Math.min((width - 56.0F) / BASE_MAP_WIDTH, (height - 20.0F) / BASE_MAP_HEIGHT);
        return Mth.clamp(fit, 0.1F, 1.5F);
    }

    /**
     * e.g. a 480×270 window gives min(460/512, 250/384) = 0.651.
     */
    private float bookFrameFitScale() {
        float fit = Math.min((width - 20.0F) / BASE_BOOK_WIDTH, (height - 20.0F) / BASE_BOOK_HEIGHT);
        return Mth.clamp(fit, 0.1F, 1.5F);
    }

    /**
     * Centres the scaled frame and never goes below 0, so a frame larger than the window starts at
     * the left edge.
     */
    private int left(float scale, int contentWidth) {
        return Math.max(0, (int)((width - contentWidth * scale) / 2.0F));
    }

    private int top(float scale, int contentHeight) {
        return Math.max(0, (int)((height - contentHeight * scale) / 2.0F));
    }

    // Reads the saved zoom, text and frame scales once per session.
    private static synchronized void loadUiPreferences() {
        // The flag is set before reading, so a missing or unreadable file is not retried later in
        // the session.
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
                mapZoom = Mth.clamp(preferences.mapZoom, MIN_MAP_ZOOM, MAX_MAP_ZOOM);
                bookTextScale = Mth.clamp(preferences.textScale, 0.8F, 1.6F);
                // A frame scale of zero or less falls back to 1.0; every value is clamped into its
                // range.
                float savedFrameScale = preferences.frameScale > 0.0F ? preferences.frameScale : 1.0F;
                frameScaleSetting = Mth.clamp(savedFrameScale, 0.6F, 1.5F);
            }
        } catch (Exception exception) {
            Thaumcraft.LOGGER.warn("Unable to load Thaumonomicon UI preferences from {}", path, exception);
        }
    }

    /**
     * Rewrites the whole file and creates the config directory if needed; failures are only
     * logged.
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

    /**
     * Opens a new screen, which loads preferences if needed and restores synced navigation in
     * init.
     */
    public static void open() {
        Minecraft.getInstance().setScreen(new ThaumonomiconScreen());
    }

    /**
     * The version is bumped first so cached book pages rebuild; all three collections are
     * replaced, and a null argument leaves that collection empty.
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
     * Primal aspects always count as discovered.
     */
    public static boolean isAspectDiscovered(Aspect aspect) {
        return aspect != null && (aspect.isPrimal() || DISCOVERED_ASPECTS.contains(aspect.tag()));
    }

    /**
     * A null state becomes the empty state; if the book is open it is applied at once, otherwise
     * on the next init.
     */
    public static void syncNavigation(ThaumonomiconNavigationState navigation) {
        syncedNavigation = navigation == null ? ThaumonomiconNavigationState.empty() : navigation;
        Minecraft client = Minecraft.getInstance();
        if (client.screen instanceof ThaumonomiconScreen screen) {
            screen.applySyncedNavigation();
        }
    }

    /**
     * Passes an empty list, so this overload also clears the discovered aspects.
     */
    public static void syncResearch(Collection<String> keys, Map<String, Integer> aspectPool) {
        syncResearch(keys, aspectPool, List.of());
    }

    /**
     * Resets the state that direct-draw helpers leave behind: no depth test, blending on with the
     * default function, and a white shader colour.
     */
    private static void enableGuiBlend() {
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Gson maps these field names to the JSON keys; a key missing from the file keeps the initial
     * value.
     */
    private static final class UiPreferences {
        private float mapZoom = 1.0F;
        private float textScale = 1.0F;
        private float frameScale = 1.0F;
    }
}
