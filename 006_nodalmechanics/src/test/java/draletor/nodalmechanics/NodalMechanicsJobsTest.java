/*
 * Starts one dedicated server through the launcher and checks two jobs that have no game test. The
 * first checks that the node matrix's shaped arcane recipe matches a filled grid and is tied to
 * its research. The second checks that the main creative tab lists only node matrices, seven
 * stacks in all. Each test calls start first, so whichever test runs first pays the launch cost,
 * and the other reuses the running server.
 */
package draletor.nodalmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import draletor.nodalmechanics.registry.NodalCreativeTabs;
import draletor.nodalmechanics.registry.NodalItems;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** Nodal Mechanics' jobs that have no game test, on a server the launcher starts with the mods loaded. */
class NodalMechanicsJobsTest {
    /**
     * Shared by both tests and null until the first start call, so the server is launched at most
     * once per JVM.
     */
    private static Launcher launcher;

    /**
     * Synchronized so that two tests run in parallel cannot both see null and launch a second
     * server.
     */
    private static synchronized void start() throws ReflectiveOperationException {
        if (launcher == null) {
            // Launcher output goes to a null stream and is discarded.
            launcher = new Launcher(Dist.DEDICATED_SERVER, new PrintStream(OutputStream.nullOutputStream()));
            launcher.load();
            launcher.startServer();
        }
    }

    @Test
    void aBlankMatrixIsCraftedByItsArcaneRecipe() throws ReflectiveOperationException {
        start();
        // Takes the first shaped arcane recipe whose output is the node matrix; orElseThrow fails
        // the test if none is registered.
        ShapedArcaneRecipe recipe = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(ShapedArcaneRecipe.class::isInstance).map(ShapedArcaneRecipe.class::cast)
                .filter(candidate -> candidate.getRecipeOutput().is(NodalItems.NODE_MATRIX.get()))
                .findFirst().orElseThrow();
        // Ten slots, of which the test fills 0 to 8 and leaves slot 9 empty.
        SimpleContainer grid = new SimpleContainer(10);
        for (int slot : new int[]{0, 2, 6, 8}) {
            grid.setItem(slot, new ItemStack(TCItems.SALIS_MUNDUS.get()));
        }
        for (int slot : new int[]{1, 3, 5, 7}) {
            grid.setItem(slot, new ItemStack(TCBlocks.GREATWOOD_LOG.get()));
        }
        grid.setItem(4, new ItemStack(TCBlocks.JAR_OF_ESSENTIA.get()));
        assertTrue(recipe.matches(grid, null, null));
        assertEquals("NODECATALYZATION", recipe.getResearch());
    }

    @Test
    void theCreativeTabListsThePlainAndOneAttunedMatrixPerPrimal() throws ReflectiveOperationException {
        start();
        CreativeModeTab tab = NodalCreativeTabs.MAIN.get();
        // The tab's display list is built here with these parameters and only then read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // Seven stacks: by the test's name, the plain matrix plus one attuned matrix for each
        // primal.
        assertEquals(7, tab.getDisplayItems().size());
        assertTrue(tab.getDisplayItems().stream().allMatch(stack -> stack.is(NodalItems.NODE_MATRIX.get())));
    }
}
