/*
 * Checks client-side wiring after a launched test setup: menu screens and item renderers from the
 * client setup, the spawner compass's search for the nearest loaded spawner, and the revolver's
 * field-of-view change while the holder sneaks.
 */
package tb.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.junit.jupiter.api.Test;

import tb.TBLaunch;
import tb.api.RevolverUpgrade;
import tb.client.renderer.CastingBraceletItemRenderer;
import tb.client.renderer.RevolverItemRenderer;
import tb.common.item.RevolverItem;
import tb.common.registry.TBItems;
import tb.common.registry.TBMenuTypes;

class ClientJobsTest {

    @Test
    void theClientSetupGivesBothMenusTheirScreensAndBraceletsAndRevolverTheirRenderers() throws ReflectiveOperationException {
        // Called only for what launching sets up; the returned player is not used in this test.
        TBLaunch.player();
        TBClientSetup.registerMenuScreens(new RegisterMenuScreensEvent());
        // A single assertion covers both menu types, so a failure does not show which of the two
        // lacks its screen.
        assertTrue(MenuScreens.hasScreen(TBMenuTypes.OVERCHANTER.get()) && MenuScreens.hasScreen(TBMenuTypes.REVOLVER.get()));
        TBClientSetup.registerClientExtensions(new RegisterClientExtensionsEvent());
        // The renderer is looked up through the stack's client item extensions, so this holds only
        // once registerClientExtensions has bound the void bracelet's item.
        assertInstanceOf(CastingBraceletItemRenderer.class,
                IClientItemExtensions.of(new ItemStack(TBItems.VOID_CASTING_BRACELET.get())).getCustomRenderer());
        assertInstanceOf(RevolverItemRenderer.class, IClientItemExtensions.of(new ItemStack(TBItems.REVOLVER.get())).getCustomRenderer());
    }

    @Test
    void theSpawnerCompassPointsAtTheNearestSpawnerInLoadedChunksWithinReach() {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        level.setBlock(new BlockPos(20, 64, 0), Blocks.SPAWNER.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-40, 64, 0), Blocks.SPAWNER.defaultBlockState(), 3);
        // The spawner at x=20 is nearer the origin than the one at x=-40, so it is the expected
        // answer with reach 3, while reach 0 must find none and return null.
        assertEquals(new BlockPos(20, 64, 0), SpawnerCompassClient.findClosestLoadedSpawner(level, new BlockPos(0, 64, 0), 3));
        assertNull(SpawnerCompassClient.findClosestLoadedSpawner(level, new BlockPos(0, 64, 0), 0));
    }

    @Test
    void aSneakingRevolverShooterZoomsInByAccuracy() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ItemStack revolver = new ItemStack(TBItems.REVOLVER.get());
        // One accuracy level, which is what the expected 0.45 below depends on.
        RevolverItem.addUpgrade(revolver, RevolverUpgrade.ACCURACY, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
        ComputeFovModifierEvent standing = new ComputeFovModifierEvent(player, 1.0F);
        RevolverClientEvents.computeFov(standing);
        player.setShiftKeyDown(true);
        ComputeFovModifierEvent sneaking = new ComputeFovModifierEvent(player, 1.0F);
        RevolverClientEvents.computeFov(sneaking);
        // Shift is released before asserting, so the player is not left sneaking.
        player.setShiftKeyDown(false);
        // Standing keeps the 1.0 passed in; sneaking must give 0.45, compared within 1e-6 to allow
        // for float rounding.
        assertEquals(1.0F, standing.getNewFovModifier());
        assertEquals(0.45F, sneaking.getNewFovModifier(), 1.0E-6F);
    }
}
