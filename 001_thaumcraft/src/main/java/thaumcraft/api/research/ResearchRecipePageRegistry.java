/*
 * Two static maps, keyed by research key, hold ordered, duplicate-free, immutable recipe id lists.
 * Every public method synchronizes on the class. Registering again appends new ids after the
 * existing ones, and reverse lookup searches the normal lists before the smelting ones.
 */
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps research keys to the ids of recipes listed as normal and smelting
 * recipes for that research.
 */
public final class ResearchRecipePageRegistry {

    private static final Map<String, List<ResourceLocation>> NORMAL = new LinkedHashMap<>();
    private static final Map<String, List<ResourceLocation>> SMELTING = new LinkedHashMap<>();

    private ResearchRecipePageRegistry() {
    }

    public static synchronized void registerNormalRecipes(String researchKey,
            ResourceLocation... recipeIds) {
        register(NORMAL, researchKey, recipeIds);
    }

    public static synchronized void registerSmeltingRecipes(String researchKey,
            ResourceLocation... recipeIds) {
        register(SMELTING, researchKey, recipeIds);
    }

    public static synchronized List<ResourceLocation> normalRecipesFor(String researchKey) {
        // Returns an empty list for unknown keys, never null.
        return NORMAL.getOrDefault(researchKey, List.of());
    }

    public static synchronized List<ResourceLocation> smeltingRecipesFor(String researchKey) {
        return SMELTING.getOrDefault(researchKey, List.of());
    }

    public static synchronized Map<String, List<ResourceLocation>> normalRecipes() {
        // Returns a snapshot copy. Map.copyOf does not keep registration order.
        return Map.copyOf(NORMAL);
    }

    public static synchronized Map<String, List<ResourceLocation>> smeltingRecipes() {
        return Map.copyOf(SMELTING);
    }

    public static synchronized Optional<String> researchForRecipe(ResourceLocation recipeId) {
        Optional<String> normal = find(NORMAL, recipeId);
        // An id listed in both maps resolves to its normal research.
        return normal.isPresent() ? normal : find(SMELTING, recipeId);
    }

    private static void register(Map<String, List<ResourceLocation>> target,
            String researchKey, ResourceLocation[] recipeIds) {
        // Null or blank keys and empty arrays are ignored without error, and null ids are skipped
        // below.
        if (researchKey == null || researchKey.isBlank()
                || recipeIds == null || recipeIds.length == 0) {
            return;
        }
        // Seeding with the existing ids makes repeat calls merge. For example, [a, b] followed by
        // registering b and c gives [a, b, c].
        LinkedHashSet<ResourceLocation> ordered = new LinkedHashSet<>(
                target.getOrDefault(researchKey, List.of()));
        for (ResourceLocation recipeId : recipeIds) {
            if (recipeId != null) {
                ordered.add(recipeId);
            }
        }
        // The stored list is immutable, so callers of the lookup methods cannot change the
        // registry.
        target.put(researchKey, List.copyOf(ordered));
    }

    private static Optional<String> find(Map<String, List<ResourceLocation>> entries,
            ResourceLocation recipeId) {
        if (recipeId == null) {
            return Optional.empty();
        }
        // This is a linear scan. When an id appears under several keys, the key inserted first
        // wins.
        return entries.entrySet().stream()
                .filter(entry -> entry.getValue().contains(recipeId))
                .map(Map.Entry::getKey)
                .findFirst();
    }
}
