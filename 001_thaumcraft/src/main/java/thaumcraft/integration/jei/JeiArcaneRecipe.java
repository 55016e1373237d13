/*
 * Holds one arcane recipe as a value record for JEI display.
 */
package thaumcraft.integration.jei;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

public record JeiArcaneRecipe(ResourceLocation id, List<List<ItemStack>> inputs, ItemStack output,
        AspectList aspects, String research, boolean shapeless) {
    /**
     * Copies every input and output stack and the aspect list, and turns null aspects or research
     * into empty values, so later changes by the caller leave the displayed recipe unchanged;
     * toList() makes the input lists unmodifiable.
     */
    public JeiArcaneRecipe {
        inputs = inputs.stream().map(slot -> slot.stream().map(ItemStack::copy).toList()).toList();
        output = output.copy();
        aspects = aspects == null ? new AspectList() : aspects.copy();
        research = research == null ? "" : research;
    }
}
