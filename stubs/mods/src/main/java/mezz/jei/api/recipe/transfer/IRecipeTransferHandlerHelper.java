// Stand-in for JEI's IRecipeTransferHandlerHelper: transfer errors, and a crafting recipe's grid slots with their ingredients.
package mezz.jei.api.recipe.transfer;

import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createInternalError();

    IRecipeTransferError createUserErrorForMissingSlots(Component message, List<IRecipeSlotView> missingItemSlots);

    Map<Integer, Ingredient> getGuiSlotIndexToIngredientMap(RecipeHolder<CraftingRecipe> recipeHolder);
}
