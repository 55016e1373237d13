/*
 * Carries one aspect's JEI page: the aspect, its display stack, the groups of source items shown
 * as input slots, and the count written in the title, stored without copying.
 */
package thaumcraft.integration.jei;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;

record JeiAspectSourceRecipe(ResourceLocation id, Aspect aspect, ItemStack aspectStack,
        List<List<ItemStack>> sourceGroups, int sourceCount) {
}
