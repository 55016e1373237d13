/*
 * Builds a normalized, hashed description of the shared crafting recipe list from ThaumcraftApi.
 * describe maps each recipe to an Entry of text fields (family, research key, output, costs,
 * detail, ingredients) plus a SHA-256 of those fields, and objects of other types are dropped.
 * runtimeManifest, its JSON form, the catalog fingerprint and the research grouping all rescan the
 * list on each call, so they show its current order. restoreLegacyArcaneVariantOrder changes that
 * shared list in place, so running it before a manifest is built changes registryIndex values and
 * the catalog fingerprint.
 */
package thaumcraft.common.lib.crafting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** Normalized, fingerprinted manifest of the registered crafting recipes. */
public final class TCRecipeData {
    /**
     * HTML escaping is off, so characters such as '=' in detail strings stay literal rather than
     * becoming unicode escapes. This changes both the JSON text and every hash computed from it.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private TCRecipeData() {}

    /**
     * registryIndex is the recipe's position in the crafting list when it was described, and
     * research is never null. The fingerprint does not cover registryIndex, so the same recipe at
     * a new position keeps its own fingerprint.
     */
    public record Entry(int registryIndex, String family, String research, String output, String costs,
            String detail, List<String> ingredients, String fingerprint) {}

    /**
     * Walks the list by index and skips recipes that describe returns null for, so registryIndex
     * values can have gaps (e.g. 0, 1, 3).
     */
    public static List<Entry> runtimeManifest(HolderLookup.Provider registries) {
        ArrayList<Entry> out = new ArrayList<>();
        List<Object> registry = ThaumcraftApi.getCraftingRecipes();
        for (int i = 0; i < registry.size(); i++) {
            Entry entry = describe(registries, i, registry.get(i));
            if (entry != null) out.add(entry);
        }
        return List.copyOf(out);
    }

    public static String runtimeManifestJson(HolderLookup.Provider registries) {
        return GSON.toJson(runtimeManifest(registries));
    }

    /**
     * Hashes the whole manifest JSON, indices included, so reordering, adding or changing any
     * recipe changes the result. The result is 64 lowercase hex characters.
     */
    public static String catalogFingerprint(HolderLookup.Provider registries) {
        return sha256(runtimeManifestJson(registries));
    }

    /**
     * Entries with a blank research key are left out. Each list keeps registry order, but
     * Map.copyOf does not keep the LinkedHashMap's key order.
     */
    public static Map<String, List<Entry>> variantsByResearch(HolderLookup.Provider registries) {
        LinkedHashMap<String, List<Entry>> grouped = new LinkedHashMap<>();
        for (Entry entry : runtimeManifest(registries)) {
            if (!entry.research().isBlank()) {
                grouped.computeIfAbsent(entry.research(), ignored -> new ArrayList<>()).add(entry);
            }
        }
        return Map.copyOf(grouped);
    }

    /** Restores the legacy registration order of the arcane recipe variants of some research entries. */
    public static void restoreLegacyArcaneVariantOrder() {
        // Each call moves only that research's arcane recipes among the slots they already hold,
        // so recipes of other research keys keep their indices.
        reorderArcaneVariants("WARDEDARCANA", List.of(
                TCItems.ARCANE_DOOR.get(), TCBlocks.WARDED_GLASS.get().asItem(),
                TCItems.IRON_ARCANE_KEY.get(), TCItems.GOLD_ARCANE_KEY.get(),
                TCBlocks.ARCANE_PRESSURE_PLATE.get().asItem()));
        reorderArcaneVariants("DISTILESSENTIA", List.of(
                TCItems.JAR_OF_ESSENTIA.get(), TCItems.VIS_FILTER.get(),
                TCBlocks.ALCHEMICAL_FURNACE.get().asItem(), TCBlocks.ARCANE_ALEMBIC.get().asItem(),
                TCBlocks.ALCHEMICAL_CONSTRUCT.get().asItem()));
        reorderArcaneVariants("TUBES", List.of(
                TCBlocks.ESSENTIA_TUBE.get().asItem(), TCItems.RESONATOR.get(),
                TCBlocks.ESSENTIA_VALVE.get().asItem()));
    }

