/*
 * Holds built-in crafting and smelting recipe ids in the thaumcraft namespace, keyed by research,
 * and answers lookups by merging them with entries from ResearchRecipePageRegistry. For a research
 * key, the built-in ids come first, followed by registry ids not already present. For a recipe id,
 * the built-in reverse index is checked before the registry. The built-in maps are built once at
 * class load.
 */
package thaumcraft.client.gui;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.research.ResearchRecipePageRegistry;

/**
 * Maps Thaumonomicon research keys to the Thaumcraft recipes shown on the
 * book's recipe pages, in their listed order.
 */
public final class ThaumonomiconVanillaRecipeIndex {

    private static final Map<String, List<ResourceLocation>> CRAFTING = createCraftingRecipes();

    private static final Map<String, List<ResourceLocation>> SMELTING = Map.of(
            "CRUCIBLE", List.of(id("smelting_balanced_shard")));

    /**
     * Must stay below CRAFTING and SMELTING, because static fields initialise in textual order and
     * reverseIndex reads both.
     */
    private static final Map<ResourceLocation, String> RESEARCH_BY_RECIPE = reverseIndex();

    private ThaumonomiconVanillaRecipeIndex() {
    }

    /**
     * An unknown key with no registry entries gives an empty list.
     */
    public static List<ResourceLocation> craftingFor(String researchKey) {
        return merged(CRAFTING.get(researchKey),
                ResearchRecipePageRegistry.normalRecipesFor(researchKey));
    }

    public static List<ResourceLocation> smeltingFor(String researchKey) {
        return merged(SMELTING.get(researchKey),
                ResearchRecipePageRegistry.smeltingRecipesFor(researchKey));
    }

    /**
     * A recipe the built-in index already knows is never looked up in the registry, so the
     * built-in research is always reported for it.
     */
    public static Optional<String> researchForRecipe(ResourceLocation recipeId) {
        String builtin = RESEARCH_BY_RECIPE.get(recipeId);
        return builtin != null ? Optional.of(builtin)
                : ResearchRecipePageRegistry.researchForRecipe(recipeId);
    }

    /** Built-in research keys plus add-on research keys. */
    public static Set<String> researchKeys() {
        // Order is built-in crafting keys, then smelting keys, then registry keys; a key found in
        // several sources appears once, at its first position.
        LinkedHashSet<String> keys = new LinkedHashSet<>(CRAFTING.keySet());
        keys.addAll(SMELTING.keySet());
        keys.addAll(ResearchRecipePageRegistry.normalRecipes().keySet());
        keys.addAll(ResearchRecipePageRegistry.smeltingRecipes().keySet());
        return Collections.unmodifiableSet(keys);
    }

    /** Built-in crafting recipes merged with add-on entries for the same research. */
    public static Map<String, List<ResourceLocation>> craftingRecipes() {
        return mergedMap(CRAFTING, ResearchRecipePageRegistry.normalRecipes());
    }

    private static Map<String, List<ResourceLocation>> createCraftingRecipes() {
        LinkedHashMap<String, List<ResourceLocation>> recipes = new LinkedHashMap<>();
        recipes.put("BASICTHAUMATURGY", ids("wand_cap_iron", "wood_iron_wand"));
        recipes.put("BASICARTIFACE", ids("bauble_amulet", "bauble_ring", "bauble_belt"));
        recipes.put("ARCANESTONE", ids("arcane_stone_bricks", "arcane_stone_stairs", "arcane_stone_slab"));
        recipes.put("GRATE", ids("item_grate"));
        recipes.put("TABLE", ids("table"));
        recipes.put("THAUMOMETER", ids("thaumometer"));
        recipes.put("PHIAL", ids("glass_phial"));
        recipes.put("THAUMIUM", ids("thaumium_axe", "thaumium_sword", "thaumium_pickaxe",
                "thaumium_shovel", "thaumium_hoe", "thaumium_helm", "thaumium_chestplate",
                "thaumium_leggings", "thaumium_boots"));
        recipes.put("TALLOW", ids("candle_white"));
        recipes.put("JARLABEL", ids("jar_labels", "jar_label"));
        recipes.put("GOLEMTALLOW", ids("tallow_block"));
        recipes.put("GOLEMFLESH", ids("flesh_block"));
        recipes.put("GOLEMTHAUMIUM", ids("thaumium_block"));
        // thaumometer is also listed under THAUMOMETER, so the reverse index maps it there and
        // craftingRecipeCount counts it once.
        recipes.put("RESEARCH", ids("thaumometer", "scribing_tools_from_phial",
                "scribing_tools_from_bottle", "scribing_tools_refill"));
        recipes.put("KNOWFRAG", ids("unknown_research"));
        recipes.put("ORE", ids("air_crystal_cluster", "fire_crystal_cluster", "water_crystal_cluster",
                "earth_crystal_cluster", "order_crystal_cluster", "entropy_crystal_cluster",
                "mixed_crystal_cluster"));
        recipes.put("PLANTS", ids("greatwood_planks", "silverwood_planks"));
        recipes.put("VOIDMETAL", ids("void_axe", "void_sword", "void_pickaxe", "void_shovel",
                "void_hoe", "void_helm", "void_chestplate", "void_leggings", "void_boots"));
        return Collections.unmodifiableMap(recipes);
    }

