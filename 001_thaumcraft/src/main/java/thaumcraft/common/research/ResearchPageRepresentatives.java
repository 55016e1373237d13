/*
 * Chooses what a research page shows for particular recipes, with per-research exceptions:
 * infusionCentral gives a robe when a RUNICAUGMENTATION recipe has no central input, and
 * matchesCruciblePage sends void_seed crucible recipes to ELDRITCHMINOR instead of VOIDMETAL while
 * other keys match by recipe key.
 */
package thaumcraft.common.research;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.registry.TCItems;

public final class ResearchPageRepresentatives {
    private ResearchPageRepresentatives() {}

    public static ItemStack infusionCentral(InfusionRecipe recipe) {
        ItemStack central = recipe.centralInput();
        if (central.isEmpty() && "RUNICAUGMENTATION".equals(recipe.research())) {
            return new ItemStack(TCItems.THAUMATURGE_ROBE.get());
        }
        return central;
    }

    public static boolean matchesCruciblePage(String researchKey, CrucibleRecipe recipe) {
        String output = BuiltInRegistries.ITEM.getKey(recipe.getRecipeOutput().getItem()).getPath();
        if ("ELDRITCHMINOR".equals(researchKey)) return "void_seed".equals(output);
        return researchKey.equals(recipe.key)
                && (!"VOIDMETAL".equals(researchKey) || !"void_seed".equals(output));
    }
}
