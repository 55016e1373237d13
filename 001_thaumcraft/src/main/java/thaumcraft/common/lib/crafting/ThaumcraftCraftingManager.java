/*
 * Finds arcane and crucible recipes by scanning the shared ThaumcraftApi crafting list each time,
 * with research gating through TCResearchManager. For arcane recipes the first match in list order
 * wins, so restoreLegacyArcaneVariantOrder changes which variant is picked. For crucible recipes
 * the match with the largest aspect list wins. hasEnough is a separate check of aspect amounts.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.common.research.TCResearchManager;

/** Lookup of matching arcane and crucible recipes. */
public final class ThaumcraftCraftingManager {
    private ThaumcraftCraftingManager() {}

    public static ItemStack findMatchingArcaneRecipe(Container craftSlots, Player player) {
        IArcaneRecipe recipe = findRecipe(craftSlots, player);
        // Returns ItemStack.EMPTY when no unlocked recipe matches.
        return recipe == null ? ItemStack.EMPTY : recipe.getCraftingResult(craftSlots);
    }

    /**
     * A recipe's fixed aspect cost is used first. Only if it is null or empty does the
     * slot-dependent getAspects(craftSlots) apply. Either way a copy is returned, so callers
     * cannot change the recipe's list, and no match gives an empty list.
     */
    public static AspectList findMatchingArcaneRecipeAspects(Container craftSlots, Player player) {
        IArcaneRecipe recipe = findRecipe(craftSlots, player);
        if (recipe == null) return new AspectList();
        AspectList result = recipe.getAspects();
        if (result != null && !result.isEmpty()) return result.copy();
        result = recipe.getAspects(craftSlots);
        return result == null ? new AspectList() : result.copy();
    }

    /**
     * The catalyst is reduced to count 1 so stack size never affects matching, and catalyst must
     * not be null. A null player skips the research check. Among matches the one with the largest
     * aspects.size() wins, and the strict comparison lets the earliest in the list win ties.
     * Example: matches with sizes 2, 3, 3 in list order return the first size-3 recipe. No match
     * returns null.
     */
    public static CrucibleRecipe findMatchingCrucibleRecipe(Player player, AspectList tags, ItemStack catalyst) {
        int biggestSize = -1;
        CrucibleRecipe biggest = null;
        ItemStack singleCatalyst = catalyst.copyWithCount(1);
        for (Object obj : ThaumcraftApi.getCraftingRecipes()) {
            if (obj instanceof CrucibleRecipe recipe
                    && (player == null || TCResearchManager.has(player, recipe.key))
                    && recipe.matches(tags, singleCatalyst)) {
                int size = recipe.aspects.size();
                if (size > biggestSize) {
                    biggest = recipe;
                    biggestSize = size;
                }
            }
        }
        return biggest;
    }

    /**
     * Only aspects listed in required are checked, and extra available aspects are ignored. An
     * empty requirement returns true. Example: 5 available against 8 required of one aspect
     * returns false.
     */
    public static boolean hasEnough(AspectList available, AspectList required) {
        for (Aspect aspect : required.aspects()) {
            if (available.amount(aspect) < required.amount(aspect)) return false;
        }
        return true;
    }

    /**
     * Unlike the crucible search, player must not be null here, since both the research check and
     * matches use it. Returns the first unlocked match in list order, or null.
     */
    public static IArcaneRecipe findMatchingArcaneRecipeEntry(Container craftSlots, Player player) {
        for (Object obj : ThaumcraftApi.getCraftingRecipes()) {
            if (obj instanceof IArcaneRecipe recipe
                    && TCResearchManager.has(player, recipe.getResearch())
                    && recipe.matches(craftSlots, player.level(), player)) {
                return recipe;
            }
        }
        return null;
    }

    private static IArcaneRecipe findRecipe(Container craftSlots, Player player) {
        return findMatchingArcaneRecipeEntry(craftSlots, player);
    }
}
