/*
 * Converts recipe ingredient inputs (stacks, item-likes, item tags and legacy ore dictionary
 * names) into stacks, tags or lists of stacks, and tests crafting-grid stacks against those
 * normalized forms. normalizeIngredient produces the targets that matches later consumes. A String
 * name is first tried against the tag table and falls back to the hard-coded stack lists only when
 * no tag applies. Grid lookups treat the container as a row-major grid three slots wide. The class
 * is a static utility and holds no state.
 */
package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

final class ArcaneRecipeHelper {
    private ArcaneRecipeHelper() {
    }

    /**
     * The slot index is row-major with width 3, so x=2, y=1 gives slot 5; an index outside the
     * container's size yields EMPTY rather than throwing.
     */
    static ItemStack getStackInRowAndColumn(Container inventory, int x, int y) {
        int slot = x + y * 3;
        return slot >= 0 && slot < inventory.getContainerSize() ? inventory.getItem(slot) : ItemStack.EMPTY;
    }

    /**
     * ItemStacks are copied so later changes to the caller's stack don't alter the recipe. Any
     * other input type, including a tag for a registry other than items, throws
     * IllegalArgumentException.
     */
    static Object normalizeIngredient(Object input, boolean shapedBlockWildcard) {
        if (input instanceof ItemStack stack) return stack.copy();
        if (input instanceof ItemLike itemLike) return new ItemStack(itemLike);
        if (input instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) return uncheckedItemTag(tag);
        if (input instanceof String oreName) {
            TagKey<Item> oreTag = oldOreDictionaryTag(oreName);
            // A name with a tag equivalent (e.g. "nuggetIron" to c:nuggets/iron) returns that tag.
            // Otherwise it returns the list from oldOreDictionary, which is empty for an unknown
            // name and so matches nothing.
            return oreTag != null ? oreTag : oldOreDictionary(oreName);
        }
        throw new IllegalArgumentException("Invalid arcane recipe ingredient: " + input);
    }

    // Callers check tag.isFor(Registries.ITEM) before casting.
    @SuppressWarnings("unchecked")
    private static TagKey<Item> uncheckedItemTag(TagKey<?> tag) {
        return (TagKey<Item>) tag;
    }

    /**
     * A null target stands for an empty grid cell and matches only null or empty input. A list
     * matches if any ItemStack element matches; non-stack elements are ignored, and an empty list
     * yields false.
     */
    static boolean matches(Object target, ItemStack input) {
        if (target == null) return input == null || input.isEmpty();
        if (target instanceof ItemStack stack) return stackMatches(stack, input);
        if (target instanceof List<?> alternatives) {
            boolean matched = false;
            for (Object alternative : alternatives) {
                if (alternative instanceof ItemStack stack) matched = matched || stackMatches(stack, input);
            }
            return matched;
        }
        if (target instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) {
            return input != null && !input.isEmpty() && input.is(uncheckedItemTag(tag));
        }
        return false;
    }

    /**
     * An empty input matches only an empty target, and an empty target matches nothing else.
     */
    private static boolean stackMatches(ItemStack target, ItemStack input) {
        if (input == null || input.isEmpty()) return target == null || target.isEmpty();
        if (target == null || target.isEmpty()) return false;
        return target.getItem() == input.getItem() && targetComponentsMatch(target, input);
    }

    /**
     * A target without a component patch matches its item whatever components the input carries. A
     * target with a patch requires the input's components to be identical.
     */
    private static boolean targetComponentsMatch(ItemStack target, ItemStack input) {
        return target.getComponentsPatch().isEmpty()
                || ItemStack.isSameItemSameComponents(target, input);
    }

