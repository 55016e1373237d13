/*
 * Works out an item stack's aspect list by trying sources in priority order and returning the
 * first that yields something. The sources are API-registered tags, aspects held by essence items
 * or custom data, hand-written tables for the thaumcraft and minecraft namespaces, imported legacy
 * data, values derived from the recipes that craft the item, and finally path-token heuristics
 * with a one-aspect fallback. Recipe derivation reads a per-output recipe index, rebuilt when the
 * recipe manager instance changes. It recurses into the lookup for each ingredient, limited by
 * depth and by a set of items on the current path. Top-level recipe results are cached per item
 * until the next index rebuild.
 */
package thaumcraft.common.aspects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.AspectEssenceItem;

/**
 * Holds only static state. The two recipe indexes and the result cache are shared by every caller
 * on every thread, which is why the index fields are volatile and are only replaced while holding
 * the class lock.
 */
public final class ItemAspectRegistry {
    /**
     * Recipe levels expanded for items outside the minecraft and thaumcraft namespaces. The top
     * call runs at depth 0 and its ingredients are looked up at depth 1. An ingredient's own
     * recipe at depth 1 still expands, but anything reaching recipeAspects at depth 2 returns an
     * empty list.
     */
    private static final int MAX_RECIPE_DEPTH = 2;
    /**
     * The same limit for minecraft and thaumcraft items, which go through legacyRecipeAspects.
     * Each check uses the limit of the item being expanded, so a modded recipe whose ingredient is
     * a vanilla item hands that ingredient the larger limit.
     */
    private static final int MAX_LEGACY_RECIPE_DEPTH = 99;
    /**
     * Upper bound on the number of distinct aspects normalizeRecipeAspects keeps; lower-ranked
     * aspects of a merged recipe list are dropped.
     */
    private static final int MAX_RECIPE_ASPECTS = 6;
    /**
     * Keyed by item and filled only with depth-0 recipe results for stacks without component
     * changes. Values go in and come out as copies, so callers may modify what they receive
     * without touching the cache. The cache is cleared whenever either recipe index is rebuilt.
     */
    private static final Map<Item, AspectList> RECIPE_RESULT_CACHE = new ConcurrentHashMap<>();
    /**
     * Index bound from outside through bindRecipeManager; used by every thread other than the
     * running server's own thread, and may stay null, in which case recipe derivation yields
     * nothing.
     */
    private static volatile RecipeIndex recipeIndex;
    /**
     * Index built lazily from the running server's recipe manager and read only on the server
     * thread.
     */
    private static volatile RecipeIndex serverRecipeIndex;

    /**
     * No instances; every member is static.
     */
    private ItemAspectRegistry() {
    }