    /**
     * Collects the slot indices and the recipes of every arcane recipe with this research key. It
     * sorts the recipes by where their output item appears in legacyOutputOrder, with unlisted
     * outputs ranked last. It then writes them back into the same ascending slots. Example: slots
     * [3, 7, 9] holding outputs [glass, door, key] for WARDEDARCANA become door at 3, glass at 7
     * and key at 9. List.sort is stable, so recipes of equal rank keep their relative order. The
     * registry list must support set.
     */
    private static void reorderArcaneVariants(String research, List<Item> legacyOutputOrder) {
        List<Object> registry = ThaumcraftApi.getCraftingRecipes();
        ArrayList<Integer> indices = new ArrayList<>();
        ArrayList<Object> variants = new ArrayList<>();
        for (int i = 0; i < registry.size(); i++) {
            Object recipe = registry.get(i);
            // A recipe whose getResearch is null never equals the key and is left in place.
            if (recipe instanceof IArcaneRecipe arcane && research.equals(arcane.getResearch())) {
                indices.add(i);
                variants.add(recipe);
            }
        }
        variants.sort(Comparator.comparingInt(recipe -> {
            ItemStack output = ((IArcaneRecipe) recipe).getRecipeOutput();
            int rank = legacyOutputOrder.indexOf(output.getItem());
            return rank < 0 ? Integer.MAX_VALUE : rank;
        }));
        for (int i = 0; i < Math.min(indices.size(), variants.size()); i++) {
            registry.set(indices.get(i), variants.get(i));
        }
    }

    /**
     * Branches are tried top to bottom and the first match wins, so an object that also matches a
     * later type takes the earlier branch. Anything unmatched returns null, and runtimeManifest
     * drops it.
     */
    private static Entry describe(HolderLookup.Provider registries, int index, Object recipe) {
        // These recipes have no fixed output. They are recorded with output "dynamic" and the
        // class name in the research field.
        if (recipe instanceof ArcaneWandRecipe) return dynamic(index, "arcane_dynamic", "ArcaneWandRecipe", "dynamic_wand");
        if (recipe instanceof ArcaneSceptreRecipe) return dynamic(index, "arcane_dynamic", "ArcaneSceptreRecipe", "dynamic_sceptre");
        if (recipe instanceof ShapedArcaneRecipe r) {
            // Detail is the grid size, e.g. "3x3" for width 3 and height 3. Ingredients keep grid
            // order, and empty slots become "empty".
            return entry(index, "arcane_shaped", r.research, stack(registries, r.getRecipeOutput()),
                    aspects(r.getAspects()), r.width + "x" + r.height, ingredients(registries, r.getInput()));
        }
        if (recipe instanceof ShapelessArcaneRecipe r) {
            return entry(index, "arcane_shapeless", r.research, stack(registries, r.getRecipeOutput()),
                    aspects(r.getAspects()), "shapeless", ingredients(registries, r.getInput().toArray()));
        }
        if (recipe instanceof CrucibleRecipe r) {
            // The crucible has no ingredient list, so the catalyst goes into detail, e.g.
            // "catalyst=minecraft:stick*1".
            String detail = "catalyst=" + ingredient(registries, r.catalyst);
            return entry(index, "crucible", r.key, stack(registries, r.getRecipeOutput()),
                    aspects(r.aspects), detail, List.of());
        }
        if (recipe instanceof InfusionRunicAugmentRecipe) {
            // Costs depend on the charge of the item being augmented, so they are stored as
            // formula text in detail rather than as evaluated numbers.
            return dynamic(index, "infusion_transform", "RUNICAUGMENTATION",
                    "instability=5+charge/2;aspects=tutamen:16*2^charge,praecantatio:16*2^charge,"
                            + "potentia:32*2^charge;components=diamond+amber*(charge+1)");
        }
        if (recipe instanceof InfusionEnchantmentRecipe r) {
            // Aspects, instability, xp and components are evaluated against an empty stack, so the
            // manifest records the costs for an empty target.
            ItemStack ref = ItemStack.EMPTY;
            return entry(index, "infusion_enchantment", r.research(), enchantment(r.enchantment()),
                    aspects(r.aspects(ref)), "instability=" + r.instability(ref) + ";xp=" + r.experienceCost(ref),
                    stacks(registries, r.components(ref)));
        }
        if (recipe instanceof InfusionRecipe r) {
            // The recipe's own central input is used as the reference stack for output, aspects,
            // instability and components, and it is also written into detail.
            ItemStack central = r.centralInput();
            String family = r.isTransforming() ? "infusion_transform" : "infusion_fixed";
            return entry(index, family, r.research(), stack(registries, r.output(central)),
                    aspects(r.aspects(central)), "instability=" + r.instability(central)
                            + ";central=" + stack(registries, central), stacks(registries, r.components(central)));
        }
        return null;
    }

