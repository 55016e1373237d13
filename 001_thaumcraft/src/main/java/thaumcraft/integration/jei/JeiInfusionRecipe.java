/*
 * Holds one infusion display, copying every central input, component and output stack so the
 * record shares none of them with its source; null aspects and research become empty values.
 */
package thaumcraft.integration.jei;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

/**
 * JEI display for infusion-style categories. Enchantment infusions reuse this shape with {@code enchantment} set.
 */
public record JeiInfusionRecipe(
        ResourceLocation id,
        List<ItemStack> centralInputs,
        List<List<ItemStack>> components,
        ItemStack output,
        AspectList aspects,
        int instability,
        int experience,
        String research,
        boolean enchantment
) {
    public JeiInfusionRecipe {
        centralInputs = centralInputs.stream().map(ItemStack::copy).toList();
        // Components are a list of slots, each a list of alternative stacks; both levels are
        // copied and made unmodifiable.
        components = components.stream().map(slot -> slot.stream().map(ItemStack::copy).toList()).toList();
        output = output.copy();
        aspects = aspects == null ? new AspectList() : aspects.copy();
        research = research == null ? "" : research;
    }
}