    /**
     * Starts a lookup at depth 0 with a fresh identity-based visiting set, so items are compared
     * by reference and each top-level call gets its own cycle guard.
     */
    public static AspectList getObjectTags(ItemStack stack) {
        return getObjectTags(stack, 0, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    /**
     * Returns at the first source that produces aspects, so earlier sources shadow later ones
     * completely rather than being combined with them. The depth and visiting arguments are only
     * consumed by the recipe stage and passed through to the ingredient lookups it starts.
     */
    private static AspectList getObjectTags(ItemStack stack, int depth, Set<Item> visiting) {
        // Empty stacks have no aspects and skip every other source.
        if (stack.isEmpty()) {
            return new AspectList();
        }

        // Tags registered through the API take precedence over everything below, including essence
        // contents and stored custom data.
        AspectList registered = ThaumcraftApi.getRegisteredObjectTag(stack);
        if (registered != null) {
            return registered;
        }

        // Essence items report the aspects they carry; a wisp is returned even when it carries
        // nothing, since it always gains AURA 2, while other kinds fall through when empty.
        if (stack.getItem() instanceof AspectEssenceItem essence) {
            AspectList contained = essence.aspects(stack);
            if (essence.kind() == AspectEssenceItem.Kind.WISP) {
                // Copies first so the AURA bonus is added to a new list, leaving the list returned
                // by the essence item unchanged.
                return contained.copy().add(Aspect.AURA, 2);
            }
            if (!contained.isEmpty()) {
                return contained;
            }
        }

        // Reads the stack's custom data as a copied tag; a stack without custom data yields the
        // empty default, so the checks below see no keys.
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Aspects saved under the "Aspects" key override any table or recipe value for this item.
        AspectList stored = AspectList.load(customData, "Aspects");
        if (!stored.isEmpty()) {
            return stored;
        }
        // An orb stack stores a single aspect name and an amount in custom data.
        if (customData.contains("tc_aspect_orb")) {
            Aspect aspect = Aspect.get(customData.getString("tc_aspect_orb"));
            // getInt gives 0 for a missing or zero amount, so the orb is clamped to at least 1 of
            // its aspect; an amount of 5 stays 5.
            int amount = Math.max(1, customData.getInt("tc_aspect_orb_vis"));
            return new AspectList().add(aspect, amount);
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        AspectList aspects = new AspectList();
        // An item with no registry key cannot be matched against any table, so it gets one point
        // of EARTH if it is a block item and CRAFT otherwise.
        if (id == null) {
            return aspects.add(itemFallbackAspect(stack.getItem()), 1);
        }

        // The thaumcraft table signals "no entry" with null rather than an empty list, and its
        // values are returned without bonus tags.
        AspectList exactThaumcraftAspects = exactThaumcraftAspects(id);
        if (exactThaumcraftAspects != null) {
            return exactThaumcraftAspects;
        }

        // Only potions produce something here; every other item gets an empty list and falls
        // through. Bonus tags are added since vanilla items may be tools or weapons.
        AspectList dynamicVanillaAspects = dynamicVanillaAspects(stack, id);
        if (!dynamicVanillaAspects.isEmpty()) {
            return applyBonusTags(stack, dynamicVanillaAspects);
        }

        // Exact vanilla values, including the legacy table consulted inside exactVanillaAspects,
        // also receive class-based bonus tags.
        AspectList exactVanillaAspects = exactVanillaAspects(id);
        if (!exactVanillaAspects.isEmpty()) {
            return applyBonusTags(stack, exactVanillaAspects);
        }

        // Imported legacy data returns null when it has no entry; a found entry is returned
        // without bonus tags.
        AspectList importedTc4Aspects = LegacyAspectData.item(id);
        if (importedTc4Aspects != null) {
            return importedTc4Aspects;
        }

        // Items in these two namespaces use the cheapest-recipe scaling of legacyRecipeAspects;
        // all others use the merged and normalized form of recipeAspects.
        boolean legacyNamespace = "minecraft".equals(id.getNamespace()) || "thaumcraft".equals(id.getNamespace());
        AspectList recipeAspects = legacyNamespace
                ? legacyRecipeAspects(stack, depth, visiting)
                : recipeAspects(stack, depth, visiting);
        if (!recipeAspects.isEmpty()) {
            // recipeAspects already applies bonus tags before normalizing, so only the legacy
            // result receives them here; applying them twice would double the tool and weapon
            // bonuses.
            return legacyNamespace ? applyBonusTags(stack, recipeAspects) : recipeAspects;
        }

        // Last resort: heuristics from the namespace and the path tokens, each rule adding to the
        // same list, so an item can collect aspects from many rules.
        addByNamespace(aspects, id);
        addByPath(aspects, id.getPath(), stack.getItem());
        // When no heuristic matched, the item still gets one point of EARTH for block items or
        // CRAFT for others, so this method never returns an empty list for a non-empty stack.
        if (aspects.isEmpty()) {
            aspects.add(itemFallbackAspect(stack.getItem()), 1);
        }
        return applyBonusTags(stack, aspects);
    }

    /**
     * Points off-server-thread lookups at a recipe manager. Null arguments are ignored and leave
     * the current binding in place. Binding the same manager instance again returns at once
     * without rebuilding.
     */
    public static void bindRecipeManager(RecipeManager manager, HolderLookup.Provider registries) {
        if (manager == null || registries == null) {
            return;
        }
        // Unsynchronized fast path that reads the volatile field once; a rebuild is only
        // considered when the manager instance differs by identity.
        RecipeIndex current = recipeIndex;
        if (current != null && current.manager == manager) {
            return;
        }
        // Re-checks under the class lock so two threads racing to bind the same new manager build
        // the index only once.
        synchronized (ItemAspectRegistry.class) {
            current = recipeIndex;
            if (current == null || current.manager != manager) {
                recipeIndex = RecipeIndex.build(manager, registries);
                // Cached results were derived from the old index, so they are dropped together
                // with it.
                RECIPE_RESULT_CACHE.clear();
            }
        }
    }

    /**
     * Number of item entries in the imported legacy data, as reported by LegacyAspectData.
     */
    public static int importedLegacyItemCount() {
        return LegacyAspectData.itemCount();
    }

    /**
     * Number of potion entries in the imported legacy data, as reported by LegacyAspectData.
     */
    public static int importedLegacyPotionCount() {
        return LegacyAspectData.potionCount();
    }

    /**
     * Picks the index for the calling thread. On the running server's own thread it keeps
     * serverRecipeIndex in step with that server's current recipe manager, rebuilding when the
     * instance changes; any other thread gets whatever bindRecipeManager last stored, possibly
     * null.
     */
    private static RecipeIndex currentRecipeIndex() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && server.isSameThread()) {
            RecipeIndex current = serverRecipeIndex;
            if (current == null || current.manager != server.getRecipeManager()) {
                // Double-checked rebuild: the outer check avoids the lock on every call, and the
                // inner one stops a second thread from rebuilding again after the first finished.
                synchronized (ItemAspectRegistry.class) {
                    current = serverRecipeIndex;
                    if (current == null || current.manager != server.getRecipeManager()) {
                        serverRecipeIndex = RecipeIndex.build(server.getRecipeManager(), server.registryAccess());
                        // A rebuild of the server index also empties the shared result cache, just
                        // as bindRecipeManager does for the other index.
                        RECIPE_RESULT_CACHE.clear();
                    }
                }
            }
            // Reads the volatile field again instead of returning the local, so the value just
            // built under the lock is the one returned.
            return serverRecipeIndex;
        }
        return recipeIndex;
    }

    /**
     * Derives aspects for items outside the minecraft and thaumcraft namespaces from the first
     * recipe, in index order, whose ingredients give anything. Each ingredient slot is reduced to
     * one list by leastIngredientAspects, the lists are combined with merge, bonus tags are added,
     * and the result is rescaled by normalizeRecipeAspects. An empty list means no usable recipe
     * was found.
     */
    private static AspectList recipeAspects(ItemStack stack, int depth, Set<Item> visiting) {
        // Stops at the depth limit, or when the item is already being expanded higher up the
        // current path; visiting.add returns false in that case, which breaks cycles such as an
        // item crafted from a block that is crafted back from it.
        if (depth >= MAX_RECIPE_DEPTH || !visiting.add(stack.getItem())) {
            return new AspectList();
        }
        try {
            // Only stacks without component changes are cached, because the cache is keyed by item
            // alone and a patched stack could get a different result.
            boolean cacheable = stack.getComponentsPatch().isEmpty();
            if (cacheable) {
                AspectList cached = RECIPE_RESULT_CACHE.get(stack.getItem());
                if (cached != null) {
                    return cached.copy();
                }
            }
            RecipeIndex index = currentRecipeIndex();
            if (index == null) {
                return new AspectList();
            }
            // Recipes for this output are sorted by ingredient count, so the loop below tries the
            // recipes with the fewest ingredients first.
            List<RecipeIngredients> recipes = index.byOutput.get(stack.getItem());
            if (recipes == null || recipes.isEmpty()) {
                return new AspectList();
            }
            // Falls through to the next recipe only when every ingredient of this one gave an
            // empty list.
            for (RecipeIngredients recipe : recipes) {
                AspectList merged = new AspectList();
                // Counts slots that contributed aspects, which sets how large the normalized total
                // becomes; empty slots and ingredients with no known aspects do not count.
                int contributingSlots = 0;
                for (Ingredient ingredient : recipe.ingredients()) {
                    // Ingredients are looked up one level deeper with the same visiting set, so
                    // this item cannot reappear among its own ingredients on the current path.
                    AspectList best = leastIngredientAspects(ingredient, depth + 1, visiting);
                    if (!best.isEmpty()) {
                        merged.merge(best);
                        contributingSlots++;
                    }
                }
                if (!merged.isEmpty()) {
                    // Bonus tags are applied before normalizing, so they take part in the ranking
                    // and in the scaled total rather than being added on top afterwards.
                    AspectList normalized = normalizeRecipeAspects(applyBonusTags(stack, merged), contributingSlots);
                    // Only depth-0 results are cached: deeper calls run with fewer levels left and
                    // a longer visiting path, so their results can be smaller than a top-level
                    // lookup of the same item.
                    if (cacheable && depth == 0) {
                        RECIPE_RESULT_CACHE.putIfAbsent(stack.getItem(), normalized.copy());
                    }
                    return normalized;
                }
            }
            return new AspectList();
        } finally {
            // Removes the item in finally so the set only ever holds the current path; sibling
            // branches may expand the same item again, and an exception cannot leave it marked.
            visiting.remove(stack.getItem());
        }
    }

    /**
     * Derives aspects for minecraft and thaumcraft items by trying every recipe for the output and
     * keeping the one whose scaled result has the lowest total. Each ingredient slot contributes
     * its leastIngredientAspects list, every aspect is scaled by 0.75 and divided by the recipe's
     * output count, and amounts that truncate to zero are dropped.
     */
    private static AspectList legacyRecipeAspects(ItemStack stack, int depth, Set<Item> visiting) {
        if (depth >= MAX_LEGACY_RECIPE_DEPTH || !visiting.add(stack.getItem())) {
            return new AspectList();
        }
        try {
            boolean cacheable = stack.getComponentsPatch().isEmpty();
            if (cacheable) {
                AspectList cached = RECIPE_RESULT_CACHE.get(stack.getItem());
                if (cached != null) {
                    return cached.copy();
                }
            }
            RecipeIndex index = currentRecipeIndex();
            if (index == null) {
                return new AspectList();
            }
            List<RecipeIngredients> recipes = index.byOutput.get(stack.getItem());
            if (recipes == null || recipes.isEmpty()) {
                return new AspectList();
            }
            // Starts at the largest int so the first recipe with a positive total always becomes
            // the cheapest; a recipe that scales to nothing is never chosen.
            AspectList cheapest = new AspectList();
            int cheapestTotal = Integer.MAX_VALUE;
            for (RecipeIngredients recipe : recipes) {
                AspectList ingredients = new AspectList();
                for (Ingredient ingredient : recipe.ingredients()) {
                    AspectList best = leastIngredientAspects(ingredient, depth + 1, visiting);
                    // Every slot is added, including empty ones, which add nothing, so repeated
                    // ingredients count once per slot.
                    ingredients.add(best);
                }
                AspectList inherited = new AspectList();
                for (Aspect aspect : ingredients.aspects()) {
                    // Example: ingredient totals of METAL 12 and TREE 2 over one output give METAL
                    // 9 and TREE 1, since 2 × 0.75 = 1.5 truncates to 1; the same recipe making 4
                    // outputs gives METAL 2 and drops TREE, since 0.375 truncates to 0.
                    int amount = (int) (ingredients.amount(aspect) * 0.75F / recipe.outputCount());
                    if (amount > 0) {
                        // Each inherited aspect is capped at 64, whatever the ingredient totals
                        // are.
                        inherited.set(aspect, Math.min(64, amount));
                    }
                }
                int total = inherited.totalAmount();
                // Strictly lower totals win, so on a tie the earlier recipe, the one with fewer
                // ingredients, is kept.
                if (total > 0 && total < cheapestTotal) {
                    cheapest = inherited;
                    cheapestTotal = total;
                }
            }
            // Cached only at depth 0 and only when something was found, for the same reasons as in
            // recipeAspects; the cached value is before bonus tags, which getObjectTags adds
            // afterwards.
            if (cacheable && depth == 0 && !cheapest.isEmpty()) {
                RECIPE_RESULT_CACHE.putIfAbsent(stack.getItem(), cheapest.copy());
            }
            return cheapest;
        } finally {
            visiting.remove(stack.getItem());
        }
    }

    /**
     * Reduces one ingredient slot to a single aspect list. Each acceptable alternative item is
     * looked up, and the per-aspect minimum shared by all alternatives with positive totals is
     * tracked. If that shared part is non-empty it is returned; otherwise the alternative with the
     * lowest total wins, ties going to the lexicographically smaller registry id. For oak and
     * spruce planks both giving TREE 1 the result is TREE 1; for alternatives METAL 4 and CRYSTAL
     * 4 with GREED 4 nothing is shared, so METAL 4 with total 4 is returned.
     */
    private static AspectList leastIngredientAspects(Ingredient ingredient, int depth, Set<Item> visiting) {
        AspectList best = new AspectList();
        AspectList common = null;
        int bestTotal = Integer.MAX_VALUE;
        // Only a sentinel: the first candidate with a positive total always wins on the total
        // comparison, so this starting id never decides a tie.
        String bestId = "~";
        for (ItemStack alternative : ingredient.getItems()) {
            // Skips empty alternatives and items already on the current expansion path, so a slot
            // that accepts the item being derived does not recurse back into it.
            if (alternative.isEmpty() || visiting.contains(alternative.getItem())) {
                continue;
            }
            // Looks up a single-count copy, so the size of the stack the ingredient offers does
            // not reach the lookup.
            AspectList candidate = getObjectTags(alternative.copyWithCount(1), depth, visiting);
            int total = candidate.totalAmount();
            String candidateId = registryId(alternative.getItem());
            if (total > 0) {
                // The first contributing alternative seeds the shared list as a copy, keeping the
                // candidate itself unchanged for use as best.
                if (common == null) {
                    common = candidate.copy();
                } else {
                    // Walks a snapshot of the aspect set so entries can be removed from common
                    // during the loop.
                    for (Aspect aspect : List.copyOf(common.aspects())) {
                        // Keeps the smaller of the two amounts; an aspect the candidate lacks has
                        // amount 0 and is removed, so common narrows to what every alternative
                        // has.
                        int sharedAmount = Math.min(common.amount(aspect), candidate.amount(aspect));
                        if (sharedAmount <= 0) {
                            common.remove(aspect);
                        } else {
                            common.set(aspect, sharedAmount);
                        }
                    }
                }
                // Prefers the lower total and breaks ties by registry id, which makes the choice
                // independent of the order in which the ingredient lists its items.
                if (total < bestTotal || total == bestTotal && candidateId.compareTo(bestId) < 0) {
                    best = candidate;
                    bestTotal = total;
                    bestId = candidateId;
                }
            }
        }
        // Falls back to best only when the alternatives share nothing; when no alternative had
        // aspects, best is still the empty starting list.
        return common != null && !common.isEmpty() ? common : best;
    }

    /**
     * Registry id as text for tie-breaking; unregistered items get the same sentinel used as the
     * initial best id.
     */
    private static String registryId(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "~" : id.toString();
    }

    /**
     * Block items default to EARTH and every other item to CRAFT.
     */
    private static Aspect itemFallbackAspect(Item item) {
        return item instanceof BlockItem ? Aspect.EARTH : Aspect.CRAFT;
    }

    /**
     * Rescales a merged recipe list to a fixed total that grows with the number of contributing
     * slots. Aspects are ranked by amount, largest first, ties broken by tag, and only the first
     * six are kept. Each is given a rounded share of the target, reserving at least one point for
     * every aspect still to come, and the last one takes whatever remains, so the output always
     * sums exactly to the target.
     */
    private static AspectList normalizeRecipeAspects(AspectList source, int ingredientKinds) {
        List<Aspect> kept = source.aspects().stream()
                .sorted(Comparator.comparingInt(source::amount).reversed().thenComparing(Aspect::tag))
                .limit(MAX_RECIPE_ASPECTS)
                .toList();
        if (kept.isEmpty()) {
            return new AspectList();
        }
        // Target is 8 plus 2 per contributing slot, between 10 and 24: one slot (or zero) gives
        // 10, three slots give 14, and eight or more give 24.
        int target = Math.max(8, Math.min(24, 8 + Math.max(1, ingredientKinds) * 2));
        // Sum over the kept aspects only, so dropped aspects do not shrink the shares of the kept
        // ones.
        int rawTotal = kept.stream().mapToInt(source::amount).sum();
        AspectList out = new AspectList();
        int allocated = 0;
        for (int i = 0; i < kept.size(); i++) {
            Aspect aspect = kept.get(i);
            int amount;
            // The last kept aspect absorbs the rounding remainder so the total lands exactly on
            // the target.
            if (i == kept.size() - 1) {
                amount = target - allocated;
            } else {
                // Example with A 6, B 3, C 1 and three slots: target 14, raw total 10, so A gets
                // round(8.4) = 8 and B gets round(4.2) = 4, leaving C 2 for a total of 14.
                amount = Math.max(1, Math.round((float) (source.amount(aspect) * target) / rawTotal));
            }
            // Clamps each share so at least one point remains for every aspect after this one; in
            // the example A may take at most 14 - 0 - 2 = 12 and B at most 14 - 8 - 1 = 5.
            amount = Math.min(64, Math.max(1, Math.min(amount, target - allocated - (kept.size() - i - 1))));
            out.set(aspect, amount);
            allocated += amount;
        }
        return out;
    }

    /**
     * One recipe's ingredient slots and how many items it produces, at least 1, so the legacy
     * scaling never divides by zero.
     */
    private record RecipeIngredients(List<Ingredient> ingredients, int outputCount) {
    }

    /**
     * Recipes grouped by the item they produce, together with the manager they were read from;
     * that manager reference is what the callers compare by identity to decide whether a rebuild
     * is needed.
     */
    private static final class RecipeIndex {
        private final RecipeManager manager;
        private final Map<Item, List<RecipeIngredients>> byOutput;

        private RecipeIndex(RecipeManager manager, Map<Item, List<RecipeIngredients>> byOutput) {
            this.manager = manager;
            this.byOutput = byOutput;
        }

        /**
         * Scans every recipe once, keeping those with a non-empty result and at least one
         * ingredient, and groups them by result item. A recipe whose result cannot be computed
         * from the given registries throws and is skipped instead of aborting the whole build.
         */
        private static RecipeIndex build(RecipeManager manager, HolderLookup.Provider registries) {
            Map<Item, List<RecipeIngredients>> outputs = new ConcurrentHashMap<>();
            for (RecipeHolder<?> holder : manager.getRecipes()) {
                ItemStack output;
                try {
                    output = holder.value().getResultItem(registries);
                } catch (RuntimeException ignored) {
                    continue;
                }
                // Recipes with no listed ingredients give nothing to derive from, and empty
                // results cannot be keyed, so both are left out.
                if (output.isEmpty() || holder.value().getIngredients().isEmpty()) {
                    continue;
                }
                // Takes an unmodifiable copy of the ingredient list so the index holds its own
                // list.
                List<Ingredient> ingredients = List.copyOf(holder.value().getIngredients());
                outputs.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>())
                        .add(new RecipeIngredients(ingredients, Math.max(1, output.getCount())));
            }
            // Sorts each output's recipes by ingredient count, fewest first; the sort is stable,
            // so recipes with equal counts keep the manager's order. recipeAspects relies on this
            // order, and legacyRecipeAspects uses it to break ties.
            outputs.values().forEach(recipes -> recipes.sort(Comparator.comparingInt(recipe -> recipe.ingredients().size())));
            // The map itself is made unmodifiable once built, so readers on other threads only
            // ever see a complete index.
            return new RecipeIndex(manager, Map.copyOf(outputs));
        }
    }

