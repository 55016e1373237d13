/*
 * Crafts on the server through its recipe manager to check that two of the mod's crafting recipes
 * load and give the expected items. The first is four smoky quartz in a 2x2 grid. The second is a
 * tome made from scribing tools, a Thaumonomicon and three paper in a 3x3 grid.
 */
package thaumic.tinkerer.common.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import org.junit.jupiter.api.Test;

import thaumcraft.common.registry.TCItems;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTItems;

class RecipeJobTest {

    /**
     * Lays the stacks out row by row in a size-by-size grid, asks for a matching crafting recipe
     * and assembles it. No match gives ItemStack.EMPTY, whose item is air, so the asserts fail
     * with a plain item mismatch.
     */
    private static ItemStack craft(ServerLevel level, int size, ItemStack... grid) {
        List<ItemStack> items = new ArrayList<>(List.of(grid));
        CraftingInput input = CraftingInput.of(size, size, items);
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    @Test
    void theServerCraftsDarkQuartzAndTheSharingTomeFromTheModsRecipeFiles() throws Exception {
        ServerLevel level = TTLaunch.level();
        ItemStack quartz = new ItemStack(TTItems.SMOKY_QUARTZ.get());
        assertEquals(TTItems.DARK_QUARTZ_BLOCK.get(), craft(level, 2, quartz, quartz, quartz, quartz).getItem());

        ItemStack paper = new ItemStack(Items.PAPER);
        ItemStack tome = craft(level, 3, ItemStack.EMPTY, new ItemStack(TCItems.SCRIBING_TOOLS.get()), ItemStack.EMPTY,
                paper, new ItemStack(TCItems.THAUMONOMICON.get()), paper, ItemStack.EMPTY, paper, ItemStack.EMPTY);
        assertEquals(TTItems.KNOWLEDGE_SHARING_TOME.get(), tome.getItem());
    }
}
