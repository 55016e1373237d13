/*
 * Exercises the research manager against the launcher's shared player: research a joining player
 * already holds, completing research with its warp reward and completion event, buying secondary
 * research from the per-aspect pool, and recording a thaumometer scan. Where a test checks warp or
 * pool totals, it reads them before acting and compares against those readings. State left on the
 * shared player by earlier tests therefore does not upset those checks.
 */
package thaumcraft.common.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.events.ResearchCompletedEvent;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.warp.TCWarpEvents;

class ResearchJobsTest {
    @Test
    void joiningPlayerHoldsTheAutoUnlockResearch() throws Exception {
        ServerPlayer player = TCLaunch.player();
        assertTrue(TCResearchManager.has(player, "BASICS"));
        assertTrue(TCResearchManager.has(player, "BASICTHAUMATURGY"));
        assertFalse(TCResearchManager.has(player, "SINSTONE"));
    }

    @Test
    void completingResearchGrantsItsWarpAndPostsTheEventOnce() throws Exception {
        ServerPlayer player = TCLaunch.player();
        List<String> completed = new ArrayList<>();
        // The listener goes on the global bus and is never removed, so events from other keys or
        // tests may land in the list. The list is filtered to SINSTONE before comparing, and a
        // second posting would leave two entries.
        NeoForge.EVENT_BUS.addListener(ResearchCompletedEvent.class, event -> completed.add(event.researchKey()));
        int warp = TCWarpEvents.getTotalWarp(player);
        int permanent = TCWarpEvents.getPermanentWarp(player);

        // complete returns true only the first time. The repeat returns false, and by the checks
        // below it adds no further warp and posts no further event.
        assertTrue(TCResearchManager.complete(player, "SINSTONE", false));
        assertFalse(TCResearchManager.complete(player, "SINSTONE", false));
        // The index gives SINSTONE 2 warp: one permanent, one sticky.
        assertEquals(warp + 2, TCWarpEvents.getTotalWarp(player));
        assertEquals(permanent + 1, TCWarpEvents.getPermanentWarp(player));
        assertEquals(List.of("SINSTONE"), completed.stream().filter("SINSTONE"::equals).toList());
    }

    @Test
    void secondaryResearchIsBoughtFromTheAspectPoolOnlyWhenAffordable() throws Exception {
        ServerPlayer player = TCLaunch.player();
        TCResearchManager.setAspectPool(player, Aspect.METAL, 3);
        TCResearchManager.setAspectPool(player, Aspect.ORDER, 10);
        // The purchase below drains 4 metal and 4 order (10 to 6). With only 3 metal, the one
        // short aspect refuses it, and order stays at 10 until the purchase succeeds.
        assertEquals(TCResearchManager.RequestResult.INSUFFICIENT_ASPECTS, TCResearchManager.purchaseSecondary(player, "PURECOPPER"));

        TCResearchManager.setAspectPool(player, Aspect.METAL, 4);
        assertEquals(TCResearchManager.RequestResult.COMPLETED, TCResearchManager.purchaseSecondary(player, "PURECOPPER"));
        assertTrue(TCResearchManager.has(player, "PURECOPPER"));
        assertEquals(0, TCResearchManager.getAspectPool(player, Aspect.METAL));
        assertEquals(6, TCResearchManager.getAspectPool(player, Aspect.ORDER));
        // Even with metal now at 0, a held key is reported as ALREADY_COMPLETE rather than
        // INSUFFICIENT_ASPECTS.
        assertEquals(TCResearchManager.RequestResult.ALREADY_COMPLETE, TCResearchManager.validateRequest(player, "PURECOPPER"));
    }

    @Test
    void scanningAnItemRecordsItOnceAndRewardsItsAspects() throws Exception {
        ServerPlayer player = TCLaunch.player();
        ThaumometerScanManager.ScanTarget target = ThaumometerScanManager.itemTarget(new ItemStack(Items.IRON_INGOT)).orElseThrow();
        // A compound is only scannable once its components are known.
        for (Aspect aspect : target.rewardAspects().aspects()) {
            aspect.components().forEach(component -> TCResearchManager.discoverAspect(player, component));
        }
        // Takes whichever reward aspect iterates first, since one growing pool is enough to show
        // the reward landed.
        Aspect rewarded = target.rewardAspects().aspects().iterator().next();
        int before = TCResearchManager.getAspectPool(player, rewarded);

        assertTrue(ThaumometerScanManager.completeScan(player, target));
        assertTrue(ThaumometerScanManager.hasBeenScanned(player, new ItemStack(Items.IRON_INGOT)));
        assertTrue(TCResearchManager.getAspectPool(player, rewarded) > before);
        // Once the target is recorded, a second scan of it returns false.
        assertFalse(ThaumometerScanManager.completeScan(player, target));
    }
}
