// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: makes a code recipe from its book category.
package net.minecraft.world.item.crafting;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
        this.constructor = constructor;
    }

    public T create(CraftingBookCategory category) {
        return constructor.create(category);
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
