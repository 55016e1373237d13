/*
 * Defines a fixed 3x3 crafting pattern that yields one Knowledge Sharing Tome. Scribing tools go
 * in the top centre, paper in the middle-left, middle-right and bottom centre, and a Thaumonomicon
 * in the middle, with all four corners empty. The server config flag is read both when matching
 * and when assembling, so the recipe gives nothing while the flag is off. The static matches
 * overload takes the flag as a parameter, so the grid check can run without reading the config.
 */
package thaumic.tinkerer.common.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;

import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.registry.TTItems;

/// <summary>Crafts the Knowledge Sharing Tome only while the server config enables the survival recipe.
/// Keywords: tome, recipe, survival, config, guard</summary>
public final class KnowledgeSharingTomeRecipe extends CustomRecipe {
    public KnowledgeSharingTomeRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * Delegates to the static overload, passing the live config value.
     */
    @Override public boolean matches(CraftingInput input, Level level) { return matches(input, TTServerConfig.survivalShareTomeRecipeEnabled()); }
    public static boolean matches(CraftingInput input, boolean recipeEnabled) {
        // Only a full nine-slot grid is accepted, so a 2x2 input (size 4) fails here before any
        // slot is read. Slots are indexed row by row: 0 to 2 are the top row, 3 to 5 the middle
        // and 6 to 8 the bottom.
        if (!recipeEnabled || input.size() != 9) return false;
        return input.getItem(0).isEmpty()
                && input.getItem(1).is(TCItems.SCRIBING_TOOLS.get())
                && input.getItem(2).isEmpty()
                && input.getItem(3).is(Items.PAPER)
                && input.getItem(4).is(TCItems.THAUMONOMICON.get())
                && input.getItem(5).is(Items.PAPER)
                && input.getItem(6).isEmpty()
                && input.getItem(7).is(Items.PAPER)
                && input.getItem(8).isEmpty();
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The flag is checked again here, so if it is switched off after a match, assembly still
        // yields an empty stack.
        return TTServerConfig.survivalShareTomeRecipeEnabled()
                ? new ItemStack(TTItems.KNOWLEDGE_SHARING_TOME.get())
                : ItemStack.EMPTY;
    }

    /**
     * Returns the tome without checking the config flag, unlike assemble.
     */
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return new ItemStack(TTItems.KNOWLEDGE_SHARING_TOME.get()); }
    @Override public NonNullList<Ingredient> getIngredients() {
        // Empty ingredients fill slots 0, 2, 6 and 8, so the list lines up slot for slot with the
        // indices checked in matches.
        NonNullList<Ingredient> ingredients = NonNullList.withSize(9, Ingredient.EMPTY);
        ingredients.set(1, Ingredient.of(TCItems.SCRIBING_TOOLS.get()));
        ingredients.set(3, Ingredient.of(Items.PAPER));
        ingredients.set(4, Ingredient.of(TCItems.THAUMONOMICON.get()));
        ingredients.set(5, Ingredient.of(Items.PAPER));
        ingredients.set(7, Ingredient.of(Items.PAPER));
        return ingredients;
    }
    /**
     * Grids smaller than 3x3 are rejected, in line with the size-9 check in matches.
     */
    @Override public boolean canCraftInDimensions(int width, int height) { return width >= 3 && height >= 3; }
    @Override public RecipeSerializer<?> getSerializer() { return TTRecipeSerializers.KNOWLEDGE_SHARING_TOME; }
}
