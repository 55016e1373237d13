// Stand-in for JEI's RecipeTypes: the vanilla recipe types JEI shows (crafting).
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeTypes {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING =
            RecipeType.create("minecraft", "crafting", (Class) RecipeHolder.class);

    private RecipeTypes() {
    }
}
