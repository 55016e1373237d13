/*
 * Checks the Thaumcraft content this mod registers, against the shared test server. One test looks
 * up the GARLEBEX research list and the CERTUS_DUPE entry, then shows that completing
 * ALCHEMICALDUPLICATION also grants PSEUDO_ALCHEMICALDUPLICATION. The other test matches a
 * crucible recipe that doubles certus quartz, and an arcane recipe for the 1K storage component
 * that only appears once ESSENTIASTORAGE is complete. It uses a freshly joined player so that
 * research other tests granted does not hide the lock.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.core.definitions.AEItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;
import thaumcraft.common.research.TCResearchManager;

import garlebex.init.ModItems;

/** The research tab, its entries and the recipes registered at common setup (J25). */
class ResearchAndRecipesJobsTest {

    @Test
    void theTabHoldsTheEntriesAndCompletingThaumcraftResearchUnlocksItsPseudoNode() throws Exception {
        ServerPlayer player = GBLaunch.player();
        assertNotNull(ResearchCategories.getResearchList("GARLEBEX"));
        assertNotNull(ResearchCategories.getResearch("CERTUS_DUPE"));
        // Checking that the pseudo node is absent first shows that the completion below is what
        // grants it.
        assertFalse(TCResearchManager.has(player, "PSEUDO_ALCHEMICALDUPLICATION"));
        TCResearchManager.complete(player, "ALCHEMICALDUPLICATION");
        assertTrue(TCResearchManager.has(player, "PSEUDO_ALCHEMICALDUPLICATION"));
    }

    @Test
    void crucibleDuplicatesCertusAndTheArcaneWorkbenchMakesAStorageComponent() throws Exception {
        // A player of his own, who has not learnt the research that other tests give the shared one.
        ServerPlayer player = GBLaunch.launcher().joinPlayer("apprentice");
        ItemStack certus = AEItems.CERTUS_QUARTZ_CRYSTAL.stack();
        // The crucible lookup gets no player, 5 crystal and 5 exchange, and certus as the
        // catalyst; the output must be the same item with a count of 2.
        ItemStack doubled = ThaumcraftCraftingManager.findMatchingCrucibleRecipe(null,
                new AspectList().add(Aspect.CRYSTAL, 5).add(Aspect.EXCHANGE, 5), certus).getRecipeOutput();
        assertTrue(doubled.is(certus.getItem()));
        assertEquals(2, doubled.getCount());

        ItemStack wisp = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wisp_essence")));
        ItemStack processor = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "logic_processor")));
        // The slots fill the 3x3 grid row by row: wisp essence in the top-left and bottom-right
        // corners, certus on the four edges, the logic processor in the centre, and the other two
        // corners empty.
        SimpleContainer grid = new SimpleContainer(wisp, certus, ItemStack.EMPTY, certus, processor, certus, ItemStack.EMPTY, certus, wisp);
        // Before ESSENTIASTORAGE the same grid matches nothing for this player, so the recipe is
        // gated by that research.
        assertTrue(ThaumcraftCraftingManager.findMatchingArcaneRecipe(grid, player).isEmpty());
        TCResearchManager.complete(player, "ESSENTIASTORAGE");
        assertTrue(ThaumcraftCraftingManager.findMatchingArcaneRecipe(grid, player).is(ModItems.STORAGE_COMPONENT_1K.get()));
        // Removes the player joined at the start of this test.
        GBLaunch.launcher().leavePlayer(player);
    }
}
