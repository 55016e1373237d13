/*
 * Lets JEI fill the arcane crafting terminal from vanilla crafting recipes. It ties the terminal's
 * container class and registered menu type to JEI's crafting recipe type. It accepts every such
 * recipe, and gives JEI two slot lists: the container's crafting-grid slots as targets and its
 * player-inventory slots as the source. JEI then moves items between those lists on its own;
 * nothing here decides placement.
 */
package garlebex.integration.jei;

import appeng.menu.SlotSemantics;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.init.ModMenuTypes;

/**
 * JEI {@link IRecipeTransferInfo} that tells JEI how to map
 * {@link ContainerArcaneCraftingTerminal}'s slot layout to crafting recipes.
 */
public class ThEArcaneCraftingTransferInfo implements IRecipeTransferInfo<ContainerArcaneCraftingTerminal, RecipeHolder<CraftingRecipe>> {

    @Override
    public Class<? extends ContainerArcaneCraftingTerminal> getContainerClass() {
        return ContainerArcaneCraftingTerminal.class;
    }

    @Override
    public Optional<MenuType<ContainerArcaneCraftingTerminal>> getMenuType() {
        return Optional.of(ModMenuTypes.ARCANE_CRAFTING_TERMINAL.get());
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    /**
     * True for any crafting recipe regardless of grid size.
     */
    @Override
    public boolean canHandle(ContainerArcaneCraftingTerminal container, RecipeHolder<CraftingRecipe> recipe) {
        // The recipe is never inspected, so JEI does not reject any crafting recipe at this step,
        // whatever its grid size.
        return true;
    }

    @Override
    public List<Slot> getRecipeSlots(ContainerArcaneCraftingTerminal container, RecipeHolder<CraftingRecipe> recipe) {
        return container.getSlots(SlotSemantics.CRAFTING_GRID);
    }

    @Override
    public List<Slot> getInventorySlots(ContainerArcaneCraftingTerminal container, RecipeHolder<CraftingRecipe> recipe) {
        // Only the player's own inventory is offered as a source, so items held in the network are
        // not reached through this path.
        return container.getSlots(SlotSemantics.PLAYER_INVENTORY);
    }

}
