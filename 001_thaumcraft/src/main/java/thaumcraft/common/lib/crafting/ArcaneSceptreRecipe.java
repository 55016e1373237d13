/*
 * Arcane crafting recipe that builds a sceptre from a rod, three matching caps and a primal charm
 * placed in fixed slots of a 3x3 grid. findParts reads the grid into a rod and cap pair. Every
 * other method re-runs it on the inventory it is given rather than caching a result, so matching,
 * output and vis cost all follow the grid as it is at that call. The vis cost scales the cap and
 * rod costs by 1.5 and charges that amount to each primal aspect.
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
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

public final class ArcaneSceptreRecipe implements IArcaneRecipe {
    @Override
    public boolean matches(Container inventory, Level level, Player player) {
        ScepterParts parts = findParts(inventory);
        // A match also needs a non-empty built item and three research keys: the fixed sceptre key
        // plus whatever keys the cap and the rod name.
        return parts != null
                && !createOutput(parts).isEmpty()
                && hasResearch(player, "SCEPTRE")
                && hasResearch(player, parts.cap().getResearch())
                && hasResearch(player, parts.rod().getResearch());
    }

    @Override
    public ItemStack getCraftingResult(Container inventory) {
        ScepterParts parts = findParts(inventory);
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
        ScepterParts parts = findParts(inventory);
        if (parts == null) {
            return new AspectList();
        }
        // The float product is truncated toward zero: cap cost 3 and rod cost 5 give 22.5, so each
        // primal aspect costs 22.
        int cost = (int) (parts.cap().getCraftCost() * parts.rod().getCraftCost() * 1.5F);
        AspectList aspects = new AspectList();
        for (Aspect aspect : Aspect.primals()) {
            aspects.add(aspect, cost);
        }
        return aspects;
    }

    @Override
    public String getResearch() {
        return "SCEPTRE";
    }

    /**
     * A null player passes every research check, so matching without a player depends only on the
     * grid.
     */
    private static boolean hasResearch(Player player, String research) {
        return player == null || TCResearchManager.has(player, research);
    }

    private static ScepterParts findParts(Container inventory) {
        // Slots 0, 3, 7 and 8 must be empty. Slots 1, 5 and 6 hold caps, slot 2 the primal charm
        // and slot 4 the rod.
        for (int slot = 0; slot < 9; slot++) {
            if (slot != 1 && slot != 2 && slot != 4 && slot != 5 && slot != 6 && !inventory.getItem(slot).isEmpty()) {
                return null;
            }
        }
        ItemStack topStack = inventory.getItem(1);
        ItemStack rightStack = inventory.getItem(5);
        ItemStack bottomStack = inventory.getItem(6);
        WandCap top = WandCap.findIgnoringExtraComponents(topStack);
        WandCap right = WandCap.findIgnoringExtraComponents(rightStack);
        WandCap bottom = WandCap.findIgnoringExtraComponents(bottomStack);
        WandRod rod = WandRod.findIgnoringExtraComponents(inventory.getItem(4));
        // Caps are looked up ignoring extra components, so sameLegacyPart adds a stricter check
        // that all three cap stacks are the same item with the same damage value.
        if (top == null
                || top != right
                || top != bottom
                || rod == null
                || !sameLegacyPart(topStack, rightStack)
                || !sameLegacyPart(topStack, bottomStack)
                || !inventory.getItem(2).is(TCItems.PRIMAL_CHARM.get())) {
            return null;
        }
        return new ScepterParts(rod, top);
    }

    private static boolean sameLegacyPart(ItemStack first, ItemStack second) {
        return !first.isEmpty()
                && !second.isEmpty()
                && first.is(second.getItem())
                && first.getDamageValue() == second.getDamageValue();
    }

    /**
     * Differs from the wand recipe's builder only in passing true as the third argument.
     */
    private static ItemStack createOutput(ScepterParts parts) {
        return TCFunctionalItems.WandCastingItem.createWandFor(
                parts.rod().getBaseTag(),
                parts.cap().getTag(),
                true,
                parts.rod().isStaff()
        );
    }

    private record ScepterParts(WandRod rod, WandCap cap) {
    }
}
