/*
 * Runs the essentia vibration chamber on a live AE2 grid. The first test networks a cell holding
 * 10 ignis and places the chamber beside it. After 35 ticks part of the ignis must be used, the
 * chamber must report 200 AE per tick, and the grid must hold at least 2000 stored power. It then
 * feeds the chamber's Jade server-data provider a hand-built block accessor and checks the keys it
 * writes. The second test opens the chamber's menu, shift-clicks two diamonds into its slot, and
 * expects them back in the player's inventory on close.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import snownee.jade.api.BlockAccessor;
import snownee.jade.impl.WailaRegistrations;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.jade.ThEJadePlugin;
import garlebex.common.tiles.TileEssentiaVibrationChamber;
import garlebex.init.ModItems;

/**
 * The essentia vibration chamber burns essentia drawn from ME storage into AE power for its grid (J18), as its Jade
 * data tells (J28); its menu's slot takes shift-clicked items and gives them back when closed.
 */
class VibrationChamberJobTest {

    @Test
    void ignisFromAnEssentiaCellBurnsIntoTwoHundredAePerTickForTheGrid() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8020, 64, 0);
        AEssentiaKey ignis = AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis"));
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        // The cell gets its 10 ignis before it joins the network, so the chamber finds fuel at
        // once.
        BasicCellInventory.createInventory(cell, null).insert(ignis, 10, Actionable.MODULATE, IActionSource.empty());
        GBLaunch.network(player, pos.east(), cell);
        // The chamber is placed west of the network block, and its grid is read through
        // getGridNode(null).
        GBLaunch.place(player, pos, ModItems.ESSENTIA_VIBRATION_CHAMBER_ITEM.get());
        TileEssentiaVibrationChamber evc = (TileEssentiaVibrationChamber) level.getBlockEntity(pos);
        IGrid grid = evc.getGridNode(null).getGrid();

        GBLaunch.tick(35);
        long left = grid.getStorageService().getInventory().getAvailableStacks().get(ignis);
        // The strict bounds require that some ignis burned and some remains after 35 ticks.
        assertTrue(left < 10 && left > 0);
        assertEquals(200.0, evc.getAePerTick());
        assertTrue(grid.getEnergyService().getStoredPower() >= 2000.0);

        // A fresh WailaRegistrations holds only what ThEJadePlugin registers, so index 0 under the
        // chamber class is that plugin's provider.
        WailaRegistrations jade = new WailaRegistrations();
        new ThEJadePlugin().register(jade);
        CompoundTag data = new CompoundTag();
        // The anonymous accessor returns the test's fixed level, position, state and block entity.
        // Its server data is the same tag the provider writes into, so the assertions below read
        // what was appended.
        jade.blockData.get(TileEssentiaVibrationChamber.class).get(0).appendServerData(data, new BlockAccessor() {
            @Override
            public Level getLevel() {
                return level;
            }

            @Override
            public BlockPos getPosition() {
                return pos;
            }

            @Override
            public BlockState getBlockState() {
                return level.getBlockState(pos);
            }

            @Override
            public BlockEntity getBlockEntity() {
                return evc;
            }

            @Override
            public CompoundTag getServerData() {
                return data;
            }
        });
        assertEquals("ignis", data.getString("AspectTag"));
        // StoredEnergy must equal the chamber's live value read right after the append.
        assertEquals(evc.getStoredEnergy(), data.getDouble("StoredEnergy"));
        assertEquals(200.0, data.getDouble("AEPerTick"));
    }

    @Test
    void theChamberMenuShiftClicksIntoItsSlotAndGivesTheItemBackOnClose() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8020, 64, 4);
        GBLaunch.place(player, pos, ModItems.ESSENTIA_VIBRATION_CHAMBER_ITEM.get());
        // Clearing the inventory first leaves the two diamonds in slot 14 as its only contents.
        player.getInventory().clearContent();
        player.getInventory().setItem(14, new ItemStack(Items.DIAMOND, 2));
        // An empty-hand use on the block's centre, from the top face, opens the chamber's menu as
        // the player's containerMenu.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        AbstractContainerMenu menu = player.containerMenu;

        // Quick-moving menu slot 5 must put both diamonds into slot 36, the chamber's slot, and
        // leave inventory slot 14 empty.
        menu.quickMoveStack(player, 5);
        assertEquals(2, menu.getSlot(36).getItem().getCount());
        assertTrue(player.getInventory().getItem(14).isEmpty());
        // Closing the menu must hand the slot's diamonds back to the player's inventory.
        player.closeContainer();
        assertTrue(player.getInventory().contains(new ItemStack(Items.DIAMOND)));
    }
}