    /**
     * Returns a copy of the source with extra aspects for tool, weapon and armour item classes,
     * leaving the source untouched. Each check is independent, so an item matching several classes
     * gets every matching bonus; an item of none of these classes gets an unchanged copy.
     */
    private static AspectList applyBonusTags(ItemStack stack, AspectList source) {
        AspectList out = source.copy();
        Item item = stack.getItem();

        if (item instanceof ArmorItem) out.add(Aspect.ARMOR, 2);
        if (item instanceof SwordItem || item instanceof TridentItem) out.add(Aspect.WEAPON, 3);
        // Bows and crossbows gain WEAPON 3 and FLIGHT 1.
        if (item instanceof BowItem || item instanceof CrossbowItem) out.add(Aspect.WEAPON, 3).add(Aspect.FLIGHT, 1);
        if (item instanceof PickaxeItem) out.add(Aspect.MINE, 2).add(Aspect.TOOL, 1);
        if (item instanceof AxeItem || item instanceof ShovelItem) out.add(Aspect.TOOL, 2);
        if (item instanceof HoeItem || item instanceof ShearsItem) out.add(Aspect.HARVEST, 2).add(Aspect.TOOL, 1);
        if (item instanceof ShieldItem) out.add(Aspect.ARMOR, 2);

        return out;
    }

