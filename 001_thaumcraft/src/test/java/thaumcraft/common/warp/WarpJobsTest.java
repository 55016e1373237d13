package thaumcraft.common.warp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

class WarpJobsTest {
    @Test
    void temporaryWarpDrainsPerCheckAndSanitySoapWashesItAndStickyWarpAway() throws Exception {
        // A player of his own, so that the warp left on him brings no warp events to later tests' player.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("warped");
        TCWarpEvents.setPermanentWarp(player, 4);
        TCWarpEvents.setStickyWarp(player, 2);
        TCWarpEvents.setTemporaryWarp(player, 3);
        assertEquals(9, TCWarpEvents.getTotalWarp(player));

        // With the event counter at zero no warp event fires; the check only drains temporary warp.
        player.getPersistentData().putInt(TCWarpEvents.WARP_COUNTER, 0);
        TCWarpEvents.checkWarpEvent(player);
        assertEquals(8, TCWarpEvents.getTotalWarp(player));

        // A roll under the 0.33 chance also takes one sticky warp; permanent warp stays.
        TCItemBehaviors.SanitySoapItem.cleanseWarp(player, false, 0.1F);
        assertEquals(5, TCWarpEvents.getTotalWarp(player));
        assertEquals(4, TCWarpEvents.getPermanentWarp(player));
        TCLaunch.launcher().leavePlayer(player);
    }

    @Test
    void aWarpEventAboveTenRealWarpRevealsTheBathSaltsClue() throws Exception {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("seer");
        TCWarpEvents.setPermanentWarp(player, 11);
        // A counter of 10000 passes every roll (its square root is 100), so the check fires an event.
        player.getPersistentData().putInt(TCWarpEvents.WARP_COUNTER, 10000);
        TCWarpEvents.checkWarpEvent(player);
        assertTrue(TCResearchManager.hasClue(player, "BATHSALTS") || TCResearchManager.has(player, "BATHSALTS"));
        // The guardians and spiders the event may have called around him go too, so they hunt no later test's player at the spawn.
        player.serverLevel().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32.0)).forEach(Mob::discard);
        TCLaunch.launcher().leavePlayer(player);
    }

    @Test
    void sanitySoapHeldInUseWashesTemporaryWarpAwayAndIsUsedUp() throws Exception {
        // A fresh player, with no menu or warp that earlier tests left on the shared one.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("soaped");
        TCWarpEvents.setTemporaryWarp(player, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.SANITY_SOAP.get()));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        TCLaunch.launcher().tick(200);
        assertEquals(0, player.getPersistentData().getInt(TCWarpEvents.WARP_TEMPORARY));
        assertTrue(player.getMainHandItem().isEmpty());
        TCLaunch.launcher().leavePlayer(player);
    }
}
