/*
 * Holds static registries that other code fills and later queries, with no instance ever created.
 * Recipes are appended to one shared list in registration order. Item aspects are kept per item,
 * and exact-stack entries are tried before damage entries. Entity aspects are kept per entity id
 * and may carry conditions on the entity's saved data. Warp is stored per research key and per
 * stack, smelting bonuses are matched by stack or item tag, and scan handlers are asked in turn.
 * Object tags and item warp replace an earlier entry with the same key, while the other registries
 * only append.
 */
package thaumcraft.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.api.research.IScanEventHandler;
import thaumcraft.api.research.ScanResult;

/**
 * The registries other mods fill: recipes, the aspects of items and entities, warp per research
 * and item, smelting bonuses, scan handlers and the blocks a portable hole leaves alone.
 */
public final class ThaumcraftApi {
    /** Damage value standing for "any damage" when an object tag is registered per item. */
    public static final int WILDCARD = 32767;

    /** Blocks a portable hole never swaps out. */
    public static final List<Block> portableHoleBlackList = new ArrayList<>();

    /**
     * Holds recipes of several unrelated types, so the element type is Object. Each add method
     * below builds a recipe, appends it and returns that same stored instance.
     */
    private static final List<Object> CRAFTING_RECIPES = new ArrayList<>();
    /**
     * Entries with a stack match by item and components; entries with a null stack match by damage
     * value.
     */
    private static final Map<Item, List<ObjectTag>> OBJECT_TAGS = new HashMap<>();
    /**
     * Keeps tags in registration order per entity id, because getEntityAspects returns the first
     * one whose conditions hold.
     */
    private static final Map<ResourceLocation, List<EntityTag>> ENTITY_TAGS = new LinkedHashMap<>();
    /**
     * A second addWarpToResearch for the same key overwrites the first.
     */
    private static final Map<String, Integer> RESEARCH_WARP = new HashMap<>();
    /**
     * Scanned linearly; addWarpToItem keeps at most one entry per item-and-components pair.
     */
    private static final List<ItemWarp> ITEM_WARP = new ArrayList<>();
    /**
     * Each input is a one-count ItemStack or a TagKey<Item>, since the two addSmeltingBonus
     * overloads are the only writers.
     */
    private static final List<SmeltingBonus> SMELTING_BONUSES = new ArrayList<>();
    private static final List<IScanEventHandler> SCAN_EVENT_HANDLERS = new ArrayList<>();

    private ThaumcraftApi() {
    }

    /** Every arcane, crucible and infusion recipe, in registration order; callers may change it in place. */
    public static List<Object> getCraftingRecipes() {
        return CRAFTING_RECIPES;
    }

    public static ShapedArcaneRecipe addArcaneCraftingRecipe(String research, ItemStack result, AspectList aspects, Object... recipe) {
        ShapedArcaneRecipe r = new ShapedArcaneRecipe(research, result, aspects, recipe);
        CRAFTING_RECIPES.add(r);
        return r;
    }

    public static ShapelessArcaneRecipe addShapelessArcaneCraftingRecipe(String research, ItemStack result, AspectList aspects, Object... recipe) {
        ShapelessArcaneRecipe r = new ShapelessArcaneRecipe(research, result, aspects, recipe);
        CRAFTING_RECIPES.add(r);
        return r;
    }

    public static CrucibleRecipe addCrucibleRecipe(String research, ItemStack result, Object catalyst, AspectList tags) {
        CrucibleRecipe r = new CrucibleRecipe(research, result, catalyst, tags);
        CRAFTING_RECIPES.add(r);
        return r;
    }

    public static InfusionRecipe addInfusionCraftingRecipe(String research, ItemStack result, int instability, AspectList aspects,
            ItemStack input, ItemStack... recipe) {
        InfusionRecipe r = new InfusionRecipe(research, result, instability, aspects, input, recipe);
        CRAFTING_RECIPES.add(r);
        return r;
    }

    /**
     * Unlike the method above, the output is computed from a function, and centralItemOnly is
     * passed through unchanged to the recipe.
     */
    public static InfusionRecipe addInfusionTransformRecipe(String research, UnaryOperator<ItemStack> result, int instability,
            AspectList aspects, ItemStack input, boolean centralItemOnly, ItemStack... recipe) {
        InfusionRecipe r = new InfusionRecipe(research, result, instability, aspects, input, centralItemOnly, recipe);
        CRAFTING_RECIPES.add(r);
        return r;
    }

