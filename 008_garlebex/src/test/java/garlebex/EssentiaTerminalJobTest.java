/*
 * Runs the essentia terminal and the wireless essentia terminal on the one server and player that
 * GBLaunch shares between tests. The first test puts a cable-bus terminal on stone and builds a
 * network beside it with a 1k essentia cell holding 20 ignis. It then opens the terminal, checks
 * that it lists the 20, and fills a carried jar with all of it. The second test links a wireless
 * terminal at an access point and checks that it opens only from 4.5 blocks away and not from
 * 40.5. Each test builds at its own coordinates, so the two never touch each other's blocks.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.registry.TCItems;

import garlebex.common.container.EssentiaTerminalMenu;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.parts.EssentiaTerminalPart;
import garlebex.init.ModItems;

/**
 * The essentia terminal (J6): placed on a cable bus beside a network and opened, it lists the network's essentia and
 * fills a carried jar; the wireless terminal, linked at the network's access point, opens on it within the point's range.
 */
class EssentiaTerminalJobTest {
    private static final ResourceLocation IGNIS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis");

    @Test
    void theOpenedTerminalListsTheNetworksEssentiaAndFillsACarriedJarFromIt() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        // The x of 8060 keeps this build clear of the other test classes, and the z of 0 keeps it
        // clear of the second test at z 20.
        BlockPos base = new BlockPos(8060, 64, 0);
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        // Using the terminal item on the stone's top face puts a cable bus in the block above,
        // with the part on that bus's DOWN side; if nothing was placed, the cast on the next line
        // fails.
        GBLaunch.use(player, base, new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get()), Direction.UP);
        EssentiaTerminalPart terminal = (EssentiaTerminalPart) ((CableBusBlockEntity) level.getBlockEntity(base.above()))
                .getPart(Direction.DOWN);
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        // The 20 ignis are written into the cell stack itself, with MODULATE and no save provider,
        // before the cell goes into a drive.
        BasicCellInventory.createInventory(cell, null).insert(AEssentiaKey.of(IGNIS), 20, Actionable.MODULATE, IActionSource.empty());
        // The energy cell sits directly east of the terminal's bus, so the terminal joins the
        // network through that contact; the drive holding the cell sits on top of the energy cell.
        GBLaunch.network(player, base.above().east(), cell);

        // Opening happens without an item in use; the call must return true and leave the player
        // in the terminal's menu.
        assertTrue(terminal.onUseWithoutItem(player, Vec3.atCenterOf(base.above())));
        EssentiaTerminalMenu menu = (EssentiaTerminalMenu) player.containerMenu;
        assertEquals(20, menu.getHost().getInventory().getAvailableStacks().get(AEssentiaKey.of(IGNIS)));

        player.getInventory().clearContent();
        menu.setCarried(new ItemStack(TCItems.JAR_OF_ESSENTIA.get()));
        // All 20 ignis move into the jar, so the carried stack is left empty and the network's
        // count drops to 0. The filled jar ends up in the player's inventory.
        assertTrue(menu.fillContainerFromGrid(IGNIS));
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(0, menu.getHost().getInventory().getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
        ItemStack jar = player.getInventory().getItem(0);
        assertEquals(20, ((IEssentiaContainerItem) jar.getItem()).getAspects(jar).getAmount(Aspect.FIRE));
    }

    @Test
    void theWirelessTerminalLinkedAtAnAccessPointOpensOnItsNetworkOnlyWithinRange() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        // The z of 20 keeps this network away from the first test's build.
        BlockPos access = new BlockPos(8060, 64, 20);
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        BasicCellInventory.createInventory(cell, null).insert(AEssentiaKey.of(IGNIS), 7, Actionable.MODULATE, IActionSource.empty());
        GBLaunch.network(player, access.east(), cell);
        GBLaunch.place(player, access, AEBlocks.WIRELESS_ACCESS_POINT);
        ItemStack wireless = new ItemStack(ModItems.WIRELESS_ESSENTIA_TERMINAL.get());
        // Using the wireless terminal on the access point links it to that network. Closing the
        // container afterwards means any terminal menu seen later must come from the useItem
        // calls.
        GBLaunch.use(player, access, wireless, Direction.UP);
        player.closeContainer();

        // At 40.5 blocks east, use in the main hand must open nothing; the wireless stack is still
        // in the main hand from the use call.
        player.teleportTo(access.getX() + 40.5, access.getY(), access.getZ() + 0.5);
        player.gameMode.useItem(player, level, wireless, InteractionHand.MAIN_HAND);
        assertFalse(player.containerMenu instanceof EssentiaTerminalMenu);

        player.teleportTo(access.getX() + 4.5, access.getY(), access.getZ() + 0.5);
        // Stone is laid under the player after the teleport, so he does not fall between the
        // teleport and the use.
        GBLaunch.stand(player);
        player.gameMode.useItem(player, level, wireless, InteractionHand.MAIN_HAND);
        EssentiaTerminalMenu menu = (EssentiaTerminalMenu) player.containerMenu;
        // The 7 ignis from the cell are read through the wireless terminal's host, so the menu is
        // bound to that network.
        assertEquals(7, menu.getHost().getInventory().getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
    }
}
