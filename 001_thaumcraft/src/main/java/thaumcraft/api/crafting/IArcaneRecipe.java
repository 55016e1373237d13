package thaumcraft.api.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.AspectList;

/** A recipe of the arcane workbench: a 3x3 grid plus a vis cost paid from the wand. */
public interface IArcaneRecipe {
    boolean matches(Container inventory, Level level, Player player);

    ItemStack getCraftingResult(Container inventory);

    int getRecipeSize();

    ItemStack getRecipeOutput();

    /** The fixed vis cost, or null/empty when the cost depends on the grid. */
    AspectList getAspects();

    AspectList getAspects(Container inventory);

    String getResearch();

    /** What each grid slot holds after one craft: its item's crafting remainder. */
    default NonNullList<ItemStack> getRemainingItems(Container inventory) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(inventory.getContainerSize(), ItemStack.EMPTY);
        for (int slot = 0; slot < remaining.size(); slot++) {
            remaining.set(slot, inventory.getItem(slot).getCraftingRemainingItem());
        }
        return remaining;
    }
}
