package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.events.ScanCompletedEvent;
import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.menu.CelestialInstrumentMenu;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.world.CelestialAffinityManager;
import thaumcraft.common.research.TCResearchManager;

class StarSpiritJobTest {

    @Test
    void aScannedPlayerObservesAStarSpiritThroughTheStargazingInstrumentAndGainsItsAspect() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("observer");
        ServerLevel level = CelestialLaunch.level();
        BlockPos pos = new BlockPos(-8900, 90, 0);
        level.setBlock(pos, CelestialBlocks.STARGAZING_INSTRUMENT.get().defaultBlockState(), 3);
        player.teleportTo(-8899.5, 90, 1.5);
        long dayTime = level.getDayTime();
        // Observing needs the profile revealed, which a thaumometer scan of the player does.
        try {
            level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            CelestialInstrumentMenu menu = (CelestialInstrumentMenu) player.containerMenu;
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER, 4));
            assertFalse(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
            NeoForge.EVENT_BUS.post(new ScanCompletedEvent(player, "ENTITY:minecraft:player:PLAYER=observer",
                    Component.literal("observer"), null, null));
            assertTrue(menu.profileRevealed());

            // Sun spirits are watched by day, moon and star spirits by night.
            boolean sun = CelestialAffinityManager.nodeBody(player, 0) == CelestialAffinityManager.Body.SUN;
            level.setDayTime(sun ? 2000L : 16000L);
            Aspect aspect = CelestialAffinityManager.trait(CelestialAffinityManager.nodeTraitIndex(player, 0)).aspect();
            int pool = TCResearchManager.getAspectPool(player, aspect);
            assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
            assertEquals(1, menu.observedMask() & 1);
            assertTrue(TCResearchManager.getAspectPool(player, aspect) > pool);
            assertEquals(3, player.getMainHandItem().getCount());
            // A spirit is observed once.
            assertFalse(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
        } finally {
            level.setDayTime(dayTime);
            level.removeBlock(pos, false);
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }
}
