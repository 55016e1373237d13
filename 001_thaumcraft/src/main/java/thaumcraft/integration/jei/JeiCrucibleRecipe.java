/*
 * Holds one crucible recipe for JEI, with its own copies of the catalyst and output stacks; a null
 * aspect cost or research key becomes an empty value.
 */
package thaumcraft.integration.jei;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

/**
 * JEI display for a crucible recipe: catalysts, output, essentia cost and required research.
 */
public record JeiCrucibleRecipe(
        ResourceLocation id,
        List<ItemStack> catalysts,
        ItemStack output,
        AspectList aspects,
        String research
) {
    public JeiCrucibleRecipe {
        // Stream.toList makes the copied catalyst list unmodifiable.
        catalysts = catalysts.stream().map(ItemStack::copy).toList();
        output = output.copy();
        aspects = aspects == null ? new AspectList() : aspects.copy();
        research = research == null ? "" : research;
    }
}
