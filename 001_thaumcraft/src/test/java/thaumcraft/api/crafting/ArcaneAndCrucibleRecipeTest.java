/*
 * Tests recipes added through ThaumcraftApi. Shaped arcane recipes must match their pattern at any
 * offset and mirrored, with no stray items. Shapeless recipes must match exact ingredient counts
 * in any slots. The crucible lookup must pick, among recipes whose catalyst and aspects are
 * satisfied, the one needing more aspects.
 */
package thaumcraft.api.crafting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;

class ArcaneAndCrucibleRecipeTest {
    /**
     * Fills slots from 0 and leaves the rest empty. The test cases read slot i as row i / 3,
     * column i % 3, so slots 0 to 8 form three rows of three.
     */
    private static SimpleContainer grid(ItemStack... slots) {
        SimpleContainer grid = new SimpleContainer(10);
        for (int i = 0; i < slots.length; i++) {
            grid.setItem(i, slots[i]);
        }
        return grid;
    }

    @Test
    void shapedAndShapelessArcaneRecipesMatchTheirGridOnly() {
        ShapedArcaneRecipe shaped = ThaumcraftApi.addArcaneCraftingRecipe("", new ItemStack(Items.DIAMOND),
                new AspectList().add(Aspect.ORDER, 5), "IG", " I", 'I', Items.IRON_INGOT, 'G', Items.GOLD_INGOT);
        ItemStack iron = new ItemStack(Items.IRON_INGOT), gold = new ItemStack(Items.GOLD_INGOT), none = ItemStack.EMPTY;
        // The pattern may sit anywhere in the grid, and mirrored.
        assertTrue(shaped.matches(grid(none, iron, gold, none, none, iron), null, null));
        assertTrue(shaped.matches(grid(gold, iron, none, iron), null, null));
        // The lower iron sits under the first column, where neither the pattern nor its mirror
        // puts one.
        assertFalse(shaped.matches(grid(iron, gold, none, iron), null, null));
        // The pattern matches at the top left, but the extra iron in slot 8 makes the grid fail.
        // Every cell outside the pattern must be empty.
        assertFalse(shaped.matches(grid(iron, gold, none, none, iron, none, none, none, iron), null, null));

        ShapelessArcaneRecipe shapeless = ThaumcraftApi.addShapelessArcaneCraftingRecipe("", new ItemStack(Items.COAL),
                new AspectList().add(Aspect.FIRE, 2), Items.STICK, Items.STICK, Items.IRON_INGOT);
        ItemStack stick = new ItemStack(Items.STICK);
        // Two sticks and one iron in scattered slots match regardless of position.
        assertTrue(shapeless.matches(grid(none, stick, none, iron, none, none, none, none, stick), null, null));
        // One stick short fails.
        assertFalse(shapeless.matches(grid(stick, iron), null, null));
        // The right ingredients plus an extra gold fail.
        assertFalse(shapeless.matches(grid(stick, stick, iron, gold), null, null));
        assertTrue(ThaumcraftApi.getCraftingRecipes().contains(shaped) && ThaumcraftApi.getCraftingRecipes().contains(shapeless));
    }

    @Test
    void crucibleLookupTakesTheRecipeWithMostAspectsThatTheCrucibleHolds() {
        CrucibleRecipe small = ThaumcraftApi.addCrucibleRecipe("", new ItemStack(Items.GOLD_INGOT), Items.STICK,
                new AspectList().add(Aspect.METAL, 2));
        CrucibleRecipe large = ThaumcraftApi.addCrucibleRecipe("", new ItemStack(Items.DIAMOND), Items.STICK,
                new AspectList().add(Aspect.METAL, 2).add(Aspect.CRYSTAL, 4));
        AspectList held = new AspectList().add(Aspect.METAL, 3);
        // Only small is covered: metal 3 meets its 2 but there is no crystal for large. A stack of
        // five sticks still matches the stick catalyst.
        assertSame(small, ThaumcraftCraftingManager.findMatchingCrucibleRecipe(null, held, new ItemStack(Items.STICK, 5)));
        held.add(Aspect.CRYSTAL, 4);
        // With metal 3 and crystal 4 both recipes are covered. large needs two aspects to small's
        // one, so it is returned.
        assertSame(large, ThaumcraftCraftingManager.findMatchingCrucibleRecipe(null, held, new ItemStack(Items.STICK)));
        // Coal is neither recipe's catalyst, so no recipe is found even though the aspects
        // suffice.
        assertNull(ThaumcraftCraftingManager.findMatchingCrucibleRecipe(null, held, new ItemStack(Items.COAL)));
    }
}
