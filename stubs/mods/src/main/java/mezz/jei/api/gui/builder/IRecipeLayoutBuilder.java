// Stand-in for JEI's IRecipeLayoutBuilder: a category places a recipe's input and output slots with it.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);

    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);

    void setShapeless(int posX, int posY);
}
