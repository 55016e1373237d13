/*
 * Describes a crucible recipe: a research key, an output stack, a catalyst and the aspect amounts
 * that must be stored. matches checks the catalyst stack and that the stored aspects cover every
 * required amount. removeMatching then returns a reduced copy of the stored aspects. A String
 * catalyst passed to the constructor is normalized through ArcaneRecipeHelper into a tag or a list
 * of stacks.
 */
package thaumcraft.api.crafting;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public class CrucibleRecipe {
    private ItemStack recipeOutput;
    public Object catalyst;
    public AspectList aspects;
    public String key;
    public int hash;

    public CrucibleRecipe(String researchKey, ItemStack result, Object catalyst, AspectList aspects) {
        this.recipeOutput = result;
        this.catalyst = catalyst instanceof String ? ArcaneRecipeHelper.normalizeIngredient(catalyst, false) : catalyst;
        this.aspects = aspects;
        this.key = researchKey;
        // The hash is built last because buildHash reads every field set above. It is not
        // recomputed if the public fields change later.
        this.hash = buildHash();
    }

    public boolean matches(AspectList storedAspects, ItemStack catalystStack) {
        if (storedAspects == null || catalystStack.isEmpty()) return false;
        if (!catalystMatches(catalystStack)) return false;
        for (Aspect aspect : aspects.aspects()) {
            // Each required aspect must be stored in full, e.g. needing 5 of one aspect with 3
            // stored fails. Extra stored aspects don't matter.
            if (storedAspects.amount(aspect) < aspects.amount(aspect)) return false;
        }
        return true;
    }

    public boolean catalystMatches(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // An ItemStack catalyst compares the item only, ignoring count and components, unlike
        // ArcaneRecipeHelper.matches.
        if (catalyst instanceof ItemStack catalystStack) return stack.is(catalystStack.getItem());
        if (catalyst instanceof Item item) return stack.is(item);
        if (catalyst instanceof Block block) {
            return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == block;
        }
        // The constructor normalizes String catalysts, so this branch serves strings assigned to
        // the public field afterward.
        if (catalyst instanceof String string) return stringCatalystMatches(string, stack);
        if (catalyst instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) {
            return stack.is(uncheckedItemTag(tag));
        }
        if (catalyst instanceof List<?> alternatives) {
            if (alternatives.isEmpty()) return false;
            for (Object alternative : alternatives) {
                if (alternative instanceof ItemStack item && stack.is(item.getItem())) return true;
            }
        }
        return false;
    }

    public AspectList removeMatching(AspectList storedAspects) {
        // Works on a copy, so the caller's stored list is unchanged until it adopts the result.
        AspectList out = storedAspects.copy();
        for (Aspect aspect : aspects.aspects()) {
            out.remove(aspect, aspects.amount(aspect));
        }
        return out;
    }

    public ItemStack getRecipeOutput() {
        return this.recipeOutput;
    }

    private int buildHash() {
        // Catalysts that are not a stack, a non-empty list or a tag add nothing to the hashed
        // string.
        StringBuilder builder = new StringBuilder(key).append(recipeOutput);
        for (Aspect aspect : aspects.aspects()) {
            builder.append(aspect.tag()).append(aspects.amount(aspect));
        }
        if (catalyst instanceof ItemStack stack) {
            builder.append(stack);
        } else if (catalyst instanceof List<?> alternatives && !alternatives.isEmpty()) {
            for (Object alternative : alternatives) if (alternative instanceof ItemStack stack) builder.append(stack);
        } else if (catalyst instanceof TagKey<?> tag) {
            builder.append(tag.location());
        }
        return builder.toString().hashCode();
    }

    // Callers check tag.isFor(Registries.ITEM) before casting.
    @SuppressWarnings("unchecked")
    private static TagKey<Item> uncheckedItemTag(TagKey<?> tag) {
        return (TagKey<Item>) tag;
    }

    private static boolean stringCatalystMatches(String catalyst, ItemStack stack) {
        // Only the path of the item's registry id is compared, so items from any namespace with
        // the same path match.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;
        String path = id.getPath().toLowerCase(Locale.ROOT);
        String key = catalyst.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "stickwood" -> path.equals("stick");
            case "stone" -> path.equals("stone");
            case "nuggetiron" -> path.equals("iron_nugget");
            case "nuggetgold" -> path.equals("gold_nugget");
            case "dustglowstone" -> path.equals("glowstone_dust");
            // Ore names match any path containing both words, e.g. "deepslate_iron_ore".
            case "oreiron" -> path.contains("iron") && path.contains("ore");
            case "oregold" -> path.contains("gold") && path.contains("ore");
            case "orecopper" -> path.contains("copper") && path.contains("ore");
            default -> hasPathToken(path, key);
        };
    }

    // Strips legacy prefixes from the name and checks it as an underscore-separated token of the item path.
    private static boolean hasPathToken(String path, String needle) {
        if (needle.isBlank()) return false;
        // Every occurrence of each fragment is removed, not just a leading one. For example,
        // "nuggetsilver" becomes "silver", which matches "silver_nugget" through the prefix test.
        String normalized = needle.replace("ore", "").replace("nugget", "").replace("dust", "").replace("gem", "")
                .toLowerCase(Locale.ROOT);
        // A needle made only of stripped fragments, such as "nugget", leaves nothing to search for
        // and yields false.
        if (normalized.isBlank()) return false;
        return path.equals(normalized) || path.startsWith(normalized + "_") || path.endsWith("_" + normalized)
                || path.contains("_" + normalized + "_");
    }
}