    /**
     * Dynamic entries have output "dynamic", empty costs and no ingredients.
     */
    private static Entry dynamic(int index, String family, String research, String detail) {
        return entry(index, family, research, "dynamic", "", detail, List.of());
    }

    private static Entry entry(int index, String family, String research, String output,
            String costs, String detail, List<String> ingredients) {
        // The hash input is a JSON array of the six fields in fixed order. It uses the raw
        // research value, before null is turned into "".
        String material = GSON.toJson(Arrays.asList(family, research, output, costs, detail, ingredients));
        return new Entry(index, family, research == null ? "" : research, output, costs, detail,
                List.copyOf(ingredients), sha256(material));
    }

    private static String enchantment(ResourceKey<Enchantment> key) {
        return key.location().toString();
    }

    /**
     * Each aspect becomes "tag:amount", and the pairs are joined by commas with no trailing
     * separator. The list is sorted by tag so equal lists give equal text. Null or empty gives "".
     */
    private static String aspects(AspectList list) {
        if (list == null || list.isEmpty()) return "";
        return list.sortedByTag().stream()
                .map(aspect -> aspect.tag() + ":" + list.amount(aspect))
                .reduce((a, b) -> a + "," + b).orElse("");
    }

    private static List<String> ingredients(HolderLookup.Provider registries, Object[] input) {
        ArrayList<String> out = new ArrayList<>(input.length);
        for (Object o : input) out.add(ingredient(registries, o));
        return List.copyOf(out);
    }

    private static List<String> stacks(HolderLookup.Provider registries, List<ItemStack> input) {
        ArrayList<String> out = new ArrayList<>(input.size());
        for (ItemStack o : input) out.add(stack(registries, o));
        return List.copyOf(out);
    }

    /**
     * Choice lists are formatted recursively, then sorted and joined with '|', so their order does
     * not matter. Example: a list of a stone stack and the item tag c:cobblestone gives
     * "[#c:cobblestone|minecraft:stone*1]", because '#' sorts before 'm'. An empty list gives
     * "[]". Tags for other registries and unknown objects fall back to String.valueOf.
     */
    private static String ingredient(HolderLookup.Provider registries, Object ingredient) {
        if (ingredient == null) return "empty";
        if (ingredient instanceof ItemStack stack) return stack(registries, stack);
        if (ingredient instanceof List<?> choices) {
            return choices.stream().map(choice -> ingredient(registries, choice)).sorted()
                    .reduce((a, b) -> a + "|" + b).map(s -> "[" + s + "]").orElse("[]");
        }
        if (ingredient instanceof Item item) return BuiltInRegistries.ITEM.getKey(item).toString();
        if (ingredient instanceof Block block) return BuiltInRegistries.BLOCK.getKey(block).toString();
        if (ingredient instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) {
            return "#" + tag.location();
        }
        return String.valueOf(ingredient);
    }

    /**
     * Gives "id*count" followed by the saved components compound if there is one, e.g.
     * "minecraft:stick*1" for a plain stick. Null and empty stacks return "empty" before save is
     * called.
     */
    private static String stack(HolderLookup.Provider registries, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "empty";
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String components = "";
        Tag saved = stack.save(registries);
        if (saved instanceof CompoundTag compound) {
            Tag namedComponents = compound.get("components");
            if (namedComponents != null) components = namedComponents.toString();
        }
        return id + "*" + stack.getCount() + components;
    }

    /**
     * Every Java platform is required to provide SHA-256, so the checked exception is only wrapped
     * as unchecked.
     */
    private static String sha256(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
