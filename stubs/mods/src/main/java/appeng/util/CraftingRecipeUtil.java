// Stand-in for AE2's CraftingRecipeUtil: a crafting recipe's ingredients laid out on the 3x3 grid.
package appeng.util;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class CraftingRecipeUtil {
    private CraftingRecipeUtil() {
    }

    /** Nine ingredients, index = grid slot; a shaped recipe keeps its rows, others fill in order. */
    public static NonNullList<Ingredient> ensure3by3CraftingMatrix(Recipe<?> recipe) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        NonNullList<Ingredient> grid = NonNullList.withSize(9, Ingredient.EMPTY);
        int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        for (int i = 0; i < ingredients.size() && i < 9; i++) {
            grid.set(i / width * 3 + i % width, ingredients.get(i));
        }
        return grid;
    }
}