    public static Map<String, List<ResourceLocation>> smeltingRecipes() {
        return mergedMap(SMELTING, ResearchRecipePageRegistry.smeltingRecipes());
    }

    /** Number of built-in crafting recipes. */
    public static int craftingRecipeCount() {
        // With distinct, thaumometer counts once, giving 49 from the 50 listed ids; registry
        // recipes are not counted.
        return (int) CRAFTING.values().stream().flatMap(List::stream).distinct().count();
    }

    /** Page count for the built-in crafting recipes; six of them share one page. */
    public static int craftingPageCount() {
        // Six recipes share one page, so 49 recipes give 49 - 6 + 1 = 44 pages.
        return craftingRecipeCount() - 6 + 1;
    }

    public static int smeltingRecipeCount() {
        // Unlike craftingRecipeCount, this does not remove duplicates; the current table gives
        // one.
        return SMELTING.values().stream().mapToInt(List::size).sum();
    }

    private static Map<ResourceLocation, String> reverseIndex() {
        LinkedHashMap<ResourceLocation, String> result = new LinkedHashMap<>();
        // putIfAbsent keeps the first research that lists a recipe. CRAFTING keeps insertion
        // order, so thaumometer maps to THAUMOMETER rather than RESEARCH. Crafting is scanned
        // before smelting.
        CRAFTING.forEach((research, recipes) ->
                recipes.forEach(recipe -> result.putIfAbsent(recipe, research)));
        SMELTING.forEach((research, recipes) ->
                recipes.forEach(recipe -> result.putIfAbsent(recipe, research)));
        return Map.copyOf(result);
    }

    private static Map<String, List<ResourceLocation>> mergedMap(
            Map<String, List<ResourceLocation>> builtin,
            Map<String, List<ResourceLocation>> addon) {
        // Registry keys that are already built in get merged lists in place; new keys follow the
        // built-in keys in the registry map's iteration order.
        LinkedHashMap<String, List<ResourceLocation>> result = new LinkedHashMap<>(builtin);
        addon.forEach((key, value) -> result.put(key, merged(result.get(key), value)));
        return Collections.unmodifiableMap(result);
    }

    /**
     * Takes the union, keeping first's order and dropping repeats: [a, b] and [b, c] give [a, b,
     * c]. When one side is null or empty, the other is returned: first as it is, second as a copy,
     * or an empty list.
     */
    private static List<ResourceLocation> merged(
            List<ResourceLocation> first, List<ResourceLocation> second) {
        if (first == null || first.isEmpty()) {
            return second == null ? List.of() : List.copyOf(second);
        }
        if (second == null || second.isEmpty()) return first;
        LinkedHashSet<ResourceLocation> result = new LinkedHashSet<>(first);
        result.addAll(second);
        return List.copyOf(result);
    }

    private static List<ResourceLocation> ids(String... paths) {
        return Arrays.stream(paths).map(ThaumonomiconVanillaRecipeIndex::id).toList();
    }

    /**
     * Every built-in id uses the thaumcraft namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
    }
}
