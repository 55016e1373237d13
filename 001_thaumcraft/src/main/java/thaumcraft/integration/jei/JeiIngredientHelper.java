/*
 * Flattens a recipe ingredient into stack copies, accepting a single stack, an item, a vanilla
 * Ingredient, an item tag, or any nesting of iterables over these, then drops empty and duplicate
 * stacks. stacks is the entry point, append does the recursive flattening, and the result is an
 * unmodifiable list.
 */
package thaumcraft.integration.jei;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Normalizes modded recipe ingredients into deterministic, immutable JEI stack lists. */
final class JeiIngredientHelper {
    private JeiIngredientHelper() {
    }

    /**
     * Normalizes a Thaumcraft recipe ingredient into a list of distinct alternative stacks.
     *
     * @param ingredient the raw ingredient
     * @return the normalized, immutable stacks
     */
    static List<ItemStack> stacks(Object ingredient) {
        ArrayList<ItemStack> stacks = new ArrayList<>();
        append(stacks, ingredient);
        ArrayList<ItemStack> unique = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack != null && !stack.isEmpty()
                    && unique.stream().noneMatch(existing -> ItemStack.isSameItemSameComponents(existing, stack))) {
                unique.add(stack.copy());
            }
        }
        return List.copyOf(unique);
    }

    /**
     * Values of any other type, including tags for registries other than items, add nothing;
     * iterables may nest to any depth.
     */
    private static void append(List<ItemStack> output, Object ingredient) {
        if (ingredient == null) {
            return;
        }
        if (ingredient instanceof ItemStack stack) {
            output.add(stack.copy());
        } else if (ingredient instanceof ItemLike itemLike) {
            output.add(itemLike.asItem().getDefaultInstance());
        } else if (ingredient instanceof Ingredient vanillaIngredient) {
            for (ItemStack stack : vanillaIngredient.getItems()) {
                output.add(stack.copy());
            }
        } else if (ingredient instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) {
            @SuppressWarnings("unchecked")
            var itemTag = (TagKey<Item>) tag;
            for (ItemStack stack : Ingredient.of(itemTag).getItems()) {
                output.add(stack.copy());
            }
        } else if (ingredient instanceof Iterable<?> alternatives) {
            for (Object alternative : alternatives) {
                append(output, alternative);
            }
        }
    }
}
