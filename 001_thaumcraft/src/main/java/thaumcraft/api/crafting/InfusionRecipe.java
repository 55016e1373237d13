/*
 * Models an infusion recipe: a central item, a set of component stacks, an aspect cost and an
 * instability value, gated by a research key. matches checks the central stack first, then the
 * player's research, then removes one matching offered stack per expected component, and succeeds
 * only when no offered stack is left over. Both the central and component comparisons go through
 * areItemStacksEqual, which accepts the same item or a shared allowlisted tag, then checks the
 * expected stack's data components. The output is either a fixed stack or a transform applied to
 * the central item. Static helpers build wildcard and durability-costing component stacks and
 * compute what remains after one is consumed.
 */
package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchManager;

public class InfusionRecipe {


    /**
     * Custom-data key; when true on an expected stack, hasExpectedComponents accepts without
     * checking any components.
     */
    private static final String RECIPE_WILDCARD = "ThaumcraftRecipeWildcard";
    /**
     * Custom-data key holding the durability an expected component costs, read by
     * infusionRemainder.
     */
    private static final String INFUSION_DAMAGE = "ThaumcraftInfusionDamage";

    protected String research;

    protected ItemStack recipeOutput;
    /**
     * Null when built with a fixed output; output() and isTransforming branch on this.
     */
    private final UnaryOperator<ItemStack> outputTransform;
    /**
     * When true, matches compares only the central item type, skipping tag and component checks.
     */
    private final boolean centralItemOnly;

    protected int instability;

    protected AspectList aspects;

    private ItemStack recipeInput;

    private ItemStack[] components;

    public InfusionRecipe(String research, ItemStack output, int inst, AspectList aspects, ItemStack input, ItemStack... parts) {
        this.research = research;
        this.recipeOutput = output;
        this.outputTransform = null;
        this.centralItemOnly = false;
        this.instability = inst;
        this.aspects = aspects;
        this.recipeInput = input;
        this.components = parts;
    }

    /**
     * The output is derived from the central item at craft time, so recipeOutput stays EMPTY.
     */
    public InfusionRecipe(String research, UnaryOperator<ItemStack> outputTransform, int inst, AspectList aspects, ItemStack input, boolean centralItemOnly, ItemStack... parts) {
        this.research = research;
        this.recipeOutput = ItemStack.EMPTY;
        this.outputTransform = outputTransform;
        this.centralItemOnly = centralItemOnly;
        this.instability = inst;
        this.aspects = aspects;
        this.recipeInput = input;
        this.components = parts;
    }

    public boolean matches(List<ItemStack> input, ItemStack central, Player player) {
        if (recipeInput == null) {
            return false;
        } else if (!central.isEmpty() && (centralItemOnly ? central.is(recipeInput.getItem()) : sameForCrafting(central, recipeInput))) {
            // An empty research key skips the check; otherwise a null player always fails.
            if (!research.isEmpty() && (player == null || !TCResearchManager.has(player, research))) {
                return false;
            } else {
                // Copies with count 1 make stack sizes irrelevant, so a stack of 3 offered items
                // counts once.
                ArrayList<ItemStack> ii = new ArrayList<>(input.size());

                for (ItemStack s : input) {
                    if (!s.isEmpty()) {
                        ii.add(s.copyWithCount(1));
                    }
                }

                // Greedy first match, each hit removed, so two identical expected components need
                // two separate offered stacks.
                for (ItemStack c : components) {
                    int found = -1;

                    for (int i = 0; i < ii.size(); ++i) {
                        if (sameForCrafting(ii.get(i), c)) {
                            found = i;
                            break;
                        }
                    }

                    if (found < 0) {
                        return false;
                    }

                    ii.remove(found);
                }

                // Extra offered stacks fail the match; a recipe with no components matches only
                // when nothing non-empty is offered.
                return ii.isEmpty();
            }
        } else {
            return false;
        }
    }

    public static boolean sameForCrafting(ItemStack actual, ItemStack expected) {
        return areItemStacksEqual(actual, expected, true);
    }

    /**
     * Null only equals null, and an empty stack only equals another empty stack.
     */
    public static boolean areItemStacksEqual(ItemStack stackA, ItemStack stackB, final boolean wildcard) {
        if (stackA != null && stackB != null) {
            if (stackA.isEmpty() || stackB.isEmpty()) {
                return stackA.isEmpty() && stackB.isEmpty();
            }

            // The tag fallback applies only when wildcard is set; sameForCrafting always sets it.
            if (!stackA.is(stackB.getItem()) && (!wildcard || !sharesItemTag(stackA, stackB))) {
                return false;
            } else {
                return hasExpectedComponents(stackA, stackB);
            }
        } else {
            return stackA == stackB;
        }
    }

    private static boolean sharesItemTag(ItemStack actual, ItemStack expected) {
        // The tag must be on the actual stack, be an equivalence tag, and also be on the expected
        // stack.
        return actual.getTags().anyMatch(tag -> isCraftingEquivalenceTag(tag.location()) && expected.is(tag));
    }

    /**
     * A "c" tag qualifies only with a slash in its path, so c:ingots/iron counts but c:ingots does
     * not; only the listed minecraft tags count.
     */
    private static boolean isCraftingEquivalenceTag(ResourceLocation id) {
        if (id.getNamespace().equals("c")) {
            return id.getPath().contains("/");
        }

        if (!id.getNamespace().equals("minecraft")) {
            return false;
        }

        return switch (id.getPath()) {
            case "logs", "logs_that_burn", "planks", "saplings", "leaves", "wool" -> true;
            default -> false;
        };
    }

