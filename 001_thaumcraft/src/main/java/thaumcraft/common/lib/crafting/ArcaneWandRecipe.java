/*
 * Arcane crafting recipe that builds a wand or staff from a rod in centre slot 4 and two identical
 * caps on diagonal slots 2 and 6 of a 3x3 grid. matchPattern turns the grid into a rod and cap
 * pair, and matches, getCraftingResult and the per-grid vis cost each call it afresh. The vis cost
 * is the cap cost times the rod cost, charged to each primal aspect. The recipe reports an empty
 * research key, so only the parts' own research keys are checked.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.research.TCResearchManager;

public final class ArcaneWandRecipe implements IArcaneRecipe {
    @Override
    public boolean matches(Container inventory, Level level, Player player) {
        WandParts parts = findParts(inventory);
        // Rejects the single pairing of a "wood" rod with "iron" caps unless the rod is a staff;
        // any other rod and cap pair passes this test.
        return parts != null
                && (!"wood".equals(parts.rod().getBaseTag()) || !"iron".equals(parts.cap().getTag()) || parts.rod().isStaff())
                && !createOutput(parts).isEmpty()
                && hasResearch(player, parts.cap().getResearch())
                && hasResearch(player, parts.rod().getResearch());
    }

    @Override
    public ItemStack getCraftingResult(Container inventory) {
        WandParts parts = findParts(inventory);
        return parts == null ? ItemStack.EMPTY : createOutput(parts);
    }

    @Override
    public int getRecipeSize() {
        return 9;
    }

    @Override
    public ItemStack getRecipeOutput() {
        return ItemStack.EMPTY;
    }

    @Override
    public AspectList getAspects() {
        return null;
    }

    @Override
    public AspectList getAspects(Container inventory) {
        WandParts parts = findParts(inventory);
        if (parts == null) {
            return new AspectList();
        }
        // Plain integer product with no scaling: cap cost 2 and rod cost 3 give 6 of each primal
        // aspect.
        int cost = parts.cap().getCraftCost() * parts.rod().getCraftCost();
        AspectList aspects = new AspectList();
        for (Aspect aspect : Aspect.primals()) {
            aspects.add(aspect, cost);
        }
        return aspects;
    }

    @Override
    public String getResearch() {
        return "";
    }

    /**
     * With no player, every research check passes.
     */
    private static boolean hasResearch(Player player, String research) {
        return player == null || TCResearchManager.has(player, research);
    }

    private static WandParts findParts(Container inventory) {
        return matchPattern(inventory, 2, 4, 6);
    }

    private static WandParts matchPattern(Container inventory, int firstCap, int rodSlot, int secondCap) {
        for (int slot = 0; slot < 9; slot++) {
            if (slot != firstCap && slot != rodSlot && slot != secondCap && !inventory.getItem(slot).isEmpty()) {
                return null;
            }
        }
        ItemStack firstStack = inventory.getItem(firstCap);
        ItemStack secondStack = inventory.getItem(secondCap);
        // Unlike the sceptre recipe, the two cap stacks must match exactly, including data
        // components, before the cap type is looked up.
        if (!ItemStack.isSameItemSameComponents(firstStack, secondStack)) {
            return null;
        }
        WandCap first = WandCap.find(firstStack);
        WandCap second = WandCap.find(secondStack);
        ItemStack rodStack = inventory.getItem(rodSlot);
        WandRod rod = WandRod.find(rodStack);
        if (first == null || first != second || rod == null) {
            return null;
        }
        return new WandParts(rod, first);
    }

    /**
     * Passes false as the third argument where the sceptre recipe passes true; the other arguments
     * come from the parts the same way.
     */
    private static ItemStack createOutput(WandParts parts) {
        return TCFunctionalItems.WandCastingItem.createWandFor(
                parts.rod().getBaseTag(),
                parts.cap().getTag(),
                false,
                parts.rod().isStaff()
        );
    }

    private record WandParts(WandRod rod, WandCap cap) {
    }
}
