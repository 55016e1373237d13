package thaumcraft.integration.jei;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI display for an infernal furnace recipe.
 *
 * @param bonus the extra output shown in the second output slot, or {@link ItemStack#EMPTY}
 */
record JeiInfernalFurnaceRecipe(
        ResourceLocation id,
        List<ItemStack> inputs,
        ItemStack output,
        ItemStack bonus
) {
}
