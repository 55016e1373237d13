/*
 * Defines a shapeless custom crafting recipe that turns exactly nine knowledge fragments, with no
 * other items in the grid, into research notes flagged as unknown research. Fragment positions do
 * not matter. matches decides whether the grid qualifies, assemble builds the flagged notes, and
 * the serializer links the recipe to its registered type.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCRecipeSerializers;

public final class UnknownResearchRecipe extends CustomRecipe {
    public UnknownResearchRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A grid with fewer than nine slots cannot hold nine fragments, so it is rejected before
        // scanning.
        if (input.size() < 9) return false;
        int fragments = 0;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) continue;
            // A single foreign item fails the whole recipe, while empty slots are simply skipped.
            if (!stack.is(TCItems.KNOWLEDGE_FRAGMENT.get())) return false;
            ++fragments;
        }
        // In a 3x3 grid this means every slot is filled.
        return fragments == 9;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack result = new ItemStack(TCItems.RESEARCH_NOTES.get());
        // The result is built fresh each time, so nothing from the input items carries over, only
        // this boolean flag in custom data.
        CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.putBoolean("UnknownResearch", true));
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<UnknownResearchRecipe> getSerializer() {
        return TCRecipeSerializers.UNKNOWN_RESEARCH.get();
    }
}
