/*
 * Checks that the hover harness HUD fuel bar follows the potentia of the jar stored in the
 * harness.
 */
package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.items.TCFunctionalItems.HoverHarnessItem;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.network.ClientHudInputContract;
import thaumcraft.common.registry.TCItems;

class HoverHarnessHudTest {
    private static int fuelBar(ItemStack harness) {
        // Takes the harness's stored jar, reads its energy amount and converts that amount to bar
        // pixels.
        return ClientHudInputContract.hoverFuelPixels(HoverHarnessItem.energyAmount(HoverHarnessItem.storedJar(harness)));
    }

    /** The harness HUD's fuel bar is the potentia in the jar it carries, 64 filling all 48 px. */
    @Test
    void fuelBarFollowsTheStoredJarsPotentia() throws Exception {
        TCLaunch.player();
        ItemStack harness = new ItemStack(TCItems.HOVER_HARNESS.get());
        // With no jar stored, the bar is empty.
        assertEquals(0, fuelBar(harness));

        ItemStack jar = new ItemStack(TCItems.JAR_OF_ESSENTIA.get());
        ((IEssentiaContainerItem) jar.getItem()).setAspects(jar, new AspectList().add(Aspect.ENERGY, 32));
        HoverHarnessItem.setStoredJar(harness, jar);
        // 32 of the full 64 potentia fills 32 * 48 / 64 = 24 px.
        assertEquals(24, fuelBar(harness));

        ((IEssentiaContainerItem) jar.getItem()).setAspects(jar, new AspectList().add(Aspect.FIRE, 64));
        HoverHarnessItem.setStoredJar(harness, jar);
        // A jar holding only fire gives no fuel, so only the ENERGY aspect counts.
        assertEquals(0, fuelBar(harness));
    }
}
