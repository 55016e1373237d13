/*
 * Narrows a Thaumcraft crucible recipe so that its catalyst must also carry one chosen aspect. The
 * static factory builds such a recipe and adds it to Thaumcraft's crafting recipe list. The base
 * catalyst check runs first, and the aspect test is only reached when that passes.
 */
package thaumic.tinkerer.common.recipe;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;

import thaumic.tinkerer.common.item.InfusedGrainItem;

/// <summary>
/// Crucible recipe whose infused grain catalyst must carry a specific aspect.
/// Keywords: infused grain, crucible, catalyst, aspect, research gated, registry
/// </summary>
public final class InfusedGrainCrucibleRecipe extends CrucibleRecipe {
    private final Aspect catalystAspect;

    public InfusedGrainCrucibleRecipe(String researchKey, ItemStack result, ItemStack catalyst, Aspect catalystAspect, AspectList aspects) {
        super(researchKey, result, catalyst, aspects);
        this.catalystAspect = catalystAspect;
    }

    @Override
    public boolean catalystMatches(ItemStack stack) {
        // Compared with ==, so the grain's aspect must be the very Aspect instance stored here. A
        // null aspect from the grain matches only when catalystAspect is also null.
        return super.catalystMatches(stack) && InfusedGrainItem.aspect(stack) == catalystAspect;
    }

    public static InfusedGrainCrucibleRecipe register(String researchKey, ItemStack result, ItemStack catalyst, Aspect catalystAspect, AspectList aspects) {
        InfusedGrainCrucibleRecipe recipe = new InfusedGrainCrucibleRecipe(researchKey, result, catalyst, catalystAspect, aspects);
        ThaumcraftApi.getCraftingRecipes().add(recipe);
        return recipe;
    }

    public Aspect catalystAspect() {
        return catalystAspect;
    }
}
