/*
 * Holds an unordered arcane recipe. The constructor normalizes each ingredient into a list, and
 * matches crosses off one ingredient per filled grid slot. It succeeds only when the slots and the
 * ingredients run out together.
 */
package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.AspectList;

/** An arcane recipe whose ingredients may lie anywhere in the 3x3 grid, each used once. */
public class ShapelessArcaneRecipe implements IArcaneRecipe {
    private final ItemStack output;
    /**
     * Ingredient order matters to matching, since each slot takes the first ingredient that fits
     * it.
     */
    private final ArrayList<Object> input = new ArrayList<>();
    public AspectList aspects;
    public String research;

    public ShapelessArcaneRecipe(String research, ItemStack result, AspectList aspects, Object... recipe) {
        this.output = result.copy();
        this.research = research;
        this.aspects = aspects;
        for (Object ingredient : recipe) {
            input.add(ArcaneRecipeHelper.normalizeIngredient(ingredient, false));
        }
    }

    @Override
    public int getRecipeSize() {
        return input.size();
    }

    @Override
    public ItemStack getRecipeOutput() {
        return output;
    }

    @Override
    public ItemStack getCraftingResult(Container inventory) {
        // A copy, so the crafted stack can be changed without touching the stored output.
        return output.copy();
    }

    /** Every filled grid slot must use up a different ingredient, and every ingredient must be used. */
    @Override
    public boolean matches(Container inventory, Level level, Player player) {
        // Works on a copy so the recipe's own list stays whole between checks.
        List<Object> required = new ArrayList<>(input);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                ItemStack slot = ArcaneRecipeHelper.getStackInRowAndColumn(inventory, x, y);
                if (slot.isEmpty()) {
                    continue;
                }
                boolean found = false;
                // Takes the first still-unused ingredient in list order that accepts the stack,
                // with no backtracking. For ingredients [A, B], a grid holding A and B clears the
                // list, while an extra A finds nothing left and fails.
                for (Iterator<Object> it = required.iterator(); it.hasNext(); ) {
                    if (ArcaneRecipeHelper.matches(it.next(), slot)) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        // An empty grid matches only a recipe with no ingredients.
        return required.isEmpty();
    }

    public ArrayList<Object> getInput() {
        // The live list: changes to it change what matches.
        return input;
    }

    @Override
    public AspectList getAspects() {
        return aspects;
    }

    @Override
    public AspectList getAspects(Container inventory) {
        return aspects;
    }

    @Override
    public String getResearch() {
        return research;
    }
}