    /**
     * Subset check: every component on the expected stack must match on the actual one, while
     * extra components on the actual stack are ignored.
     */
    public static boolean hasExpectedComponents(ItemStack actual, ItemStack expected) {
        CustomData expectedCustomData = expected.get(DataComponents.CUSTOM_DATA);
        if (expectedCustomData != null && expectedCustomData.copyTag().getBoolean(RECIPE_WILDCARD)) {
            return true;
        }

        for (TypedDataComponent<?> expectedComponent : expected.getComponents()) {
            if (expectedComponent.type() == DataComponents.CUSTOM_DATA) {
                CustomData actualCustomData = actual.get(DataComponents.CUSTOM_DATA);
                // Custom data is compared key by key rather than as a whole, so the actual stack
                // may carry more keys.
                if (actualCustomData == null || !containsExpectedCustomData(actualCustomData, expectedCustomData)) {
                    return false;
                }
                continue;
            }

            if (!Objects.equals(actual.get(expectedComponent.type()), expectedComponent.value())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares top-level keys only; a nested tag under a key must be equal as a whole.
     */
    private static boolean containsExpectedCustomData(CustomData actual, CustomData expected) {
        CompoundTag actualTag = actual.copyTag();
        CompoundTag expectedTag = expected.copyTag();

        for (String key : expectedTag.getAllKeys()) {
            if (!actualTag.contains(key) || !Objects.equals(actualTag.get(key), expectedTag.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a marker stack that matches any stack of the same item or a shared tag, whatever its
     * components.
     */
    public static ItemStack wildcard(Item item) {
        ItemStack stack = new ItemStack(item);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(RECIPE_WILDCARD, true));
        return stack;
    }

    /**
     * Also wildcard-marked, so the damage key on the expected stack is never required on the
     * offered item.
     */
    public static ItemStack damageable(Item item, int damage) {
        if (damage <= 0) {
            throw new IllegalArgumentException("Infusion durability cost must be positive");
        }

        ItemStack stack = wildcard(item);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(INFUSION_DAMAGE, damage));
        return stack;
    }

    /**
     * Without a positive damage key this falls back to the item's normal crafting remainder;
     * otherwise it returns a damaged single copy. With max 100, current 80 and cost 10, the result
     * has damage 90; at current 90 it returns EMPTY.
     */
    public static ItemStack infusionRemainder(ItemStack consumed, ItemStack expected) {
        CustomData data = expected.get(DataComponents.CUSTOM_DATA);
        int damage = data == null ? 0 : data.copyTag().getInt(INFUSION_DAMAGE);
        if (damage <= 0) {
            return consumed.getCraftingRemainingItem();
        }

        ItemStack remainder = consumed.copyWithCount(1);
        // A non-damageable item cannot pay a durability cost, so it is consumed entirely.
        if (!remainder.isDamageableItem()) {
            return ItemStack.EMPTY;
        }

        int newDamage = remainder.getDamageValue() + damage;
        if (newDamage >= remainder.getMaxDamage()) {
            return ItemStack.EMPTY;
        }

        remainder.setDamageValue(newDamage);
        return remainder;
    }

    public String research() {
        return research;
    }

    public String getResearch() {
        return research();
    }

    /**
     * The transform gets a single-count copy, and its result is forced to count 1; a null result
     * becomes EMPTY.
     */
    public ItemStack output(ItemStack input) {
        if (outputTransform == null) {
            return recipeOutput == null ? ItemStack.EMPTY : recipeOutput.copy();
        }

        ItemStack output = outputTransform.apply(input.copyWithCount(1));
        return output == null ? ItemStack.EMPTY : output.copyWithCount(1);
    }

    public ItemStack getRecipeOutput() {
        return getRecipeOutput(recipeInput);
    }

    /**
     * For a fixed output, this returns the stored stack itself, unlike output(), which copies.
     */
    public ItemStack getRecipeOutput(ItemStack input) {
        return outputTransform == null ? recipeOutput : output(input);
    }

    /**
     * The registries argument is ignored.
     */
    public ItemStack output(ItemStack input, HolderLookup.Provider registries) {
        return output(input);
    }

    public int instability(ItemStack input) {
        return instability;
    }

    public int getInstability() {
        return getInstability(recipeInput);
    }

    public int getInstability(ItemStack input) {
        return instability(input);
    }

    /**
     * Returns a copy, or an empty list when unset, whereas getAspects returns the stored field.
     */
    public AspectList aspects(ItemStack input) {
        return aspects == null ? new AspectList() : aspects.copy();
    }

    public AspectList getAspects() {
        return getAspects(recipeInput);
    }

    public AspectList getAspects(ItemStack input) {
        return aspects;
    }

    public ItemStack centralInput() {
        return recipeInput == null ? ItemStack.EMPTY : recipeInput.copy();
    }

    public ItemStack getRecipeInput() {
        return recipeInput;
    }

    /**
     * Null entries become EMPTY, and the returned list is unmodifiable.
     */
    public List<ItemStack> components(ItemStack input) {
        if (components == null) {
            return List.of();
        }

        return java.util.Arrays.stream(components)
                .map(stack -> stack == null ? ItemStack.EMPTY : stack.copy())
                .toList();
    }

    public ItemStack[] getComponents() {
        return components;
    }

    /**
     * Always 0 in this class.
     */
    public int experienceCost(ItemStack input) {
        return 0;
    }

    public boolean isTransforming() {
        return outputTransform != null;
    }

    public boolean isEnchantment() {
        return false;
    }
}
