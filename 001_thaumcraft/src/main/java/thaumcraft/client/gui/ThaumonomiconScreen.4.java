package thaumcraft.client.gui;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantment;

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
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.TCArcaneRecipes;
import thaumcraft.common.lib.crafting.TCInfusionRecipes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchAspectPageLayout;
import thaumcraft.common.research.ResearchPageIndex;
import thaumcraft.common.research.ResearchPageRepresentatives;

public final class ThaumonomiconScreen extends Screen {

    /**
     * Static, so every instance of the screen shares these aspect sets and they outlive any one
     * screen.
     */
    private static final Set<String> DISCOVERED_ASPECTS = new HashSet<>();
    private static final Map<String, Integer> ASPECT_POOL = new HashMap<>();

    private record NormalRecipeDisplay(ResourceLocation recipeId, List<NormalRecipeVariant> variants,
            int width, int height, boolean shapeless) {

        /**
         * Merges several displays into one cycling display. The id, grid size and shapeless flag
         * come from the first display only, so callers should group displays with the same layout.
         * An empty list throws.
         */
        static NormalRecipeDisplay grouped(List<NormalRecipeDisplay> displays) {
            NormalRecipeDisplay first = displays.getFirst();
            return new NormalRecipeDisplay(first.recipeId(), displays.stream()
                    .flatMap(display -> display.variants().stream()).toList(), first.width(), first.height(),
                    first.shapeless());
        }

        /**
         * floorMod keeps negative or overflowing counters in range, e.g. index -1 with 3 variants
         * gives variant 2. An empty variant list throws ArithmeticException.
         */
        NormalRecipeVariant current(int index) {
            return variants.get(Math.floorMod(index, variants.size()));
        }
    }

    private record SmeltingRecipeDisplay(ResourceLocation recipeId, List<ItemStack> input, ItemStack output) {
    }

    private record ConstructDisplay(AspectList aspects, List<ItemStack> blocks, int width, int height, int depth) {
    }

    private record NormalRecipeVariant(ItemStack output, List<List<ItemStack>> input) {
    }

    /**
     * Gathers every kind of recipe for the key up front, then lets ResearchPageIndex decide which
     * pages show and in what order. Returns an empty list for a null entry.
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
        // Unresolved issues are only logged; the pages that did resolve are still built and shown.
        if (!resolution.valid()) {
            resolution.issues().forEach(issue -> Thaumcraft.LOGGER.error("Thaumonomicon page unresolved: {}", issue));
        }

        ArrayList<DetailPage> pages = new ArrayList<>(resolution.pages().size());
        for (ResearchPageIndex.ResolvedPage resolved : resolution.pages()) {
            ResearchPageIndex.Page definition = resolved.definition();
            pages.add(switch (definition.type()) {
                case TEXT, TEXT_CONCEALED -> DetailPage.text(definition.text());
                case ARCANE -> DetailPage.arcane(groupArcane(resolved.candidates()));
                case CRUCIBLE -> DetailPage.crucible(groupCrucible(resolved.candidates()));
                case INFUSION -> DetailPage.infusion(groupInfusion(resolved.candidates()), false);
                case INFUSION_ENCHANTMENT -> DetailPage.infusion(groupInfusion(resolved.candidates()), true);
                case CONSTRUCT -> DetailPage.construct(candidate(resolved.candidates(), ConstructDisplay.class));
                case NORMAL -> DetailPage.normal(groupNormal(resolved.candidates()));
                case SMELTING -> DetailPage.smelting(candidate(resolved.candidates(), SmeltingRecipeDisplay.class));
            });
        }

        // Aspect pages come from the shared discovered set and pool rather than the index, and
        // always follow the indexed pages.
        if ("ASPECTS".equals(researchKey)) {
            ResearchAspectPageLayout.pages(DISCOVERED_ASPECTS, ASPECT_POOL).stream()
                    .map(DetailPage::aspects)
                    .forEach(pages::add);
        }
        // Returns an immutable copy so callers cannot add pages to the result.
        return List.copyOf(pages);
    }

    /**
     * A single candidate is shown as-is; more than one is merged so the page cycles through them.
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
     * Only the first candidate is used for construct and smelting pages. A candidate of the wrong
     * type throws ClassCastException.
     */
    private static <T> T candidate(List<?> values, Class<T> type) {
        return type.cast(values.getFirst());
    }

