// Stand-in for Minecraft's Ingredient: a recipe slot matching listed items or an item tag.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    private final List<ItemStack> items;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toList(), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::copy).toList(), null);
    }

    public static Ingredient of(java.util.stream.Stream<ItemStack> stacks) {
        return of(stacks.toArray(ItemStack[]::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** The stacks this ingredient shows (for a tag: every registered item in it). */
    public ItemStack[] getItems() {
        if (tag == null) {
            return items.toArray(ItemStack[]::new);
        }
        return BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(s -> s.is(tag)).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack matches the empty ingredient here, unlike Minecraft, where a null stack
        // never matches.
        if (stack == null || stack.isEmpty()) {
            return isEmpty();
        }
        if (tag != null) {
            return stack.is(tag);
        }
        for (ItemStack item : items) {
            if (item.is(stack.getItem())) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return tag == null && items.isEmpty();
    }
}