    // Maps legacy ore dictionary names to concrete item stacks.
    private static List<ItemStack> oldOreDictionary(String name) {
        ArrayList<ItemStack> stacks = new ArrayList<>();
        // Names are compared case-sensitively here, unlike in oldOreDictionaryTag. An unmatched
        // name falls to the default branch and leaves the list empty.
        switch (name) {
            case "stone" -> {
                stacks.add(new ItemStack(Items.STONE));
                stacks.add(new ItemStack(Items.COBBLESTONE));
                stacks.add(new ItemStack(Items.DEEPSLATE));
                stacks.add(new ItemStack(Items.COBBLED_DEEPSLATE));
            }
            case "plankWood" -> addWoodPlanks(stacks);
            case "slabWood" -> addWoodSlabs(stacks);
            case "stickWood" -> stacks.add(new ItemStack(Items.STICK));
            case "nuggetIron" -> stacks.add(new ItemStack(Items.IRON_NUGGET));
            case "nuggetGold" -> stacks.add(new ItemStack(Items.GOLD_NUGGET));
            case "nuggetCopper" -> stacks.add(new ItemStack(TCItems.COPPER_NUGGET.get()));
            case "nuggetSilver" -> stacks.add(new ItemStack(TCItems.SILVER_NUGGET.get()));
            case "nuggetThaumium" -> stacks.add(new ItemStack(TCItems.THAUMIUM_NUGGET.get()));
            case "nuggetVoid" -> stacks.add(new ItemStack(TCItems.VOID_METAL_NUGGET.get()));
            case "nuggetQuicksilver", "quicksilver" -> stacks.add(new ItemStack(TCItems.QUICKSILVER.get()));
            case "ingotIron" -> stacks.add(new ItemStack(Items.IRON_INGOT));
            case "ingotThaumium" -> stacks.add(new ItemStack(TCItems.THAUMIUM_INGOT.get()));
            case "ingotVoid" -> stacks.add(new ItemStack(TCItems.VOID_METAL_INGOT.get()));
            case "gemEmerald" -> stacks.add(new ItemStack(Items.EMERALD));
            case "gemAmber" -> stacks.add(new ItemStack(TCItems.AMBER.get()));
            case "dyeBlue" -> stacks.add(new ItemStack(Items.BLUE_DYE));
            case "wool" -> add(stacks, Items.WHITE_WOOL, Items.ORANGE_WOOL, Items.MAGENTA_WOOL, Items.LIGHT_BLUE_WOOL,
                    Items.YELLOW_WOOL, Items.LIME_WOOL, Items.PINK_WOOL, Items.GRAY_WOOL, Items.LIGHT_GRAY_WOOL,
                    Items.CYAN_WOOL, Items.PURPLE_WOOL, Items.BLUE_WOOL, Items.BROWN_WOOL, Items.GREEN_WOOL,
                    Items.RED_WOOL, Items.BLACK_WOOL);
            case "shard" -> add(stacks, TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(), TCItems.WATER_SHARD.get(),
                    TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(), TCItems.ENTROPY_SHARD.get(),
                    TCItems.BALANCED_SHARD.get());
            default -> {
            }
        }
        return stacks;
    }

    // Maps legacy ore dictionary names to item tags, or null if there is no tag equivalent.
    private static TagKey<Item> oldOreDictionaryTag(String name) {
        // Lowercasing with the root locale makes "OreIron" and "oreiron" resolve alike, whatever
        // the system locale.
        String key = name.toLowerCase(Locale.ROOT);
        if ("plankwood".equals(key)) return ItemTags.PLANKS;
        if ("slabwood".equals(key)) return ItemTags.WOODEN_SLABS;
        if ("trapdoorwood".equals(key)) return ItemTags.WOODEN_TRAPDOORS;
        String path = switch (key) {
            case "oreiron" -> "ores/iron";
            case "oregold" -> "ores/gold";
            case "orecopper" -> "ores/copper";
            case "oretin" -> "ores/tin";
            case "oresilver" -> "ores/silver";
            case "orelead" -> "ores/lead";
            case "nuggetiron" -> "nuggets/iron";
            case "nuggetgold" -> "nuggets/gold";
            case "nuggetcopper" -> "nuggets/copper";
            case "nuggettin" -> "nuggets/tin";
            case "nuggetsilver" -> "nuggets/silver";
            case "nuggetlead" -> "nuggets/lead";
            default -> null;
        };
        // Other names map to tags in the "c" namespace, e.g. "oreiron" becomes c:ores/iron.
        // Unknown names return null so the caller falls back to stack lists.
        return path == null ? null : TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    /**
     * Collects vanilla planks plus the two mod woods; addWoodSlabs adds vanilla slabs only.
     */
    private static void addWoodPlanks(ArrayList<ItemStack> stacks) {
        add(stacks, Items.OAK_PLANKS, Items.SPRUCE_PLANKS, Items.BIRCH_PLANKS, Items.JUNGLE_PLANKS,
                Items.ACACIA_PLANKS, Items.DARK_OAK_PLANKS);
        add(stacks, Items.MANGROVE_PLANKS, Items.CHERRY_PLANKS, Items.BAMBOO_PLANKS,
                Items.CRIMSON_PLANKS, Items.WARPED_PLANKS);
        stacks.add(new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()));
        stacks.add(new ItemStack(TCBlocks.SILVERWOOD_PLANKS.get()));
    }

    private static void addWoodSlabs(ArrayList<ItemStack> stacks) {
        add(stacks, Items.OAK_SLAB, Items.SPRUCE_SLAB, Items.BIRCH_SLAB, Items.JUNGLE_SLAB,
                Items.ACACIA_SLAB, Items.DARK_OAK_SLAB);
        add(stacks, Items.MANGROVE_SLAB, Items.CHERRY_SLAB, Items.BAMBOO_SLAB,
                Items.CRIMSON_SLAB, Items.WARPED_SLAB);
    }

    /**
     * Each item gets a fresh stack of count 1.
     */
    private static void add(ArrayList<ItemStack> stacks, Item... items) {
        for (Item item : items) stacks.add(new ItemStack(item));
    }
}
