package fenvatia.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.script.ConsoleJS;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;

/**
 * Registers KubeJS-defined recipes into {@link ThaumcraftApi}'s live recipe
 * registry, and removes recipes from it.
 */
public final class TCRecipeBridge {
    /**
     * Recipes that have been registered with Thaumcraft, by research key, each as its kind and
     * values; a recipe already present is skipped, other recipes under the same key are not.
     */
    private static final Map<String, Set<String>> REGISTERED_RESEARCH = new HashMap<>();

    /**
     * Static helpers only; not instantiated.
     */
    private TCRecipeBridge() {
    }

    /**
     * Returns true when the recipe was already present under the key; otherwise records it as a side
     * effect, so the first call for a recipe claims it.
     */
    private static boolean alreadyRegistered(String research, String recipe) {
        return !REGISTERED_RESEARCH.computeIfAbsent(research, key -> new HashSet<>()).add(recipe);
    }

    /**
     * Forget all research keys registered so far, so their recipes can be registered again.
     */
    public static void clearRegistered() {
        REGISTERED_RESEARCH.clear();
    }

    /**
     * Remove all infusion recipes with the given research key.
     * <pre>
     * thaumcraft.removeInfusion("MY_RESEARCH_KEY")
     * </pre>
     *
     * @param research the research key
     * @return <b>true</b> if any recipe was removed
     */
    public static boolean removeInfusion(String research) {
        // Edits Thaumcraft's live recipe list in place; a null research throws
        // NullPointerException inside the predicate when any recipe is tested.
        boolean removed = ThaumcraftApi.getCraftingRecipes()
                .removeIf(r -> r instanceof InfusionRecipe ir
                        && research.equals(ir.research()));
        if (removed) {
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: removed infusion recipe(s) for research '" + research + "'");
        }
        // The key is freed even when nothing matched, so a replacement recipe under the same key
        // can be registered.
        REGISTERED_RESEARCH.remove(research);
        return removed;
    }

    /**
     * Remove all shaped and shapeless arcane recipes with the given research key.
     * <pre>
     * thaumcraft.removeArcane("MY_RESEARCH_KEY")
     * </pre>
     *
     * @param research the research key
     * @return <b>true</b> if any recipe was removed
     */
    public static boolean removeArcane(String research) {
        boolean removed = ThaumcraftApi.getCraftingRecipes()
                .removeIf(r -> {
                    if (r instanceof ShapedArcaneRecipe sr) {
                        return research.equals(sr.research);
                    }
                    if (r instanceof ShapelessArcaneRecipe slr) {
                        return research.equals(slr.research);
                    }
                    return false;
                });
        if (removed) {
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: removed arcane recipe(s) for research '" + research + "'");
        }
        // As with infusion, this frees the key whether or not anything was removed.
        REGISTERED_RESEARCH.remove(research);
        return removed;
    }

    public static void registerInfusion(String research, ItemStack result, int instability,
            AspectList aspects, ItemStack central, ItemStack... components) {
        String values = Arrays.deepToString(new Object[] {"infusion", result, instability, aspects, central, components});
        if (alreadyRegistered(research, values)) {
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: infusion recipe '" + research
                    + "' already registered, skipping");
            return;
        }
        // The recipe is recorded before this call and released again if Thaumcraft throws.
        try {
            ThaumcraftApi.addInfusionCraftingRecipe(research, result, instability, aspects, central, components);
        } catch (RuntimeException e) {
            REGISTERED_RESEARCH.get(research).remove(values);
            throw e;
        }
        ConsoleJS.SERVER.info("TC-KubeJS-Bridge: registered infusion recipe '" + research + "'");
    }

    public static void registerCrucible(String research, ItemStack result, Object catalyst, AspectList aspects) {
        String values = Arrays.deepToString(new Object[] {"crucible", result, catalyst, aspects});
        if (alreadyRegistered(research, values)) {
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: crucible recipe '"
                    + research + "' already registered, skipping");
            return;
        }
        try {
            ThaumcraftApi.addCrucibleRecipe(research, result, catalyst, aspects);
        } catch (RuntimeException e) {
            REGISTERED_RESEARCH.get(research).remove(values);
            throw e;
        }
        ConsoleJS.SERVER.info("TC-KubeJS-Bridge: registered crucible recipe '" + research + "'");
    }

    public static void registerArcane(String research, ItemStack result, AspectList aspects, Object... recipe) {
        String values = Arrays.deepToString(new Object[] {"arcane", result, aspects, recipe});
        if (alreadyRegistered(research, values)) {
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: arcane recipe '"
                    + research + "' already registered, skipping");
            return;
        }
        try {
            ThaumcraftApi.addArcaneCraftingRecipe(research, result, aspects, recipe);
        } catch (RuntimeException e) {
            REGISTERED_RESEARCH.get(research).remove(values);
            throw e;
        }
        ConsoleJS.SERVER.info("TC-KubeJS-Bridge: registered arcane recipe '" + research + "'");
    }

    public static void registerArcaneShapeless(String research, ItemStack result, AspectList aspects, Object... recipe) {
        String values = Arrays.deepToString(new Object[] {"arcane_shapeless", result, aspects, recipe});
        if (alreadyRegistered(research, values)) {
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: arcane shapeless recipe '"
                    + research + "' already registered, skipping");
            return;
        }
        try {
            ThaumcraftApi.addShapelessArcaneCraftingRecipe(research, result, aspects, recipe);
        } catch (RuntimeException e) {
            REGISTERED_RESEARCH.get(research).remove(values);
            throw e;
        }
        ConsoleJS.SERVER.info("TC-KubeJS-Bridge: registered arcane shapeless recipe '" + research + "'");
    }

    /**
     * A benign placeholder written in place of the bridged recipe's JSON.
     *
     * @return a placeholder JsonObject mimicking a crafting shapeless recipe
     */
    public static JsonObject placeholderRecipe() {
        JsonObject json = new JsonObject();
        // Shapeless crafting with no ingredients and an air result, so the written JSON has no
        // usable recipe.
        json.addProperty("type", "minecraft:crafting_shapeless");
        json.add("ingredients", new JsonArray());

        JsonObject result = new JsonObject();
        result.addProperty("item", "minecraft:air");
        json.add("result", result);
        return json;
    }
}