    public static InfusionEnchantmentRecipe addInfusionEnchantmentRecipe(String research, ResourceKey<Enchantment> enchantment,
            int instability, int experience, AspectList aspects, ItemStack... recipe) {
        InfusionEnchantmentRecipe r = new InfusionEnchantmentRecipe(research, enchantment, instability, experience, aspects, recipe);
        CRAFTING_RECIPES.add(r);
        return r;
    }

    /** The extra output smelting this stack may give, or EMPTY. */
    public static ItemStack getSmeltingBonus(ItemStack in) {
        // The first matching bonus in registration order wins, so a stack bonus added after an
        // overlapping tag bonus is never reached.
        for (SmeltingBonus bonus : SMELTING_BONUSES) {
            // An ItemStack input is compared by item only, ignoring count and components; any
            // other input is treated as an item tag.
            if (bonus.input() instanceof ItemStack stack ? ItemStack.isSameItem(stack, in)
                    : in.is(uncheckedItemTag(bonus.input()))) {
                // Copied so a caller that changes the returned stack does not alter the registered
                // output.
                return bonus.output().copy();
            }
        }
        return ItemStack.EMPTY;
    }

    public static void addSmeltingBonus(ItemStack in, ItemStack out) {
        // The count is dropped because matching looks only at the item.
        SMELTING_BONUSES.add(new SmeltingBonus(in.copyWithCount(1), out.copy()));
    }

    public static void addSmeltingBonus(TagKey<Item> in, ItemStack out) {
        SMELTING_BONUSES.add(new SmeltingBonus(in, out.copy()));
    }

    /**
     * The cast cannot fail here, because only addSmeltingBonus(TagKey, ...) stores a non-stack
     * input.
     */
    @SuppressWarnings("unchecked")
    private static TagKey<Item> uncheckedItemTag(Object tag) {
        return (TagKey<Item>) tag;
    }

    /** Sets the aspects of a stack: this exact stack (its components) is matched first, then the item. */
    public static void registerObjectTag(ItemStack stack, AspectList aspects) {
        List<ObjectTag> tags = OBJECT_TAGS.computeIfAbsent(stack.getItem(), item -> new ArrayList<>());
        // Replaces only an earlier exact-stack entry with the same components; damage entries for
        // this item stay.
        tags.removeIf(tag -> tag.stack() != null && ItemStack.isSameItemSameComponents(tag.stack(), stack));
        // Damage -1 marks an exact-stack entry. The aspects are copied so later edits to the
        // caller's list do not leak in.
        tags.add(new ObjectTag(stack.copyWithCount(1), -1, aspects.copy()));
    }

    /** Sets the aspects of an item at one damage value, or at any with {@link #WILDCARD}. */
    public static void registerObjectTag(Item item, int damage, AspectList aspects) {
        List<ObjectTag> tags = OBJECT_TAGS.computeIfAbsent(item, ignored -> new ArrayList<>());
        // Replaces only the entry at the same damage, so a WILDCARD entry and specific damage
        // entries coexist.
        tags.removeIf(tag -> tag.stack() == null && tag.damage() == damage);
        tags.add(new ObjectTag(null, damage, aspects.copy()));
    }

    /** A copy of the aspects registered for this stack, or null if none are. */
    public static AspectList getRegisteredObjectTag(ItemStack stack) {
        List<ObjectTag> tags = OBJECT_TAGS.get(stack.getItem());
        if (tags == null) {
            return null;
        }
        // Exact-stack entries come first, so a stack registered with its own components beats any
        // damage entry for that item.
        for (ObjectTag tag : tags) {
            if (tag.stack() != null && ItemStack.isSameItemSameComponents(tag.stack(), stack)) {
                return tag.aspects().copy();
            }
        }
        // Takes the first damage entry in list order. If (item, WILDCARD, A) is registered and
        // then (item, 3, B), a damage-3 stack skips the first loop and meets WILDCARD first here,
        // so it gets A.
        for (ObjectTag tag : tags) {
            if (tag.stack() == null && (tag.damage() == WILDCARD || tag.damage() == stack.getDamageValue())) {
                return tag.aspects().copy();
            }
        }
        return null;
    }

    /**
     * Sets the aspects of an entity type; with conditions, only entities whose saved data holds
     * every named value get them.
     */
    public static void registerEntityTag(ResourceLocation entityId, AspectList aspects, EntityTagsNBT... nbt) {
        // Each call appends and never replaces. List.of throws on a null condition.
        ENTITY_TAGS.computeIfAbsent(entityId, ignored -> new ArrayList<>()).add(new EntityTag(aspects.copy(), List.of(nbt)));
    }