    /**
     * Hand-written values for minecraft items, tried in order: the legacy table first, then suffix
     * and substring families, then exact paths. An empty list means no match, which lets
     * getObjectTags move on to the imported legacy data.
     */
    private static AspectList exactVanillaAspects(ResourceLocation id) {
        if (!"minecraft".equals(id.getNamespace())) {
            return new AspectList();
        }
        String p = id.getPath();
        // The legacy table takes precedence for every path it lists; for example ice gets its
        // legacy value of COLD 4 here rather than COLD 5.
        AspectList legacy = legacyVanillaAspects(p);
        if (legacy != null) {
            return legacy;
        }
        if (p.endsWith("_stained_glass") || p.endsWith("_stained_glass_pane")) return tags().add(Aspect.CRYSTAL, 1);
        if (p.endsWith("_terracotta")) return tags().add(Aspect.EARTH, 3).add(Aspect.FIRE, 1).add(Aspect.SENSES, 1);
        if (p.endsWith("_mushroom_block")) {
            AspectList out = tags().add(Aspect.PLANT, 2).add(Aspect.DARKNESS, 1);
            // Red mushroom blocks add FIRE 1 and every other mushroom block adds EARTH 1, on top
            // of PLANT 2 and DARKNESS 1.
            return p.startsWith("red_") ? out.add(Aspect.FIRE, 1) : out.add(Aspect.EARTH, 1);
        }
        if (p.endsWith("_flower") || p.equals("dandelion") || p.equals("poppy") || p.contains("tulip")
                || p.equals("azure_bluet") || p.equals("allium") || p.equals("oxeye_daisy")
                || p.equals("cornflower") || p.equals("lily_of_the_valley")) {
            return tags().add(Aspect.PLANT, 1).add(Aspect.LIFE, 1).add(Aspect.SENSES, 1);
        }
        if (p.endsWith("_wool") || p.endsWith("_carpet") || p.endsWith("_banner") || p.endsWith("_bed")) {
            return tags().add(Aspect.CLOTH, 1).add(Aspect.TEXTUS, 2).add(Aspect.SENSES, 1);
        }
        if (p.endsWith("_shulker_box")) return tags().add(Aspect.VOID, 2).add(Aspect.VAS, 3).add(Aspect.CRAFT, 1);
        if (p.endsWith("_coral") || p.endsWith("_coral_block") || p.endsWith("_coral_fan")) {
            return tags().add(Aspect.WATER, 2).add(Aspect.AESTUS, 2).add(Aspect.LIFE, 1);
        }
        // Matches any path containing copper, so ingots, blocks and variants share METAL 2 and
        // FULMEN 1. Weathering stages add TEMPUS, waxing adds ADHAESIO and bulbs add LIGHT and
        // ENERGY. For example waxed_oxidized_cut_copper gets METAL 2, FULMEN 1, TEMPUS 2 and
        // ADHAESIO 1.
        if (p.contains("copper")) {
            AspectList out = tags().add(Aspect.METAL, 2).add(Aspect.FULMEN, 1);
            if (p.contains("exposed") || p.contains("weathered") || p.contains("oxidized")) {
                out.add(Aspect.TEMPUS, p.contains("oxidized") ? 2 : 1);
            }
            if (p.contains("waxed")) out.add(Aspect.ADHAESIO, 1);
            if (p.contains("bulb")) out.add(Aspect.LIGHT, 1).add(Aspect.ENERGY, 1);
            // The trapdoor test adds nothing beyond the door test, since any path containing
            // trapdoor also contains door; both give CRAFT 1.
            if (p.contains("grate") || p.contains("door") || p.contains("trapdoor")) out.add(Aspect.CRAFT, 1);
            return out;
        }
        // Any sculk item gets the base values; the sensor, shrieker and catalyst blocks add
        // PROFUNDUM and SOUL, and the vein adds FUNGUS.
        if (p.contains("sculk")) {
            AspectList out = tags().add(Aspect.DARKNESS, 2).add(Aspect.SENSES, 2).add(Aspect.SONUS, 2);
            if (p.contains("sensor") || p.contains("shrieker") || p.contains("catalyst")) {
                out.add(Aspect.PROFUNDUM, 2).add(Aspect.SOUL, 1);
            }
            if (p.contains("vein")) out.add(Aspect.FUNGUS, 1);
            return out;
        }
        if (p.contains("pottery_sherd") || p.equals("decorated_pot") || p.equals("brush")
                || p.startsWith("suspicious_")) {
            return tags().add(Aspect.RELIQUIAE, 3).add(Aspect.MIND, 1).add(Aspect.EARTH, 1);
        }
        // Logs, stems, hyphae and bamboo blocks, stripped or not, share TREE 4.
        if (p.endsWith("_log") || p.endsWith("_stem") || p.endsWith("_hyphae") || p.equals("bamboo_block")
                || (p.startsWith("stripped_") && (p.endsWith("_log") || p.endsWith("_stem") || p.endsWith("_hyphae")
                || p.equals("stripped_bamboo_block")))) {
            return tags().add(Aspect.TREE, 4);
        }
        if (p.endsWith("_sapling") || p.equals("mangrove_propagule")) {
            return tags().add(Aspect.TREE, 1).add(Aspect.PLANT, 2);
        }
        if (p.endsWith("_leaves")) {
            return tags().add(Aspect.PLANT, 1);
        }
        // Wood-family pieces are matched by suffix within the eleven families of
        // startsWithWoodFamily. The suffixes are distinct, so the order of the tests does not
        // matter; for example cherry_trapdoor does not end with "_door" and gets TREE 2 and MOTION
        // 1.
        if (isWoodFamilyPath(p)) {
            // Hanging signs already end with "_sign", so both sign kinds get TREE 1 from this
            // single test.
            if (p.endsWith("_planks") || p.endsWith("_slab") || p.endsWith("_stairs") || p.endsWith("_sign") || p.endsWith("_hanging_sign")) {
                return tags().add(Aspect.TREE, 1);
            }
            if (p.endsWith("_fence")) return tags().add(Aspect.TREE, 2);
            if (p.endsWith("_fence_gate")) return tags().add(Aspect.TREE, 4).add(Aspect.MECHANISM, 1).add(Aspect.TRAVEL, 1);
            if (p.endsWith("_door")) return tags().add(Aspect.TREE, 4).add(Aspect.MECHANISM, 1).add(Aspect.MOTION, 1);
            if (p.endsWith("_trapdoor")) return tags().add(Aspect.TREE, 2).add(Aspect.MOTION, 1);
            if (p.endsWith("_button")) return tags().add(Aspect.TREE, 1).add(Aspect.MECHANISM, 1);
            if (p.endsWith("_pressure_plate")) return tags().add(Aspect.TREE, 1).add(Aspect.MECHANISM, 1).add(Aspect.SENSES, 1);
        }
        // Exact path table; the default empty list is the "no match" signal for getObjectTags.
        return switch (p) {
            case "paper" -> tags().add(Aspect.MIND, 1);
            case "book" -> tags().add(Aspect.MIND, 3).add(Aspect.TREE, 1).add(Aspect.CLOTH, 1);
            case "writable_book" -> tags().add(Aspect.MIND, 4).add(Aspect.TREE, 1).add(Aspect.CLOTH, 1);
            case "written_book" -> tags().add(Aspect.MIND, 6).add(Aspect.TREE, 1).add(Aspect.CLOTH, 1);
            case "enchanted_book" -> tags().add(Aspect.MIND, 3).add(Aspect.MAGIC, 3).add(Aspect.TREE, 1).add(Aspect.CLOTH, 1);
            case "map", "filled_map" -> tags().add(Aspect.MIND, 3).add(Aspect.TRAVEL, 2).add(Aspect.SENSES, 1);
            case "bee_nest" -> tags().add(Aspect.TREE, 3).add(Aspect.BEAST, 2).add(Aspect.LIFE, 2).add(Aspect.ADHAESIO, 1);
            case "beehive" -> tags().add(Aspect.TREE, 3).add(Aspect.BEAST, 2).add(Aspect.LIFE, 2).add(Aspect.ADHAESIO, 1).add(Aspect.CRAFT, 1);
            case "bedrock" -> tags().add(Aspect.VOID, 16).add(Aspect.ENTROPY, 16).add(Aspect.EARTH, 16).add(Aspect.DARKNESS, 16);

            case "crafting_table" -> tags().add(Aspect.CRAFT, 4);
            case "furnace" -> tags().add(Aspect.FIRE, 2);
            case "blast_furnace" -> tags().add(Aspect.FIRE, 2).add(Aspect.METAL, 2).add(Aspect.CRAFT, 1);
            case "smoker" -> tags().add(Aspect.FIRE, 2).add(Aspect.CRAFT, 1).add(Aspect.TREE, 1);
            case "enchanting_table" -> tags().add(Aspect.MAGIC, 8).add(Aspect.CRAFT, 4);
            case "brewing_stand" -> tags().add(Aspect.CRAFT, 2).add(Aspect.WATER, 2).add(Aspect.MAGIC, 1);
            case "cartography_table" -> tags().add(Aspect.MIND, 2).add(Aspect.CRAFT, 2).add(Aspect.TREE, 1);
            case "fletching_table" -> tags().add(Aspect.CRAFT, 2).add(Aspect.WEAPON, 1).add(Aspect.TREE, 1);
            case "smithing_table" -> tags().add(Aspect.CRAFT, 2).add(Aspect.TOOL, 2).add(Aspect.METAL, 1);
            case "loom" -> tags().add(Aspect.CRAFT, 2).add(Aspect.CLOTH, 2).add(Aspect.TREE, 1);
            case "grindstone" -> tags().add(Aspect.TOOL, 2).add(Aspect.EARTH, 2).add(Aspect.CRAFT, 1);
            case "stonecutter" -> tags().add(Aspect.TOOL, 2).add(Aspect.METAL, 2).add(Aspect.EARTH, 1);
            case "lectern" -> tags().add(Aspect.MIND, 3).add(Aspect.TREE, 1);
            case "bookshelf", "chiseled_bookshelf" -> tags().add(Aspect.MIND, 8).add(Aspect.TREE, 2);
            case "composter" -> tags().add(Aspect.HARVEST, 2).add(Aspect.PLANT, 2).add(Aspect.CRAFT, 1);
            case "crafter" -> tags().add(Aspect.CRAFT, 4).add(Aspect.MECHANISM, 2).add(Aspect.ENERGY, 1);
            case "dirt", "coarse_dirt", "rooted_dirt", "mud" -> tags().add(Aspect.EARTH, 2);
            case "podzol", "grass_block" -> tags().add(Aspect.EARTH, 1).add(Aspect.PLANT, 1);
            case "mycelium" -> tags().add(Aspect.EARTH, 1).add(Aspect.FUNGUS, 2).add(Aspect.PLANT, 1);
            case "farmland" -> tags().add(Aspect.EARTH, 1).add(Aspect.HARVEST, 2);
            case "sand", "red_sand" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENTROPY, 1).add(Aspect.GRAVITAS, 1);
            case "clay_ball" -> tags().add(Aspect.WATER, 1).add(Aspect.EARTH, 1);
            case "end_stone" -> tags().add(Aspect.EARTH, 1).add(Aspect.DARKNESS, 1);
            case "gravel" -> tags().add(Aspect.EARTH, 2).add(Aspect.GRAVITAS, 1);
            case "clay" -> tags().add(Aspect.EARTH, 3).add(Aspect.WATER, 3);
            case "terracotta" -> tags().add(Aspect.EARTH, 4).add(Aspect.FIRE, 1);
            case "brick" -> tags().add(Aspect.EARTH, 1).add(Aspect.FIRE, 1);
            case "nether_brick" -> tags().add(Aspect.FIRE, 1);
            case "soul_sand", "soul_soil" -> tags().add(Aspect.EARTH, 1).add(Aspect.TRAP, 1).add(Aspect.SOUL, 1);
            case "netherrack" -> tags().add(Aspect.EARTH, 2).add(Aspect.FIRE, 1);
            case "nether_bricks", "nether_brick_slab", "nether_brick_stairs", "nether_brick_wall" -> tags().add(Aspect.EARTH, 2).add(Aspect.FIRE, 1);
            case "glass", "glass_pane", "tinted_glass" -> tags().add(Aspect.CRYSTAL, 1);
            case "mossy_cobblestone", "mossy_cobblestone_slab", "mossy_cobblestone_stairs", "mossy_cobblestone_wall" -> tags().add(Aspect.EARTH, 1).add(Aspect.PLANT, 1).add(Aspect.MAGIC, 1);
            case "obsidian", "crying_obsidian" -> tags().add(Aspect.EARTH, 2).add(Aspect.FIRE, 2).add(Aspect.DARKNESS, 1);
            case "stone_bricks", "stone_brick_slab", "stone_brick_stairs", "stone_brick_wall" -> tags().add(Aspect.EARTH, 2);
            case "mossy_stone_bricks", "mossy_stone_brick_slab", "mossy_stone_brick_stairs", "mossy_stone_brick_wall" -> tags().add(Aspect.EARTH, 1).add(Aspect.PLANT, 1);
            case "cracked_stone_bricks" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENTROPY, 1);
            case "chiseled_stone_bricks" -> tags().add(Aspect.EARTH, 1).add(Aspect.ORDER, 1);
            case "sandstone", "smooth_sandstone", "cut_sandstone", "red_sandstone", "smooth_red_sandstone", "cut_red_sandstone" -> tags().add(Aspect.EARTH, 1);
            case "grass", "tall_grass", "fern", "large_fern", "short_grass" -> tags().add(Aspect.PLANT, 1).add(Aspect.AIR, 1);
            case "lily_pad" -> tags().add(Aspect.PLANT, 2).add(Aspect.WATER, 1);
            case "dead_bush" -> tags().add(Aspect.PLANT, 1).add(Aspect.ENTROPY, 1);
            case "vine", "twisting_vines", "weeping_vines" -> tags().add(Aspect.PLANT, 1);
            case "wheat_seeds", "melon_seeds", "pumpkin_seeds" -> tags().add(Aspect.PLANT, 1);
            case "melon_slice" -> tags().add(Aspect.HUNGER, 1);
            case "nether_wart" -> tags().add(Aspect.PLANT, 1).add(Aspect.MAGIC, 1);
            case "cactus" -> tags().add(Aspect.PLANT, 3).add(Aspect.WATER, 1).add(Aspect.ENTROPY, 1);
            case "brown_mushroom" -> tags().add(Aspect.FUNGUS, 2).add(Aspect.DARKNESS, 1).add(Aspect.EARTH, 1);
            case "red_mushroom" -> tags().add(Aspect.FUNGUS, 2).add(Aspect.DARKNESS, 1).add(Aspect.FIRE, 1);
            case "crimson_fungus", "warped_fungus", "crimson_roots", "warped_roots", "nether_sprouts" -> tags().add(Aspect.FUNGUS, 2).add(Aspect.DARKNESS, 1).add(Aspect.MAGIC, 1);
            case "sugar_cane" -> tags().add(Aspect.PLANT, 1).add(Aspect.WATER, 1).add(Aspect.AIR, 1);
            case "wheat" -> tags().add(Aspect.CROP, 2).add(Aspect.HUNGER, 1);
            case "hay_block" -> tags().add(Aspect.CROP, 13).add(Aspect.HUNGER, 6);
            case "apple" -> tags().add(Aspect.CROP, 2).add(Aspect.HUNGER, 1);
            case "carrot" -> tags().add(Aspect.CROP, 1).add(Aspect.HUNGER, 1).add(Aspect.SENSES, 1);
            case "potato" -> tags().add(Aspect.CROP, 1).add(Aspect.HUNGER, 1).add(Aspect.EARTH, 1);
            case "baked_potato" -> tags().add(Aspect.CROP, 1).add(Aspect.HUNGER, 2);
            case "poisonous_potato" -> tags().add(Aspect.CROP, 1).add(Aspect.POISON, 2);
            case "pumpkin", "melon" -> tags().add(Aspect.CROP, 2);
            case "name_tag" -> tags().add(Aspect.MIND, 2).add(Aspect.BEAST, 2);
            case "water_bucket" -> tags().add(Aspect.WATER, 4).add(Aspect.AESTUS, 2).add(Aspect.VAS, 1);
            case "lava_bucket" -> tags().add(Aspect.FIRE, 3).add(Aspect.EARTH, 1).add(Aspect.ARDOR, 2).add(Aspect.VAS, 1);
            case "powder_snow_bucket" -> tags().add(Aspect.COLD, 5).add(Aspect.VAS, 1);
            case "ice" -> tags().add(Aspect.COLD, 5);
            case "packed_ice" -> tags().add(Aspect.COLD, 5).add(Aspect.EARTH, 1);
            case "blue_ice" -> tags().add(Aspect.COLD, 7).add(Aspect.CRYSTAL, 1);
            case "snow", "snow_block", "powder_snow", "snowball" -> tags().add(Aspect.COLD, 2);
            case "cookie" -> tags().add(Aspect.HUNGER, 1);
            case "potion", "splash_potion", "lingering_potion" -> tags().add(Aspect.WATER, 1).add(Aspect.CRYSTAL, 1);
            case "golden_apple" -> tags().add(Aspect.MAGIC, 2).add(Aspect.HEAL, 4);
            case "enchanted_golden_apple" -> tags().add(Aspect.MAGIC, 4).add(Aspect.HEAL, 8);
            case "torch", "soul_torch" -> tags().add(Aspect.LIGHT, 1).add(Aspect.ARDOR, 1);
            case "campfire", "soul_campfire" -> tags().add(Aspect.FIRE, 2).add(Aspect.ARDOR, 2).add(Aspect.FAVILLA, 1);
            case "cobweb" -> tags().add(Aspect.TRAP, 2).add(Aspect.CLOTH, 1).add(Aspect.ADHAESIO, 1);
            case "flint" -> tags().add(Aspect.EARTH, 1).add(Aspect.TOOL, 1);
            case "flint_and_steel" -> tags().add(Aspect.FIRE, 4).add(Aspect.TOOL, 1);
            case "string" -> tags().add(Aspect.BEAST, 1).add(Aspect.CLOTH, 1).add(Aspect.TEXTUS, 1);
            case "slime_ball" -> tags().add(Aspect.SLIME, 2).add(Aspect.ADHAESIO, 1);
            case "honey_bottle", "honeycomb", "honey_block" -> tags().add(Aspect.SLIME, 1).add(Aspect.ADHAESIO, 2).add(Aspect.HUNGER, 1);
            case "leather" -> tags().add(Aspect.CLOTH, 2).add(Aspect.BEAST, 1).add(Aspect.ARMOR, 1);
            case "lead" -> tags().add(Aspect.BEAST, 2).add(Aspect.CLOTH, 2).add(Aspect.TRAVEL, 1);
            case "rotten_flesh" -> tags().add(Aspect.MAN, 1).add(Aspect.FLESH, 2);
            case "feather" -> tags().add(Aspect.FLIGHT, 2).add(Aspect.AIR, 1);
            case "note_block" -> tags().add(Aspect.SONUS, 3).add(Aspect.MECHANISM, 1).add(Aspect.TREE, 1);
            case "jukebox" -> tags().add(Aspect.SONUS, 3).add(Aspect.MECHANISM, 1).add(Aspect.TREE, 1).add(Aspect.GREED, 1);
            case "bell" -> tags().add(Aspect.SONUS, 3).add(Aspect.METAL, 2).add(Aspect.SENSES, 1);
            case "goat_horn" -> tags().add(Aspect.SONUS, 3).add(Aspect.BEAST, 1).add(Aspect.AIR, 1);
            case "echo_shard" -> tags().add(Aspect.SONUS, 3).add(Aspect.SOUL, 2).add(Aspect.PROFUNDUM, 2);
            case "compass", "recovery_compass" -> tags().add(Aspect.MOTION, 1).add(Aspect.TRAVEL, 1).add(Aspect.MAGNETIS, 2);
            case "lodestone" -> tags().add(Aspect.MAGNETIS, 3).add(Aspect.METAL, 2).add(Aspect.EARTH, 1);
            case "clock" -> tags().add(Aspect.ORDER, 2).add(Aspect.TEMPUS, 3).add(Aspect.MECHANISM, 1);
            case "glass_bottle", "bowl" -> tags().add(Aspect.VOID, 1).add(Aspect.VAS, 1);
            case "flower_pot" -> tags().add(Aspect.VOID, 1).add(Aspect.PLANT, 1).add(Aspect.VAS, 1);
            case "chest", "trapped_chest", "barrel", "bundle" -> tags().add(Aspect.VAS, 3).add(Aspect.VOID, 4).add(Aspect.CRAFT, 1);
            case "ender_chest" -> tags().add(Aspect.EXCHANGE, 2).add(Aspect.TRAVEL, 2).add(Aspect.VOID, 4).add(Aspect.VAS, 3);
            case "hopper", "dropper", "dispenser" -> tags().add(Aspect.MECHANISM, 1).add(Aspect.EXCHANGE, 1).add(Aspect.VOID, 1).add(Aspect.VAS, 1);
            case "bucket" -> tags().add(Aspect.METAL, 8).add(Aspect.VOID, 1).add(Aspect.VAS, 2);
            case "anvil", "chipped_anvil", "damaged_anvil", "heavy_core", "mace" -> tags().add(Aspect.METAL, 2).add(Aspect.GRAVITAS, 3).add(Aspect.TOOL, 1);
            case "lightning_rod" -> tags().add(Aspect.METAL, 2).add(Aspect.FULMEN, 3).add(Aspect.ENERGY, 1);
            case "trident" -> tags().add(Aspect.WEAPON, 2).add(Aspect.AESTUS, 2).add(Aspect.FULMEN, 1);
            case "heart_of_the_sea" -> tags().add(Aspect.AESTUS, 4).add(Aspect.MAGIC, 2).add(Aspect.CRYSTAL, 1);
            case "conduit" -> tags().add(Aspect.AESTUS, 4).add(Aspect.MECHANISM, 2).add(Aspect.MAGIC, 2);
            case "nautilus_shell" -> tags().add(Aspect.AESTUS, 2).add(Aspect.WATER, 1).add(Aspect.BEAST, 1);
            case "magma_block", "magma_cream" -> tags().add(Aspect.FIRE, 2).add(Aspect.ARDOR, 2).add(Aspect.SLIME, 1);
            case "blaze_rod", "blaze_powder", "fire_charge" -> tags().add(Aspect.FIRE, 2).add(Aspect.ARDOR, 2).add(Aspect.ENERGY, 1);
            case "charcoal", "coal" -> tags().add(Aspect.FIRE, 1).add(Aspect.FAVILLA, 2).add(Aspect.ENERGY, 1);
            case "rail", "powered_rail", "detector_rail", "activator_rail", "minecart", "chest_minecart", "hopper_minecart", "tnt_minecart", "furnace_minecart" -> tags().add(Aspect.ORBITA, 2).add(Aspect.MECHANISM, 2).add(Aspect.METAL, 1);
            case "fishing_rod" -> tags().add(Aspect.TOOL, 2).add(Aspect.ILLECEBRA, 2).add(Aspect.WATER, 1);
            case "sweet_berries", "glow_berries" -> tags().add(Aspect.HUNGER, 1).add(Aspect.CROP, 1).add(Aspect.ILLECEBRA, 1);
            case "trial_spawner", "trial_key", "ominous_trial_key", "vault", "ominous_bottle" ->
                    tags().add(Aspect.MECHANISM, 2).add(Aspect.TEMPUS, 2).add(Aspect.IMPERIUM, 2).add(Aspect.TRAP, 1);
            case "breeze_rod", "wind_charge" -> tags().add(Aspect.AIR, 3).add(Aspect.MOTION, 2).add(Aspect.SONUS, 1);
            default -> new AspectList();
        };
    }

    /**
     * Gives potions their aspects from the potion they contain. Any other item, including a
     * non-minecraft one, gets an empty list, so getObjectTags moves on. For a minecraft potion the
     * result is never empty: the imported entry for its potion id, adjusted, or else WATER 1 and
     * CRYSTAL 1.
     */
    private static AspectList dynamicVanillaAspects(ItemStack stack, ResourceLocation id) {
        if (!"minecraft".equals(id.getNamespace())) {
            return new AspectList();
        }
        String path = id.getPath();
        if (!path.equals("potion") && !path.equals("splash_potion") && !path.equals("lingering_potion")) {
            return new AspectList();
        }
        // A potion item without a potion contents component skips the import and gets the default
        // at the end.
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents != null) {
            // Takes the registry key of the contained potion; custom contents with no registered
            // potion give null and skip the imported lookup.
            ResourceLocation potionId = contents.potion()
                    .flatMap(holder -> holder.unwrapKey().map(key -> key.location()))
                    .orElse(null);
            AspectList imported = potionId == null ? null : LegacyAspectData.potion(potionId);
            if (imported != null) {
                // Healing potions get a fixed HEAL amount, 8 for the strong form and 4 for the
                // plain one, replacing whatever the imported entry held.
                if (contents.is(Potions.STRONG_HEALING)) {
                    imported.set(Aspect.HEAL, 8);
                } else if (contents.is(Potions.HEALING)) {
                    imported.set(Aspect.HEAL, 4);
                }
                // Splash and lingering forms add ENTROPY 2 on top of the imported values.
                if (stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)) {
                    imported.add(Aspect.ENTROPY, 2);
                }
                return imported;
            }
        }
        // Reached for potions with no contents, no registered potion or no imported entry.
        return tags().add(Aspect.WATER, 1).add(Aspect.CRYSTAL, 1);
    }
    /**
     * Hand-written values for thaumcraft items, returned by getObjectTags as-is without bonus
     * tags. Null means no match, including a shard or infused stone whose prefix is not one of the
     * six primal names, so the lookup continues with the later stages.
     */
    private static AspectList exactThaumcraftAspects(ResourceLocation id) {
        if (!"thaumcraft".equals(id.getNamespace())) {
            return null;
        }
        String p = id.getPath();
        // Infused stones take their primal from the path prefix: fire_infused_stone gives EARTH 1,
        // FIRE 3 and CRYSTAL 2.
        if (p.endsWith("_infused_stone")) {
            Aspect primal = primalFromPrefix(p);
            return primal == null ? null : tags().add(Aspect.EARTH, 1).add(primal, 3).add(Aspect.CRYSTAL, 2);
        }
        // Shards also take their primal from the prefix: water_shard gives MAGIC 1, WATER 2 and
        // CRYSTAL 1.
        if (p.endsWith("_shard")) {
            Aspect primal = primalFromPrefix(p);
            return primal == null ? null : tags().add(Aspect.MAGIC, 1).add(primal, 2).add(Aspect.CRYSTAL, 1);
        }
        // Every path starting with candle_ shares one value, whatever follows the prefix.
        if (p.startsWith("candle_")) return tags().add(Aspect.LIGHT, 2).add(Aspect.FLESH, 1).add(Aspect.MAGIC, 1);
        // Exact path table; the default null sends unlisted thaumcraft items on to the later
        // stages, where addByNamespace adds MAGIC 1 if the heuristics are reached.
        return switch (p) {
            case "cinnabar_ore", "raw_cinnabar" -> tags().add(Aspect.EARTH, 1).add(Aspect.METAL, 2).add(Aspect.EXCHANGE, 2).add(Aspect.POISON, 1);
            case "amber_bearing_stone" -> tags().add(Aspect.EARTH, 1).add(Aspect.TRAP, 3).add(Aspect.CRYSTAL, 2);
            case "taint_block" -> tags().add(Aspect.TREE, 1).add(Aspect.TAINT, 3);
            case "tainted_soil" -> tags().add(Aspect.EARTH, 1).add(Aspect.TAINT, 3);
            case "flesh_block" -> tags().add(Aspect.FLESH, 9).add(Aspect.UNDEAD, 9);
            case "taint_fibres" -> tags().add(Aspect.LIFE, 1).add(Aspect.TAINT, 2);
            case "greatwood_log" -> tags().add(Aspect.TREE, 3).add(Aspect.MAGIC, 1);
            case "silverwood_log" -> tags().add(Aspect.TREE, 3).add(Aspect.MAGIC, 1).add(Aspect.ORDER, 1);
            case "greatwood_leaves", "silverwood_leaves" -> tags().add(Aspect.PLANT, 1);
            case "greatwood_sapling", "silverwood_sapling" -> tags().add(Aspect.PLANT, 2).add(Aspect.TREE, 1).add(Aspect.MAGIC, 1);
            case "shimmerleaf" -> tags().add(Aspect.PLANT, 2).add(Aspect.EXCHANGE, 2).add(Aspect.MAGIC, 2);
            case "cinderpearl" -> tags().add(Aspect.PLANT, 2).add(Aspect.FIRE, 2).add(Aspect.MAGIC, 2);
            case "ethereal_bloom" -> tags().add(Aspect.PLANT, 2).add(Aspect.POISON, 1).add(Aspect.MAGIC, 2).add(Aspect.AURA, 2);
            case "arcane_stone", "arcane_stone_bricks" -> tags().add(Aspect.EARTH, 1).add(Aspect.MAGIC, 1);
            case "quicksilver" -> tags().add(Aspect.METAL, 3).add(Aspect.POISON, 1).add(Aspect.EXCHANGE, 2);
            case "zombie_brain" -> tags().add(Aspect.FLESH, 2).add(Aspect.MIND, 4).add(Aspect.UNDEAD, 2);
            case "amber" -> tags().add(Aspect.TRAP, 2).add(Aspect.CRYSTAL, 2);
            case "knowledge_fragment" -> tags().add(Aspect.MIND, 8);
            case "tainted_goo" -> tags().add(Aspect.TAINT, 3).add(Aspect.SLIME, 1);
            case "taint_tendril" -> tags().add(Aspect.TAINT, 2).add(Aspect.GREED, 1).add(Aspect.HUNGER, 1);
            case "gold_coin" -> tags().add(Aspect.GREED, 1);
            case "loot_bag_common" -> tags().add(Aspect.GREED, 8);
            case "loot_bag_uncommon" -> tags().add(Aspect.GREED, 16);
            case "loot_bag_rare" -> tags().add(Aspect.GREED, 32);
            case "beef_nugget", "chicken_nugget", "pork_nugget", "fish_nugget" -> tags().add(Aspect.HUNGER, 1);
            case "iron_nugget", "copper_nugget", "tin_nugget", "silver_nugget", "lead_nugget", "quicksilver_drop", "thaumium_nugget" -> tags().add(Aspect.METAL, 1);
            case "native_iron_cluster" -> tags().add(Aspect.ORDER, 1).add(Aspect.METAL, 6).add(Aspect.EARTH, 1);
            case "native_copper_cluster" -> tags().add(Aspect.ORDER, 1).add(Aspect.METAL, 5).add(Aspect.EARTH, 1).add(Aspect.EXCHANGE, 2);
            case "native_tin_cluster" -> tags().add(Aspect.ORDER, 1).add(Aspect.METAL, 5).add(Aspect.EARTH, 1).add(Aspect.CRYSTAL, 2);
            case "native_silver_cluster" -> tags().add(Aspect.ORDER, 1).add(Aspect.METAL, 5).add(Aspect.EARTH, 1).add(Aspect.GREED, 2);
            case "native_lead_cluster" -> tags().add(Aspect.ORDER, 3).add(Aspect.METAL, 5).add(Aspect.EARTH, 1);
            case "native_cinnabar_cluster" -> tags().add(Aspect.ORDER, 1).add(Aspect.METAL, 4).add(Aspect.EARTH, 1).add(Aspect.EXCHANGE, 4).add(Aspect.POISON, 2);
            case "native_gold_cluster" -> tags().add(Aspect.ORDER, 1).add(Aspect.METAL, 4).add(Aspect.EARTH, 1).add(Aspect.GREED, 2);
            case "thaumonomicon", "thaumonomicon_cheat" -> tags().add(Aspect.MIND, 8).add(Aspect.TREE, 2).add(Aspect.MAGIC, 2);
            case "alchemical_furnace" -> tags().add(Aspect.MAGIC, 8).add(Aspect.WATER, 8).add(Aspect.CRAFT, 8);
            case "focus_pech" -> tags().add(Aspect.MAGIC, 5).add(Aspect.POISON, 5).add(Aspect.ENTROPY, 5).add(Aspect.ELDRITCH, 5).add(Aspect.WEAPON, 5);
            case "cultist_plate_chestplate", "cultist_plate_helm", "cultist_plate_leggings" -> tags().add(Aspect.METAL, 5).add(Aspect.ELDRITCH, 1);
            case "cultist_leader_plate_chestplate", "cultist_leader_plate_helm", "cultist_leader_plate_leggings" -> tags().add(Aspect.METAL, 5).add(Aspect.ELDRITCH, 2);
            case "cultist_robe_chestplate", "cultist_robe_hood", "cultist_robe_leggings" -> tags().add(Aspect.METAL, 3).add(Aspect.CLOTH, 2).add(Aspect.ELDRITCH, 1);
            case "cultist_boots" -> tags().add(Aspect.METAL, 4).add(Aspect.ELDRITCH, 1);
            case "hatred_wand" -> tags().add(Aspect.ELDRITCH, 1).add(Aspect.TREE, 2).add(Aspect.CLOTH, 3);
            case "eldritch_eye" -> tags().add(Aspect.ELDRITCH, 5).add(Aspect.AURA, 3).add(Aspect.MAGIC, 3).add(Aspect.SENSES, 3).add(Aspect.SOUL, 3);
            case "crimson_rites" -> tags().add(Aspect.MIND, 5).add(Aspect.MAGIC, 3).add(Aspect.ELDRITCH, 3).add(Aspect.SOUL, 3);
            case "runed_tablet" -> tags().add(Aspect.TRAP, 4).add(Aspect.MIND, 4).add(Aspect.MECHANISM, 4);
            case "primordial_pearl" -> tags().add(Aspect.AIR, 16).add(Aspect.EARTH, 16).add(Aspect.FIRE, 16).add(Aspect.WATER, 16).add(Aspect.ORDER, 16).add(Aspect.ENTROPY, 16);
            case "void_seed" -> tags().add(Aspect.VOID, 4).add(Aspect.DARKNESS, 4).add(Aspect.ELDRITCH, 2).add(Aspect.PLANT, 1);
            case "void_metal_nugget" -> tags().add(Aspect.METAL, 1).add(Aspect.VOID, 1);
            case "void_metal_ingot" -> tags().add(Aspect.METAL, 4).add(Aspect.VOID, 2).add(Aspect.ELDRITCH, 1);
            case "wand_cap_void_inert" -> tags().add(Aspect.METAL, 4).add(Aspect.VOID, 2).add(Aspect.MAGIC, 2);
            case "wand_cap_void" -> tags().add(Aspect.METAL, 4).add(Aspect.VOID, 4).add(Aspect.MAGIC, 4).add(Aspect.ENERGY, 2);
            case "void_sword" -> tags().add(Aspect.METAL, 12).add(Aspect.VOID, 4).add(Aspect.WEAPON, 4).add(Aspect.ELDRITCH, 1);
            case "void_pickaxe", "void_shovel", "void_axe", "void_hoe" -> tags().add(Aspect.METAL, 12).add(Aspect.VOID, 4).add(Aspect.TOOL, 4).add(Aspect.ELDRITCH, 1);
            case "void_helm", "void_boots" -> tags().add(Aspect.METAL, 12).add(Aspect.VOID, 4).add(Aspect.ARMOR, 4).add(Aspect.ELDRITCH, 1);
            case "void_chestplate", "void_leggings" -> tags().add(Aspect.METAL, 18).add(Aspect.VOID, 6).add(Aspect.ARMOR, 6).add(Aspect.ELDRITCH, 1);
            case "void_robe_hood", "void_robe_chestplate", "void_robe_leggings" -> tags().add(Aspect.CLOTH, 8).add(Aspect.ARMOR, 8).add(Aspect.VOID, 8).add(Aspect.MAGIC, 6).add(Aspect.ELDRITCH, 2);
            case "void_jar_of_essentia" -> tags().add(Aspect.VOID, 8).add(Aspect.VAS, 6).add(Aspect.MAGIC, 4).add(Aspect.CRYSTAL, 4);
            case "eldritch_obelisk_placer" -> tags().add(Aspect.ELDRITCH, 4).add(Aspect.VOID, 4).add(Aspect.CRAFT, 1);
            case "crystallized_essence" -> tags().add(Aspect.CRYSTAL, 2).add(Aspect.MAGIC, 1);
            case "ancient_stone", "ancient_rock" -> tags().add(Aspect.EARTH, 1).add(Aspect.ELDRITCH, 1);
            case "crusted_stone" -> tags().add(Aspect.LIGHT, 1).add(Aspect.EARTH, 1).add(Aspect.ELDRITCH, 1);
            default -> null;
        };
    }

    /**
     * Maps a path prefix to one of the six primal aspects, or null when none matches.
     */
    private static Aspect primalFromPrefix(String path) {
        if (path.startsWith("air_")) return Aspect.AIR;
        if (path.startsWith("earth_")) return Aspect.EARTH;
        if (path.startsWith("fire_")) return Aspect.FIRE;
        if (path.startsWith("water_")) return Aspect.WATER;
        if (path.startsWith("order_")) return Aspect.ORDER;
        if (path.startsWith("entropy_")) return Aspect.ENTROPY;
        return null;
    }

    /**
     * Legacy values for older vanilla items, consulted first by exactVanillaAspects. Unlike that
     * method it returns null on no match, which is how the caller tells "not listed" apart from a
     * real entry.
     */
    private static AspectList legacyVanillaAspects(String p) {
        // Every dye, whatever its colour, gets SENSES 1.
        if (p.endsWith("_dye")) return tags().add(Aspect.SENSES, 1);
        if (p.endsWith("_wool")) return tags().add(Aspect.CLOTH, 4).add(Aspect.CRAFT, 1);
        if (p.endsWith("_stained_glass") || p.endsWith("_stained_glass_pane")) return tags().add(Aspect.CRYSTAL, 1);
        if (p.endsWith("_terracotta")) return tags().add(Aspect.EARTH, 3).add(Aspect.FIRE, 1).add(Aspect.SENSES, 1);
        // Saplings, leaves, logs, wood and plank pieces match only for the six families of
        // isLegacyWoodFamily; other woods such as cherry fall through to the wider rules in
        // exactVanillaAspects.
        if (p.endsWith("_sapling") && isLegacyWoodFamily(p)) return tags().add(Aspect.TREE, 1).add(Aspect.PLANT, 2);
        if (p.endsWith("_leaves") && isLegacyWoodFamily(p)) return tags().add(Aspect.PLANT, 1);
        if ((p.endsWith("_log") || p.endsWith("_wood")) && isLegacyWoodFamily(p)) return tags().add(Aspect.TREE, 4);
        if ((p.endsWith("_planks") || p.endsWith("_slab") || p.endsWith("_stairs")) && isLegacyWoodFamily(p)) {
            return tags().add(Aspect.TREE, 1);
        }
        // Flowers matched here include the tall ones, while other flowers are left to the
        // "_flower" and name rules of exactVanillaAspects.
        if (p.equals("dandelion") || p.equals("poppy") || p.equals("blue_orchid") || p.equals("allium")
                || p.equals("azure_bluet") || p.contains("tulip") || p.equals("oxeye_daisy") || p.equals("sunflower")
                || p.equals("lilac") || p.equals("rose_bush") || p.equals("peony")) {
            return tags().add(Aspect.PLANT, 1).add(Aspect.LIFE, 1).add(Aspect.SENSES, 1);
        }
        return switch (p) {
            case "stone" -> tags().add(Aspect.EARTH, 2);
            case "cobblestone" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENTROPY, 1);
            case "stick" -> tags().add(Aspect.TREE, 1);
            case "lapis_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.SENSES, 3);
            case "diamond_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.GREED, 3).add(Aspect.CRYSTAL, 3);
            case "diamond" -> tags().add(Aspect.CRYSTAL, 4).add(Aspect.GREED, 4);
            case "redstone_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENERGY, 2).add(Aspect.MECHANISM, 2);
            case "emerald_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.GREED, 4).add(Aspect.CRYSTAL, 3);
            case "emerald" -> tags().add(Aspect.CRYSTAL, 4).add(Aspect.GREED, 5);
            case "nether_quartz_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.CRYSTAL, 3);
            case "quartz" -> tags().add(Aspect.CRYSTAL, 1).add(Aspect.ENERGY, 1);
            case "gold_nugget" -> tags().add(Aspect.METAL, 1);
            case "iron_ingot" -> tags().add(Aspect.METAL, 4);
            case "iron_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.METAL, 3);
            case "gold_ingot" -> tags().add(Aspect.METAL, 3).add(Aspect.GREED, 2);
            case "gold_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.METAL, 2).add(Aspect.GREED, 1);
            case "coal_ore" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENERGY, 2).add(Aspect.FIRE, 1);
            case "coal", "charcoal" -> tags().add(Aspect.ENERGY, 2).add(Aspect.FIRE, 2);
            case "redstone" -> tags().add(Aspect.ENERGY, 2).add(Aspect.MECHANISM, 1);
            case "glowstone_dust" -> tags().add(Aspect.SENSES, 1).add(Aspect.LIGHT, 2);
            case "glowstone" -> tags().add(Aspect.SENSES, 3).add(Aspect.LIGHT, 10);
            case "bedrock" -> tags().add(Aspect.VOID, 16).add(Aspect.ENTROPY, 16).add(Aspect.EARTH, 16).add(Aspect.DARKNESS, 16);
            case "dirt", "coarse_dirt" -> tags().add(Aspect.EARTH, 2);
            case "podzol", "grass_block", "mycelium" -> tags().add(Aspect.EARTH, 1).add(Aspect.PLANT, 1);
            case "farmland" -> tags().add(Aspect.EARTH, 1).add(Aspect.HARVEST, 2);
            case "sand", "red_sand" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENTROPY, 1);
            case "clay_ball" -> tags().add(Aspect.WATER, 1).add(Aspect.EARTH, 1);
            case "end_stone" -> tags().add(Aspect.EARTH, 1).add(Aspect.DARKNESS, 1);
            case "gravel" -> tags().add(Aspect.EARTH, 2);
            case "clay" -> tags().add(Aspect.EARTH, 3).add(Aspect.WATER, 3);
            case "terracotta" -> tags().add(Aspect.EARTH, 4).add(Aspect.FIRE, 1);
            case "brick" -> tags().add(Aspect.EARTH, 1).add(Aspect.FIRE, 1);
            case "nether_brick" -> tags().add(Aspect.FIRE, 1);
            case "soul_sand" -> tags().add(Aspect.EARTH, 1).add(Aspect.TRAP, 1).add(Aspect.SOUL, 1);
            case "netherrack" -> tags().add(Aspect.EARTH, 2).add(Aspect.FIRE, 1);
            case "nether_bricks" -> tags().add(Aspect.EARTH, 2).add(Aspect.FIRE, 1);
            case "glass", "glass_pane" -> tags().add(Aspect.CRYSTAL, 1);
            case "mossy_cobblestone" -> tags().add(Aspect.EARTH, 1).add(Aspect.PLANT, 1).add(Aspect.MAGIC, 1);
            case "obsidian" -> tags().add(Aspect.EARTH, 2).add(Aspect.FIRE, 2).add(Aspect.DARKNESS, 1);
            case "infested_stone", "infested_cobblestone", "infested_stone_bricks", "infested_mossy_stone_bricks", "infested_cracked_stone_bricks", "infested_chiseled_stone_bricks" -> tags().add(Aspect.EARTH, 2).add(Aspect.BEAST, 1).add(Aspect.TRAP, 1);
            case "stone_bricks" -> tags().add(Aspect.EARTH, 2);
            case "mossy_stone_bricks" -> tags().add(Aspect.EARTH, 1).add(Aspect.PLANT, 1);
            case "cracked_stone_bricks" -> tags().add(Aspect.EARTH, 1).add(Aspect.ENTROPY, 1);
            case "chiseled_stone_bricks" -> tags().add(Aspect.EARTH, 1).add(Aspect.ORDER, 1);
            case "sandstone" -> tags().add(Aspect.EARTH, 1);
            case "chiseled_sandstone" -> tags().add(Aspect.MAGIC, 1);
            case "smooth_sandstone" -> tags().add(Aspect.ORDER, 1);
            case "short_grass", "tall_grass", "fern", "large_fern" -> tags().add(Aspect.PLANT, 1).add(Aspect.AIR, 1);
            case "lily_pad" -> tags().add(Aspect.PLANT, 2).add(Aspect.WATER, 1);
            case "dead_bush" -> tags().add(Aspect.PLANT, 1).add(Aspect.ENTROPY, 1);
            case "vine" -> tags().add(Aspect.PLANT, 1);
            case "wheat_seeds", "melon_seeds", "pumpkin_seeds" -> tags().add(Aspect.PLANT, 1);
            case "melon_slice" -> tags().add(Aspect.HUNGER, 1);
            case "nether_wart" -> tags().add(Aspect.PLANT, 1).add(Aspect.MAGIC, 1);
            case "cactus" -> tags().add(Aspect.PLANT, 3).add(Aspect.WATER, 1).add(Aspect.ENTROPY, 1);
            case "brown_mushroom" -> tags().add(Aspect.PLANT, 1).add(Aspect.DARKNESS, 1).add(Aspect.EARTH, 1);
            case "red_mushroom" -> tags().add(Aspect.PLANT, 1).add(Aspect.DARKNESS, 1).add(Aspect.FIRE, 1);
            case "brown_mushroom_block" -> tags().add(Aspect.PLANT, 2).add(Aspect.DARKNESS, 1).add(Aspect.EARTH, 1);
            case "red_mushroom_block" -> tags().add(Aspect.PLANT, 2).add(Aspect.DARKNESS, 1).add(Aspect.FIRE, 1);
            case "sugar_cane" -> tags().add(Aspect.PLANT, 1).add(Aspect.WATER, 1).add(Aspect.AIR, 1);
            case "wheat", "apple" -> tags().add(Aspect.CROP, 2).add(Aspect.HUNGER, 1);
            case "hay_block" -> tags().add(Aspect.CROP, 13).add(Aspect.HUNGER, 6);
            case "carrot" -> tags().add(Aspect.CROP, 1).add(Aspect.HUNGER, 1).add(Aspect.SENSES, 1);
            case "potato" -> tags().add(Aspect.CROP, 1).add(Aspect.HUNGER, 1).add(Aspect.EARTH, 1);
            case "baked_potato" -> tags().add(Aspect.CROP, 1).add(Aspect.HUNGER, 2);
            case "poisonous_potato" -> tags().add(Aspect.CROP, 1).add(Aspect.POISON, 2);
            case "pumpkin", "melon" -> tags().add(Aspect.CROP, 2);
            case "name_tag" -> tags().add(Aspect.MIND, 2).add(Aspect.BEAST, 2);
            case "iron_horse_armor" -> tags().add(Aspect.ARMOR, 2).add(Aspect.BEAST, 2);
            case "golden_horse_armor" -> tags().add(Aspect.ARMOR, 4).add(Aspect.BEAST, 2);
            case "diamond_horse_armor" -> tags().add(Aspect.ARMOR, 6).add(Aspect.BEAST, 2);
            case "ice" -> tags().add(Aspect.COLD, 4);
            case "packed_ice" -> tags().add(Aspect.COLD, 3).add(Aspect.EARTH, 1);
            case "snowball" -> tags().add(Aspect.COLD, 1);
            case "cookie" -> tags().add(Aspect.HUNGER, 1);
            case "potion", "splash_potion", "lingering_potion" -> tags().add(Aspect.WATER, 1).add(Aspect.CRYSTAL, 1);
            case "torch" -> tags().add(Aspect.LIGHT, 1);
            case "cobweb" -> tags().add(Aspect.TRAP, 2).add(Aspect.CLOTH, 1);
            case "flint" -> tags().add(Aspect.EARTH, 1).add(Aspect.TOOL, 1);
            case "string" -> tags().add(Aspect.BEAST, 1).add(Aspect.CLOTH, 1);
            case "slime_ball" -> tags().add(Aspect.SLIME, 2);
            case "leather" -> tags().add(Aspect.CLOTH, 2).add(Aspect.BEAST, 1).add(Aspect.ARMOR, 1);
            case "rotten_flesh" -> tags().add(Aspect.MAN, 1).add(Aspect.FLESH, 2);
            case "feather" -> tags().add(Aspect.FLIGHT, 2).add(Aspect.AIR, 1);
            case "bone" -> tags().add(Aspect.DEATH, 2).add(Aspect.FLESH, 1);
            case "egg" -> tags().add(Aspect.SLIME, 1).add(Aspect.LIFE, 1).add(Aspect.BEAST, 1);
            case "spider_eye" -> tags().add(Aspect.SENSES, 2).add(Aspect.BEAST, 2).add(Aspect.POISON, 2);
            case "gunpowder" -> tags().add(Aspect.FIRE, 4).add(Aspect.ENTROPY, 4);
            case "cod", "salmon", "tropical_fish", "pufferfish" -> tags().add(Aspect.FLESH, 3).add(Aspect.LIFE, 1).add(Aspect.WATER, 1);
            case "cooked_cod", "cooked_salmon", "cooked_chicken" -> tags().add(Aspect.CRAFT, 1).add(Aspect.FLESH, 4).add(Aspect.HUNGER, 3);
            case "chicken" -> tags().add(Aspect.FLESH, 3).add(Aspect.LIFE, 2).add(Aspect.BEAST, 1);
            case "porkchop" -> tags().add(Aspect.FLESH, 3).add(Aspect.LIFE, 1).add(Aspect.BEAST, 1);
            case "cooked_porkchop" -> tags().add(Aspect.CRAFT, 1).add(Aspect.FLESH, 3).add(Aspect.HUNGER, 3);
            case "beef" -> tags().add(Aspect.FLESH, 4).add(Aspect.LIFE, 2).add(Aspect.BEAST, 1);
            case "cooked_beef" -> tags().add(Aspect.CRAFT, 1).add(Aspect.FLESH, 4).add(Aspect.HUNGER, 4);
            case "blaze_rod" -> tags().add(Aspect.FIRE, 4).add(Aspect.MAGIC, 2);
            case "saddle" -> tags().add(Aspect.BEAST, 2).add(Aspect.CLOTH, 3).add(Aspect.TRAVEL, 3);
            case "ender_pearl" -> tags().add(Aspect.ELDRITCH, 4).add(Aspect.MAGIC, 2).add(Aspect.TRAVEL, 4);
            case "ghast_tear" -> tags().add(Aspect.WATER, 1).add(Aspect.UNDEAD, 4).add(Aspect.SOUL, 4);
            case "skeleton_skull" -> tags().add(Aspect.DEATH, 4).add(Aspect.SOUL, 4).add(Aspect.UNDEAD, 4);
            case "wither_skeleton_skull" -> tags().add(Aspect.DEATH, 4).add(Aspect.SOUL, 4).add(Aspect.UNDEAD, 4).add(Aspect.POISON, 4);
            case "zombie_head" -> tags().add(Aspect.DEATH, 4).add(Aspect.SOUL, 4).add(Aspect.FLESH, 4);
            case "player_head" -> tags().add(Aspect.DEATH, 4).add(Aspect.SOUL, 4).add(Aspect.MAN, 4);
            case "creeper_head" -> tags().add(Aspect.DEATH, 4).add(Aspect.SOUL, 4).add(Aspect.ENTROPY, 2).add(Aspect.FIRE, 2);
            case "nether_star" -> tags().add(Aspect.ELDRITCH, 8).add(Aspect.MAGIC, 8).add(Aspect.ORDER, 8).add(Aspect.LIGHT, 8);
            case "chainmail_helmet" -> tags().add(Aspect.METAL, 8);
            case "chainmail_chestplate" -> tags().add(Aspect.METAL, 12);
            case "chainmail_leggings" -> tags().add(Aspect.METAL, 11);
            case "chainmail_boots" -> tags().add(Aspect.METAL, 7);
            case "crafting_table" -> tags().add(Aspect.CRAFT, 4);
            case "anvil", "chipped_anvil", "damaged_anvil" -> tags().add(Aspect.METAL, 64).add(Aspect.CRAFT, 2).add(Aspect.TOOL, 2);
            case "tripwire_hook" -> tags().add(Aspect.SENSES, 1).add(Aspect.MECHANISM, 1).add(Aspect.TRAP, 1);
            // Each disc shares the base of disc() plus one distinctive aspect.
            case "music_disc_11" -> disc(Aspect.GREED);
            case "music_disc_13" -> disc(Aspect.WATER);
            case "music_disc_cat" -> disc(Aspect.BEAST);
            case "music_disc_chirp" -> disc(Aspect.EARTH);
            case "music_disc_far" -> disc(Aspect.ELDRITCH);
            case "music_disc_mall" -> disc(Aspect.MAN);
            case "music_disc_mellohi" -> disc(Aspect.CRAFT);
            case "music_disc_stal" -> disc(Aspect.DARKNESS);
            case "music_disc_strad" -> disc(Aspect.MECHANISM);
            case "music_disc_ward" -> disc(Aspect.MAGIC);
            case "music_disc_blocks" -> disc(Aspect.TOOL);
            case "music_disc_wait" -> disc(Aspect.TRAP);
            default -> null;
        };
    }

    /**
     * Builds the shared music disc value, SENSES 4, AIR 4 and GREED 4, plus 4 of the distinctive
     * aspect.
     */
    private static AspectList disc(Aspect distinctive) {
        AspectList out = tags().add(Aspect.SENSES, 4).add(Aspect.AIR, 4).add(Aspect.GREED, 4);
        // GREED is already in the base, so a disc whose distinctive aspect is GREED keeps the
        // three base entries instead of receiving a second GREED 4.
        if (distinctive != Aspect.GREED) out.add(distinctive, 4);
        return out;
    }

    /**
     * The six older wood families only; dark_oak_ is listed separately because "oak_" is a prefix
     * test and does not match dark_oak paths.
     */
    private static boolean isLegacyWoodFamily(String p) {
        return p.startsWith("oak_") || p.startsWith("spruce_") || p.startsWith("birch_")
                || p.startsWith("jungle_") || p.startsWith("acacia_") || p.startsWith("dark_oak_");
    }

    /**
     * Returns a fresh empty list on each call, so the chained adds of one table entry never share
     * a list with another entry.
     */
    private static AspectList tags() {
        return new AspectList();
    }

    /**
     * Items in the thaumcraft namespace gain MAGIC 1 before the path heuristics run.
     */
    private static void addByNamespace(AspectList aspects, ResourceLocation id) {
        if ("thaumcraft".equals(id.getNamespace())) {
            aspects.add(Aspect.MAGIC, 1);
        }
    }

    /**
     * Adds aspects for every rule whose word list matches a whole token of the path, so rules
     * stack. For example iron_pickaxe has tokens iron and pickaxe and gains MAGNETIS 1, METAL 3
     * and TOOL 2; "axe" does not match because pickaxe is one token. An item matching no rule
     * leaves the list empty for the fallback in getObjectTags.
     */
    private static void addByPath(AspectList aspects, String path, Item item) {
        // Needles containing an underscore, such as aura_node, match whole runs of tokens, so
        // dark_aura_node matches through its "_aura_node" suffix.
        if (has(path, "aura_node", "unstable_aura_node", "dark_aura_node", "tainted_aura_node", "hungry_aura_node", "pure_aura_node")) {
            aspects.add(Aspect.AURA, 8).add(Aspect.MAGIC, 8);
        }
        if (has(path, "essentia_mirror")) {
            aspects.add(Aspect.MAGIC, 6).add(Aspect.EXCHANGE, 4).add(Aspect.CRYSTAL, 4).add(Aspect.VOID, 2);
        }
        if (has(path, "thaumonomicon", "book", "paper", "map", "name_tag", "knowledge", "tablet", "rites")) {
            aspects.add(Aspect.MIND, 2);
        }
        if (has(path, "wand", "staff", "scepter", "focus", "thaumometer", "resonator", "mirror", "nitor", "alumentum", "salis_mundus", "essentia", "phial", "jar", "reservoir")) {
            aspects.add(Aspect.MAGIC, 3);
        }
        if (has(path, "vis", "relay", "recharge", "transducer", "stabilizer")) {
            aspects.add(Aspect.ENERGY, 3).add(Aspect.MECHANISM, 1);
        }
        if (has(path, "goggles", "visor", "lens", "glass", "crystal", "quartz", "amethyst", "diamond", "emerald", "lapis", "prismarine", "sea_lantern")) {
            aspects.add(Aspect.CRYSTAL, 2);
        }
        if (has(path, "diamond", "emerald", "gold", "coin", "amber", "pearl", "loot_bag")) {
            aspects.add(Aspect.GREED, 2);
        }
        if (has(path, "note_block", "jukebox", "bell", "goat_horn", "echo", "shriek", "resonator")) {
            aspects.add(Aspect.SONUS, 2);
        }
        if (has(path, "illager", "pillager", "vindicator", "evoker", "ominous", "patrol", "banner", "trial", "vault")) {
            aspects.add(Aspect.IMPERIUM, 2);
        }
        if (has(path, "sculk", "warden", "ancient_city", "deep_dark", "echo", "void", "abyss")) {
            aspects.add(Aspect.PROFUNDUM, 2);
        }
        if (has(path, "ocean", "river", "water", "kelp", "seagrass", "coral", "prismarine", "turtle", "nautilus", "conduit", "trident", "fishing")) {
            aspects.add(Aspect.AESTUS, 2);
        }
        if (has(path, "mushroom", "fungus", "mycelium", "nylium", "spore", "shroomlight")) {
            aspects.add(Aspect.FUNGUS, 2);
        }
        if (has(path, "slime", "honey", "resin", "goo", "sticky", "web", "cobweb")) {
            aspects.add(Aspect.ADHAESIO, 2);
        }
        if (has(path, "lightning", "copper", "thunder", "charge", "charged")) {
            aspects.add(Aspect.FULMEN, 2);
        }
        if (has(path, "clock", "time", "trial", "vault", "weathered", "exposed", "oxidized", "aging")) {
            aspects.add(Aspect.TEMPUS, 2);
        }
        if (has(path, "suspicious", "sherd", "pottery", "decorated_pot", "brush", "ancient_debris", "relic", "archaeology")) {
            aspects.add(Aspect.RELIQUIAE, 2);
        }
        if (has(path, "chest", "barrel", "shulker", "bundle", "bucket", "bottle", "jar", "reservoir", "pot", "cauldron")) {
            aspects.add(Aspect.VAS, 2);
        }
        if (has(path, "anvil", "heavy_core", "mace", "sand", "gravel", "falling", "weight")) {
            aspects.add(Aspect.GRAVITAS, 2);
        }
        if (has(path, "magnet", "lodestone", "compass", "iron", "copper")) {
            aspects.add(Aspect.MAGNETIS, 1);
        }
        if (has(path, "ice", "snow", "frost", "frozen", "powder_snow")) {
            aspects.add(Aspect.COLD, 2);
        }
        if (has(path, "blaze", "lava", "magma", "fire", "flame", "campfire", "torch", "furnace")) {
            aspects.add(Aspect.ARDOR, 1);
        }
        if (has(path, "ash", "charcoal", "coal", "embers", "soot", "campfire")) {
            aspects.add(Aspect.FAVILLA, 1);
        }
        if (has(path, "wool", "carpet", "banner", "bed", "string", "fabric", "cloth", "web")) {
            aspects.add(Aspect.TEXTUS, 2);
        }
        if (has(path, "rail", "minecart", "track", "route", "path")) {
            aspects.add(Aspect.ORBITA, 2);
        }
        if (has(path, "berry", "bait", "lure", "fishing_rod", "sweet", "glow_berries", "trap")) {
            aspects.add(Aspect.ILLECEBRA, 2);
        }
        if (has(path, "iron", "gold", "copper", "tin", "silver", "lead", "thaumium", "netherite", "metal", "ingot", "nugget", "chain", "anvil", "cauldron", "bucket")) {
            aspects.add(Aspect.METAL, 3);
        }
        if (has(path, "ore", "stone", "cobble", "deepslate", "granite", "diorite", "andesite", "tuff", "calcite", "basalt", "blackstone", "netherrack", "bedrock", "obsidian", "brick", "slate", "terracotta")) {
            aspects.add(Aspect.EARTH, 2);
        }
        if (has(path, "dirt", "mud", "clay", "farmland", "podzol", "mycelium", "nylium")) {
            aspects.add(Aspect.EARTH, 2).add(Aspect.WATER, 1);
        }
        if (has(path, "sand", "gravel", "powder", "dust", "ash", "gunpowder")) {
            aspects.add(Aspect.ENTROPY, 2);
        }
        if (has(path, "log", "wood", "planks", "stem", "hyphae", "sapling", "leaves", "stick", "bamboo", "chest", "barrel", "boat", "sign")) {
            aspects.add(Aspect.TREE, 2);
        }
        if (has(path, "grass", "fern", "flower", "rose", "tulip", "orchid", "dandelion", "sapling", "leaves", "vine", "moss", "azalea", "root", "kelp", "seagrass", "cactus", "lily", "mushroom", "nether_wart", "seeds", "wheat", "carrot", "potato", "beetroot", "pumpkin", "melon", "cocoa", "crop")) {
            aspects.add(Aspect.PLANT, 2);
        }
        if (has(path, "wheat", "carrot", "potato", "beetroot", "pumpkin", "melon", "apple", "bread", "cookie", "pie", "cake", "stew", "soup", "berries", "food")) {
            aspects.add(Aspect.CROP, 2).add(Aspect.HUNGER, 1);
        }
        if (has(path, "bee", "beehive", "bee_nest")) {
            aspects.add(Aspect.BEAST, 2).add(Aspect.LIFE, 2);
        }
        if (has(path, "beef", "pork", "mutton", "chicken", "rabbit", "cod", "salmon", "fish", "egg", "milk", "leather", "feather", "wool", "hide")) {
            aspects.add(Aspect.BEAST, 1).add(Aspect.FLESH, 2);
        }
        if (has(path, "rotten", "bone", "skull", "skeleton", "zombie", "wither", "soul", "ghast", "phantom", "sculk", "echo")) {
            aspects.add(Aspect.DEATH, 2).add(Aspect.UNDEAD, 1);
        }
        if (has(path, "ender", "end_", "dragon", "chorus", "shulker", "elytra", "void", "eldritch", "ancient")) {
            aspects.add(Aspect.VOID, 2).add(Aspect.ELDRITCH, 1);
        }
        if (has(path, "water", "ice", "snow", "prismarine", "sponge", "coral", "kelp", "seagrass", "turtle", "nautilus")) {
            aspects.add(Aspect.WATER, 2);
        }
        if (has(path, "fire", "flame", "blaze", "lava", "magma", "coal", "charcoal", "torch", "lantern", "campfire", "furnace", "smoker", "blast_furnace")) {
            aspects.add(Aspect.FIRE, 2);
        }
        if (has(path, "glow", "light", "torch", "lantern", "beacon", "sea_lantern", "shroomlight")) {
            aspects.add(Aspect.LIGHT, 2);
        }
        if (has(path, "air", "feather", "arrow", "wind", "breeze", "elytra")) {
            aspects.add(Aspect.AIR, 2);
        }
        if (has(path, "redstone", "repeater", "comparator", "piston", "observer", "dispenser", "dropper", "hopper", "rail", "minecart", "lever", "button", "target", "crafter", "trial_spawner")) {
            aspects.add(Aspect.MECHANISM, 2).add(Aspect.ENERGY, 1);
        }
        if (has(path, "clock", "compass", "lodestone", "lead", "saddle", "minecart", "boat")) {
            aspects.add(Aspect.TRAVEL, 1).add(Aspect.MOTION, 1);
        }
        if (has(path, "sword", "axe", "bow", "crossbow", "trident", "arrow", "mace", "shield")) {
            aspects.add(Aspect.WEAPON, 2);
        }
        if (has(path, "helmet", "chestplate", "leggings", "boots", "armor", "robe", "fortress", "runic")) {
            aspects.add(Aspect.ARMOR, 2);
        }
        if (has(path, "pickaxe", "shovel", "hoe", "axe", "shears", "brush", "fishing_rod", "flint_and_steel", "tool")) {
            aspects.add(Aspect.TOOL, 2);
        }
        if (has(path, "potion", "brew", "enchant", "experience", "xp", "bottle", "dragon_breath", "amethyst", "spell")) {
            aspects.add(Aspect.MAGIC, 2);
        }
        if (has(path, "slime", "honey", "resin", "goo")) {
            aspects.add(Aspect.SLIME, 2);
        }
        if (has(path, "poison", "spider_eye", "venom")) {
            aspects.add(Aspect.POISON, 2);
        }
        // Colour names are matched as whole tokens, so light_blue matches as a run of tokens while
        // red_sandstone matches only through red, since sandstone is one token and matches neither
        // sand nor stone.
        if (has(path, "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "cyan", "purple", "blue", "brown", "green", "red", "black", "dye", "banner", "painting")) {
            aspects.add(Aspect.SENSES, 1);
        }
        if (has(path, "door", "trapdoor", "gate", "fence", "ladder", "scaffolding", "wall", "stairs", "slab")) {
            aspects.add(Aspect.CRAFT, 1);
        }
        if (has(path, "bed", "carpet", "wool", "banner", "string", "web", "fabric", "cloth")) {
            aspects.add(Aspect.CLOTH, 2);
        }
        // Checks the item's default components, not the given stack, so a component added or
        // removed on this stack does not change the HUNGER bonus.
        if (item.getDefaultInstance().has(DataComponents.FOOD)) {
            aspects.add(Aspect.HUNGER, 2);
        }
    }

    /**
     * True when any needle matches the path as a token under hasPathToken.
     */
    private static boolean has(String path, String... needles) {
        for (String needle : needles) {
            if (hasPathToken(path, needle)) return true;
        }
        return false;
    }

    /**
     * Matches a needle against underscore-separated parts of a path. A needle ending in "_" is a
     * plain prefix test, so "end_" matches end_crystal. A needle containing "_" must line up with
     * token boundaries, so "aura_node" matches dark_aura_node but not aura_nodes. Any other needle
     * must equal one whole token, so "sand" matches red_sand but not sandstone.
     */
    private static boolean hasPathToken(String path, String needle) {
        if (needle.endsWith("_")) {
            return path.startsWith(needle);
        }
        // Covers the four positions a multi-token needle can take: the whole path, a leading run,
        // a trailing run, or a run in the middle, each bounded by underscores.
        if (needle.contains("_")) {
            return path.equals(needle)
                    || path.startsWith(needle + "_")
                    || path.endsWith("_" + needle)
                    || path.contains("_" + needle + "_");
        }
        // Splits on every underscore and compares whole tokens only, so a needle never matches
        // inside a longer word.
        for (String token : path.split("_")) {
            if (token.equals(needle)) return true;
        }
        return false;
    }

    /**
     * Accepts a path of one of the wood families, with or without the stripped_ prefix, by testing
     * the path again after removing that prefix.
     */
    private static boolean isWoodFamilyPath(String path) {
        return startsWithWoodFamily(path)
                || (path.startsWith("stripped_") && startsWithWoodFamily(path.substring("stripped_".length())));
    }

    /**
     * Eleven family prefixes, the six older ones plus mangrove, cherry, bamboo, crimson and
     * warped; each is a prefix test, so dark_oak_ needs its own entry.
     */
    private static boolean startsWithWoodFamily(String path) {
        return path.startsWith("oak_") || path.startsWith("spruce_") || path.startsWith("birch_")
                || path.startsWith("jungle_") || path.startsWith("acacia_") || path.startsWith("dark_oak_")
                || path.startsWith("mangrove_") || path.startsWith("cherry_") || path.startsWith("bamboo_")
                || path.startsWith("crimson_") || path.startsWith("warped_");
    }
}
