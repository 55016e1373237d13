/*
 * Builds small AE2 networks in the shared test level and checks that essentia moves between
 * Thaumcraft blocks and ME storage. In the first test, a network with an empty 1K essentia cell
 * sits beside an essentia provider. A receiver stands above an arcane alembic holding 20 fire, and
 * the wireless connector links the receiver to the provider; after 20 ticks all 20 ignis must be
 * in storage and the alembic empty. In the second test, an infusion provider with a drive holding
 * 5 aqua must refuse a matrix's drain while unpowered and grant it once a creative energy cell is
 * placed. All placing, networking and ticking goes through the GBLaunch helpers.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.storage.MEStorage;
import appeng.core.definitions.AEBlocks;
import appeng.api.networking.security.IActionSource;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.registry.TCBlocks;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.tiles.TileEssentiaProvider;
import garlebex.common.tiles.TileEssentiaProviderConnection;
import garlebex.common.tiles.TileInfusionProvider;
import garlebex.init.ModBlocks;
import garlebex.init.ModItems;

/**
 * The providers join ME essentia to Thaumcraft: the wireless receiver, linked to an essentia provider with the
 * connector, pulls an alembic's essentia into ME storage (J19); the infusion provider offers ME essentia to an
 * infusion matrix while its network is powered (J20).
 */
class ProviderJobsTest {

    @Test
    void aLinkedReceiverDrainsTheAlembicBelowItIntoTheProvidersNetwork() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos providerPos = new BlockPos(8030, 64, 0);
        // The receiver is six blocks south of the provider, so the link spans a gap rather than
        // joining neighbouring blocks.
        BlockPos receiverPos = new BlockPos(8030, 64, 6);
        GBLaunch.place(player, providerPos, ModItems.ESSENTIA_PROVIDER_ITEM.get());
        GBLaunch.place(player, receiverPos, ModItems.ESSENTIA_PROVIDER_CONNECTION_ITEM.get());
        // The alembic goes directly under the receiver, because the test expects the receiver to
        // drain the block below it. Flag 3 makes the level send block updates and notify clients.
        level.setBlock(receiverPos.below(), TCBlocks.ARCANE_ALEMBIC.get().defaultBlockState(), 3);
        ((ArcaneAlembicBlockEntity) level.getBlockEntity(receiverPos.below())).addToContainer(Aspect.FIRE, 20);
        // The network sits east of the provider, so the provider joins that grid. Its cell starts
        // empty, so any ignis found later came from the alembic.
        GBLaunch.network(player, providerPos.east(), new ItemStack(ModItems.ESSENTIA_CELL_1K.get()));
        TileEssentiaProvider provider = (TileEssentiaProvider) level.getBlockEntity(providerPos);
        // The inventory is fetched once; later calls to getAvailableStacks on it show what the
        // ticks added.
        MEStorage network = provider.getMainNode().getGrid().getStorageService().getInventory();

        ItemStack connector = new ItemStack(ModItems.WIRELESS_CONNECTOR.get());
        // The same connector stack is sneak-used on the receiver first and then on the provider,
        // with the top face as the clicked side.
        for (BlockPos pos : new BlockPos[] {receiverPos, providerPos}) {
            GBLaunch.sneakUse(player, pos, connector, Direction.UP);
        }
        assertEquals(providerPos, ((TileEssentiaProviderConnection) level.getBlockEntity(receiverPos)).getLinkedProviderPos());
        assertTrue(level.getBlockState(receiverPos).getValue(ModBlocks.CONNECTED));
        assertEquals(1, provider.getLinkedReceivers().size());

        // Twenty ticks are enough for the full 20 fire to move. Thaumcraft's FIRE aspect appears
        // in ME storage under the key thaumcraft:ignis.
        GBLaunch.tick(20);
        assertEquals(20, network.getAvailableStacks().get(AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis"))));
        assertEquals(0, ((ArcaneAlembicBlockEntity) level.getBlockEntity(receiverPos.below())).getAmount());
    }

    @Test
    void theInfusionMatrixDrawsNetworkEssentiaThroughAPoweredInfusionProvider() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos matrixPos = new BlockPos(8030, 64, 20);
        // The provider stands three blocks east of the matrix, not touching it.
        BlockPos providerPos = matrixPos.offset(3, 0, 0);
        level.setBlock(matrixPos, TCBlocks.INFUSION_MATRIX.get().defaultBlockState(), 3);
        GBLaunch.place(player, providerPos, ModItems.INFUSION_PROVIDER_ITEM.get());
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        AEssentiaKey aqua = AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "aqua"));
        // The cell is filled with 5 aqua before it goes into the drive, so the network starts with
        // that amount.
        BasicCellInventory.createInventory(cell, null).insert(aqua, 5, Actionable.MODULATE, IActionSource.empty());
        // The drive goes on the provider's east side, and using the cell on it inserts the cell.
        GBLaunch.place(player, providerPos.east(), AEBlocks.DRIVE);
        GBLaunch.use(player, providerPos.east(), cell, Direction.UP);
        BlockEntity matrix = level.getBlockEntity(matrixPos);

        // Nothing powers the grid yet, so the drain of WATER (stored as aqua) must fail.
        assertFalse(EssentiaHandler.drainEssentia(matrix, Aspect.WATER, null, 12));
        // The creative energy cell on the west side powers the provider's grid. Without it, the
        // next drain would fail as the one above did.
        GBLaunch.place(player, providerPos.west(), AEBlocks.CREATIVE_ENERGY_CELL);
        assertTrue(EssentiaHandler.drainEssentia(matrix, Aspect.WATER, null, 12));
        IGrid grid = ((TileInfusionProvider) level.getBlockEntity(providerPos)).getMainNode().getGrid();
        // One unit was taken, so the stored aqua drops from 5 to 4.
        assertEquals(4, grid.getStorageService().getInventory().getAvailableStacks().get(aqua));
    }
}
