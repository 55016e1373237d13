package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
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
import garlebex.init.ModBlocks;
import garlebex.init.ModItems;

/**
 * The essentia vibration chamber burns essentia drawn from ME storage into AE power for its grid (J18), as its Jade
 * data tells (J28); its menu's slot takes shift-clicked items and gives them back when closed.
 */
class VibrationChamberJobTest {

    @Test
    void ignisFromAnEssentiaCellBurnsIntoTwoHundredAePerTickForTheGrid() throws Exception {
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8020, 64, 0);
        level.setBlock(pos, ModBlocks.ESSENTIA_VIBRATION_CHAMBER.get().defaultBlockState(), 3);
        TileEssentiaVibrationChamber evc = (TileEssentiaVibrationChamber) level.getBlockEntity(pos);
        IGridNode node = evc.getGridNode(null);
        IGrid grid = node.getGrid();
        AEssentiaKey ignis = AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis"));
        BasicCellInventory cell = BasicCellInventory.createInventory(new ItemStack(ModItems.ESSENTIA_CELL_1K.get()), null);
        cell.insert(ignis, 10, Actionable.MODULATE, IActionSource.empty());
        grid.getStorageService().mount(cell);

        // Drawing from storage costs the grid a little power, as in AE2.
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);

        evc.tickingRequest(node, 10);
        evc.tickingRequest(node, 10);
        assertEquals(2000.0, evc.getStoredEnergy());
        double before = grid.getEnergyService().getStoredPower();
        evc.tickingRequest(node, 10);

        assertEquals(2000.0, grid.getEnergyService().getStoredPower() - before, 1.0);
        assertEquals(7, cell.getAvailableStacks().get(ignis));
        assertEquals(200.0, evc.getAePerTick());

        WailaRegistrations jade = new WailaRegistrations();
        new ThEJadePlugin().register(jade);
        CompoundTag data = new CompoundTag();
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
        assertEquals(2000.0, data.getDouble("StoredEnergy"));
        assertEquals(200.0, data.getDouble("AEPerTick"));
    }

    @Test
    void theChamberMenuShiftClicksIntoItsSlotAndGivesTheItemBackOnClose() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8020, 64, 4);
        level.setBlock(pos, ModBlocks.ESSENTIA_VIBRATION_CHAMBER.get().defaultBlockState(), 3);
        player.getInventory().clearContent();
        player.getInventory().setItem(14, new ItemStack(Items.DIAMOND, 2));
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        AbstractContainerMenu menu = player.containerMenu;

        menu.quickMoveStack(player, 5);
        assertEquals(2, menu.getSlot(36).getItem().getCount());
        assertTrue(player.getInventory().getItem(14).isEmpty());
        player.closeContainer();
        assertTrue(player.getInventory().contains(new ItemStack(Items.DIAMOND)));
    }
}