    private static <T> List<T> candidates(List<?> values, Class<T> type) {
        return values.stream().map(type::cast).toList();
    }

    private List<ArcaneRecipeDisplay> arcaneRecipesFor(String researchKey) {
        if (researchKey == null || researchKey.isBlank()) {
            return List.of();
        }
        // Arcane recipes must be registered before the shared recipe list is read, or the page
        // comes up empty.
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
     * The jar of essentia recipe is claimed by JARLABEL whatever research it names, and
     * DISTILESSENTIA is kept from also showing it. It still appears in DISTILESSENTIA's sort
     * order, where it is filtered out before display.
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
     * A SCEPTRE recipe with no output gets a silverwood and thaumium wand, so it can still be
     * matched, sorted and drawn. Any other empty output stays empty.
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

    private ArcaneRecipeDisplay arcaneDisplay(IArcaneRecipe recipe) {
        ItemStack output = representativeArcaneOutput(recipe);
        if (output.isEmpty()) {
            return null;
        }
        // Shaped input is kept in the recipe's own width and height. Shapeless input is laid out
        // in a 3x3 grid.
        if (recipe instanceof ShapedArcaneRecipe shaped) {
            return new ArcaneRecipeDisplay(output.copy(), recipe.getAspects(), Arrays.asList(shaped.getInput()),
                    shaped.width, shaped.height, false);
        }
        if (recipe instanceof ShapelessArcaneRecipe shapeless) {
            return new ArcaneRecipeDisplay(output.copy(), recipe.getAspects(), new ArrayList<>(shapeless.getInput()),
                    3, 3, true);
        }
        // The SCEPTRE cost per primal is cap cost times rod cost times 1.5, cut down to an int.
        // For example, a cap cost of 3 and a rod cost of 5 give 22.
        if ("SCEPTRE".equals(recipe.getResearch())) {
            int cost = (int) (TCFunctionalItems.WandCastingItem.capCraftCost("thaumium")
                    * TCFunctionalItems.WandCastingItem.rodCraftCost("silverwood") * 1.5F);
            AspectList aspects = new AspectList();
            for (Aspect aspect : Aspect.primals()) {
                aspects.add(aspect, cost);
            }
            ItemStack cap = new ItemStack(TCItems.WAND_CAP_THAUMIUM.get());
            // Nine slots filled row by row: caps at the top middle, middle right and bottom left,
            // the charm at the top right, the rod in the centre, and every other slot empty.
            return new ArcaneRecipeDisplay(output.copy(), aspects, List.of(ItemStack.EMPTY, cap.copy(),
                    new ItemStack(TCItems.PRIMAL_CHARM.get()), ItemStack.EMPTY,
                    new ItemStack(TCItems.WAND_ROD_SILVERWOOD.get()), cap.copy(), cap.copy(), ItemStack.EMPTY,
                    ItemStack.EMPTY), 3, 3, false);
        }
        return null;
    }

    private List<NormalRecipeDisplay> normalRecipesFor(String researchKey) {
        // Vanilla recipes are read from the client level's recipe manager, so there is nothing to
        // show without a level.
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
     * Two displays for one id. The first cycles through a labelled output for every aspect, made
     * from a label plus that aspect's phial. The second shows a blank label made from a single
     * label.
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
     * Uses the aspect's own phial item if one is registered. Otherwise it falls back to the
     * generic phial, which only then gets the aspect written into its custom data.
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
     * A fixed display of nine knowledge fragments in a 3x3 grid, giving notes marked as unknown
     * research.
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

    private List<NormalRecipeDisplay> normalDisplays(RecipeHolder<?> holder) {
        ResourceLocation recipeId = holder.id();
        // These ids are matched by path only, in any namespace, and bypass the recipe's own
        // ingredients.
        if (recipeId.getPath().equals("jar_label")) {
            return jarLabelDisplays(recipeId);
        }
        if (recipeId.getPath().equals("unknown_research")) {
            return List.of(unknownResearchDisplay(recipeId));
        }
        Recipe<?> recipe = holder.value();
        ItemStack output = recipe.getResultItem(minecraft.level.registryAccess()).copy();
        // Recipes with an empty result are left out.
        if (output.isEmpty()) {
            return List.of();
        }
        List<List<ItemStack>> input = recipe.getIngredients().stream()
                .map(this::ingredientAlternatives)
                .toList();
        int recipeWidth = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        // Non-shaped recipes fill rows of 3, so the height is the ingredient count divided by 3
        // and rounded up, never below 1. For example, 4 ingredients give 2 rows and 0 give 1.
        int recipeHeight = recipe instanceof ShapedRecipe shaped ? shaped.getHeight()
                : Math.max(1, (input.size() + 2) / 3);
        boolean shapeless = recipe instanceof ShapelessRecipe;
        NormalRecipeVariant variant = new NormalRecipeVariant(output, input);
        return List.of(new NormalRecipeDisplay(recipeId, List.of(variant), recipeWidth, recipeHeight, shapeless));
    }

    private List<ItemStack> ingredientAlternatives(Ingredient ingredient) {
        // An empty ingredient becomes an empty slot rather than being dropped, so grid positions
        // stay aligned.
        if (ingredient == null || ingredient.isEmpty()) {
            return List.of();
        }
        // Copies each stack so the display never shares stacks with the ingredient.
        return java.util.Arrays.stream(ingredient.getItems())
                .map(ItemStack::copy)
                .toList();
    }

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

    private SmeltingRecipeDisplay smeltingDisplay(ResourceLocation recipeId, Recipe<?> recipe) {
        // Only the first ingredient is shown. A recipe with no ingredients, an empty first
        // ingredient or an empty result is dropped.
        if (recipe.getIngredients().isEmpty()) {
            return null;
        }
        List<ItemStack> input = ingredientAlternatives(recipe.getIngredients().getFirst());
        ItemStack output = recipe.getResultItem(minecraft.level.registryAccess()).copy();
        return input.isEmpty() || output.isEmpty() ? null : new SmeltingRecipeDisplay(recipeId, input, output);
    }

    private List<CrucibleRecipeDisplay> crucibleRecipesFor(String researchKey) {
        if (researchKey == null || researchKey.isBlank()) {
            return List.of();
        }
        // The crucible recipes are read from the same shared list, so it is bootstrapped first as
        // well.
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

    private List<InfusionRecipeDisplay> infusionRecipesFor(String researchKey, boolean enchantment) {
        if (researchKey == null || researchKey.isBlank()) {
            return List.of();
        }
        // The infusion bootstrap must run before the shared list is read.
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

    private InfusionRecipeDisplay infusionDisplay(InfusionRecipe recipe) {
        // Every value is computed for the same representative central item, so output, components
        // and costs agree with each other.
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
     * Ranks outputs by the key's fixed order. Outputs not in the list rank right after the listed
     * ones, and empty outputs rank last of all. For DISTILESSENTIA, vis_filter ranks 1 and an
     * unlisted item ranks 5. Ties keep their list order because the stream sort is stable.
     */
    private int recipeOrder(String researchKey, ItemStack output) {
        if (output == null || output.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(output.getItem());
        // Only the path is compared, so an item from any namespace with a listed path matches.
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
}
