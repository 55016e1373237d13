/*
 * Holds a fixed arcane pattern with its aspect cost and research key, and tests a 3x3 crafting
 * grid against it. The constructor flattens the row strings and the key/ingredient pairs into the
 * row-major input array, sized width by height. matches then slides that pattern over every offset
 * where it fits and asks checkMatch to compare all nine cells, once as written and once flipped
 * when mirroring is allowed. getRemainingItems layers the retained-item rule over the interface's
 * default leftovers.
 */
package thaumcraft.api.crafting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.AspectList;

/**
 * An arcane recipe laid out in rows, like {@code "ABA", " B "} followed by key/ingredient pairs.
 * The pattern may sit anywhere in the 3x3 grid and may be mirrored left to right.
 */
public class ShapedArcaneRecipe implements IArcaneRecipe {
    public ItemStack output;
    public Object[] input;
    public AspectList aspects;
    public String research;
    public int width;
    public int height;
    /** Ingredients given back in their slot after a craft instead of being used up. */
    private final Set<Item> retained = new HashSet<>();
    /**
     * Defaults to true, so a recipe is mirrorable unless a leading false is passed.
     */
    private boolean mirrored = true;

    public ShapedArcaneRecipe(String research, ItemStack result, AspectList aspects, Object... recipe) {
        this.output = result.copy();
        this.research = research;
        this.aspects = aspects;
        int index = 0;
        // recipe must hold at least one element. An optional leading Boolean sets mirroring, and
        // the rows then follow either as one String[] or as consecutive String arguments.
        if (recipe[index] instanceof Boolean mirror) {
            mirrored = mirror;
            index++;
        }
        StringBuilder shape = new StringBuilder();
        if (recipe[index] instanceof String[] rows) {
            index++;
            for (String row : rows) {
                // width ends up as the length of the last row, and the check below compares width
                // times height with the total characters. Rows "ABA" and " B " give 3 x 2 = 6,
                // matching their six characters.
                width = row.length();
                shape.append(row);
                height++;
            }
        } else {
            while (index < recipe.length && recipe[index] instanceof String row) {
                index++;
                width = row.length();
                shape.append(row);
                height++;
            }
        }
        if (width * height != shape.length()) {
            throw new IllegalArgumentException("Invalid shaped arcane recipe: rows differ in length");
        }
        Map<Character, Object> keys = new HashMap<>();
        // Everything after the rows is read as Character/ingredient pairs. A key that is not a
        // Character throws ClassCastException, and a key with no ingredient after it reads past
        // the end of the array.
        for (; index < recipe.length; index += 2) {
            keys.put((Character) recipe[index], ArcaneRecipeHelper.normalizeIngredient(recipe[index + 1], true));
        }
        input = new Object[width * height];
        for (int i = 0; i < input.length; i++) {
            char key = shape.charAt(i);
            if (key != ' ' && !keys.containsKey(key)) {
                throw new IllegalArgumentException("Invalid shaped arcane recipe: no ingredient for '" + key + "'");
            }
            // Cells are stored row-major at column + row * width. A space with no key of its own
            // gets null.
            input[i] = keys.get(key);
        }
    }

    @Override
    public ItemStack getCraftingResult(Container inventory) {
        return output.copy();
    }

    @Override
    public int getRecipeSize() {
        return input.length;
    }

    @Override
    public ItemStack getRecipeOutput() {
        // Returns the stored stack itself, not a copy, so callers must not change it;
        // getCraftingResult hands out copies.
        return output;
    }

    @Override
    public boolean matches(Container inventory, Level level, Player player) {
        // Offsets run from 0 to 3 - width (and 3 - height), so a 2-wide pattern is tried at
        // columns 0 and 1. The first placement that fits wins.
        for (int x = 0; x <= 3 - width; x++) {
            for (int y = 0; y <= 3 - height; y++) {
                if (checkMatch(inventory, x, y, false) || mirrored && checkMatch(inventory, x, y, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the grid holds the pattern with its top-left corner at (startX, startY) and nothing outside it. */
    private boolean checkMatch(Container inventory, int startX, int startY, boolean mirror) {
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int subX = x - startX;
                int subY = y - startY;
                Object target = null;
                if (subX >= 0 && subY >= 0 && subX < width && subY < height) {
                    // Flipping reads column width - subX - 1, so with width 3 the grid's first
                    // pattern column takes pattern column 2. Cells outside the pattern pass a null
                    // target, and the helper decides what those cells accept.
                    target = input[(mirror ? width - subX - 1 : subX) + subY * width];
                }
                if (!ArcaneRecipeHelper.matches(target, ArcaneRecipeHelper.getStackInRowAndColumn(inventory, x, y))) {
                    return false;
                }
            }
        }
        return true;
    }

    public Object[] getInput() {
        // The live array: writing into it changes what the recipe matches.
        return input;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public AspectList getAspects() {
        return aspects;
    }

    @Override
    public AspectList getAspects(Container inventory) {
        // The grid contents play no part here; the cost is the same list whatever is in the grid.
        return aspects;
    }

    @Override
    public String getResearch() {
        return research;
    }

    /** Marks an ingredient the craft gives back (one of it stays in its slot). */
    public ShapedArcaneRecipe retainIngredient(Item item) {
        retained.add(item);
        return this;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(Container inventory) {
        // Starts from the interface's default leftovers. For each slot holding a retained item,
        // that slot's leftover becomes a single copy, whatever the stack's count.
        NonNullList<ItemStack> remaining = IArcaneRecipe.super.getRemainingItems(inventory);
        for (int slot = 0; slot < remaining.size(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (retained.contains(stack.getItem())) {
                remaining.set(slot, stack.copyWithCount(1));
            }
        }
        return remaining;
    }
}