    /** A copy of the aspects registered for this entity, or null if none are. */
    public static AspectList getEntityAspects(Entity entity) {
        List<EntityTag> tags = ENTITY_TAGS.get(EntityType.getKey(entity.getType()));
        if (tags == null) {
            return null;
        }
        // The entity's data is saved at most once per call, and only when a tag with conditions is
        // reached.
        CompoundTag saved = null;
        for (EntityTag tag : tags) {
            if (!tag.conditions().isEmpty() && saved == null) {
                saved = entity.saveWithoutId(new CompoundTag());
            }
            boolean matches = true;
            for (EntityTagsNBT condition : tag.conditions()) {
                // saved is non-null here, because this loop only runs when conditions is
                // non-empty, and that case filled it above.
                Tag value = saved.get(condition.name);
                // Every condition must hold, and a key absent from the saved data fails its
                // condition.
                matches &= value != null && conditionMatches(value, condition.value);
            }
            // A tag without conditions matches every entity of the type, so conditioned tags
            // registered after it are never reached.
            if (matches) {
                return tag.aspects().copy();
            }
        }
        return null;
    }

    /**
     * A numeric tag is compared as a double, so IntTag 3 matches an expected Integer 3 or Long 3L
     * alike. A Boolean is compared against a stored byte of 1 or 0.
     */
    private static boolean conditionMatches(Tag value, Object expected) {
        if (value instanceof NumericTag numeric && expected instanceof Number number) {
            return numeric.getAsDouble() == number.doubleValue();
        }
        if (value instanceof NumericTag numeric && expected instanceof Boolean flag) {
            return numeric.getAsByte() == (flag ? 1 : 0);
        }
        // Any other pair is compared as text; a StringTag "abc" matches expected "abc" through
        // String.valueOf.
        return value.getAsString().equals(String.valueOf(expected));
    }

    public static void addWarpToResearch(String research, int warp) {
        RESEARCH_WARP.put(research, warp);
    }

    public static void addWarpToItem(ItemStack stack, int warp) {
        // Matching ignores count, so warp is registered per item and components.
        ITEM_WARP.removeIf(entry -> ItemStack.isSameItemSameComponents(entry.stack(), stack));
        ITEM_WARP.add(new ItemWarp(stack.copyWithCount(1), warp));
    }

    /** The warp completing this research gives, or 0. */
    public static int getWarp(String research) {
        return RESEARCH_WARP.getOrDefault(research, 0);
    }

    /** The warp crafting this item gives, or 0. */
    public static int getWarp(ItemStack stack) {
        // Needs identical components, so a stack carrying an extra component gets 0.
        for (ItemWarp entry : ITEM_WARP) {
            if (ItemStack.isSameItemSameComponents(entry.stack(), stack)) {
                return entry.warp();
            }
        }
        return 0;
    }

    public static void registerScanEventhandler(IScanEventHandler handler) {
        SCAN_EVENT_HANDLERS.add(handler);
    }

    /** The first result a registered scan handler gives, in registration order. */
    public static Optional<ScanResult> scanPhenomena(ItemStack scanStack, Level level, Player player) {
        for (IScanEventHandler handler : SCAN_EVENT_HANDLERS) {
            Optional<ScanResult> result = handler.scanPhenomena(scanStack, level, player);
            // A handler may return null or an empty Optional; either way the next handler is
            // asked.
            if (result != null && result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** A value an entity's saved data must hold for an entity tag to apply. */
    public static class EntityTagsNBT {
        /**
         * A top-level key in the entity's saved data.
         */
        public final String name;
        /**
         * Compared with the saved value by conditionMatches: numbers by value, Booleans as 1 or 0,
         * anything else as text.
         */
        public final Object value;

        public EntityTagsNBT(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Exactly one mode is used: stack set with damage -1, or stack null with a real damage or
     * WILDCARD.
     */
    private record ObjectTag(ItemStack stack, int damage, AspectList aspects) {
    }

    private record EntityTag(AspectList aspects, List<EntityTagsNBT> conditions) {
    }

    private record ItemWarp(ItemStack stack, int warp) {
    }

    /**
     * input is an ItemStack or a TagKey<Item>, decided per entry in getSmeltingBonus.
     */
    private record SmeltingBonus(Object input, ItemStack output) {
    }
}
