/*
 * Tests essentia as an AE2 key type. They cover how a key round-trips through a packet buffer, how
 * an essentia cell limits inserts by its bytes and by its partition, and how a cell comes apart
 * when sneak-used. They also cover how the grid's essentia service and EssentiaFillHelper move
 * essentia between ME storage and phials. The drive test places blocks in the shared level at its
 * own position. The phial test instead mounts a cell on a bare Grid with no blocks.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKeyTypesInternal;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;
import appeng.me.cells.BasicCellInventory;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaContainerItem;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.common.container.EssentiaFillHelper;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.common.items.ItemEssentiaCell;
import garlebex.init.ModItems;

/**
 * Essentia as an AE2 resource: its key type (J2), cells (J3), the grid essentia service over a cell in a drive (J3, J5) and phials filled from
 * and emptied into ME storage as the terminal does (J7), after the mod has started (J1).
 */
class EssentiaStorageJobsTest {
    /**
     * Aspect ids, used both for AEssentiaKey.of and for the IEssentiaGrid calls, which take the id
     * directly.
     */
    private static final ResourceLocation IGNIS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis");
    private static final ResourceLocation AQUA = ResourceLocation.fromNamespaceAndPath("thaumcraft", "aqua");

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        // Called only for its side effect, and before any test runs.
        GBLaunch.player();
    }

    @Test
    void essentiaKeyTypeIsRegisteredWithAe2AndKeysTravelByAspectId() {
        // assertSame checks that AE2's registry holds this exact singleton, not just an equal
        // object.
        assertSame(AEssentiaKeyType.INSTANCE, AEKeyTypesInternal.get(AEssentiaKeyType.ID));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        AEssentiaKey.STREAM_CODEC.encode(buf, AEssentiaKey.of(IGNIS));
        // The key read back from the buffer must equal the one written.
        assertEquals(AEssentiaKey.of(IGNIS), AEssentiaKeyType.INSTANCE.readFromPacket(buf));
        // An id with no aspect gives null rather than a key.
        assertNull(AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "no_such_aspect")));
    }

    @Test
    void cellStoresWithinCapacityAndPartition() {
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        BasicCellInventory inv = BasicCellInventory.createInventory(cell, null);
        IActionSource src = IActionSource.empty();
        // Capacity is the cell's total bytes less one type's byte cost. Hypothetically, 1024 bytes
        // with 8 per type would leave 1016 units of a single aspect.
        long capacity = inv.getTotalBytes() - ((ItemEssentiaCell) cell.getItem()).getBytesPerType(cell);

        // Asking for capacity + 100 stores exactly capacity; the excess is refused.
        assertEquals(capacity, inv.insert(AEssentiaKey.of(IGNIS), capacity + 100, Actionable.MODULATE, src));
        assertEquals(40, inv.extract(AEssentiaKey.of(IGNIS), 40, Actionable.MODULATE, src));
        // 40 taken out leaves capacity - 40.
        assertEquals(capacity - 40, inv.getAvailableStacks().get(AEssentiaKey.of(IGNIS)));

        ItemEssentiaCell.addAspectToPartition(cell, AQUA);
        // Once partitioned to aqua, the cell refuses ignis entirely, although it still has room.
        assertEquals(0, inv.insert(AEssentiaKey.of(IGNIS), 10, Actionable.MODULATE, src));
    }

    @Test
    void sneakUsedInHandOnlyAnEmptyCellComesApartIntoItsComponentAndCasing() throws Exception {
        ServerPlayer player = GBLaunch.player();
        player.getInventory().clearContent();
        ItemStack filled = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        BasicCellInventory.createInventory(filled, null).insert(AEssentiaKey.of(IGNIS), 10, Actionable.MODULATE, IActionSource.empty());
        // Three cells in turn: a filled 1K, a creative cell and an empty 1K.
        for (ItemStack cell : new ItemStack[] {filled, new ItemStack(ModItems.ESSENTIA_CELL_CREATIVE.get()), new ItemStack(ModItems.ESSENTIA_CELL_1K.get())}) {
            sneakUseInHand(player, cell);
            // For the filled and creative cells the hand still holds the same stack object. For
            // the empty 1K it must not.
            assertEquals(cell == filled || cell.is(ModItems.ESSENTIA_CELL_CREATIVE.get()), player.getMainHandItem() == cell);
        }
        // The filled cell keeps its 10 ignis.
        assertEquals(10, BasicCellInventory.createInventory(filled, null).getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
        // The empty 1K gave its component and casing to the inventory cleared at the start.
        assertTrue(player.getInventory().contains(new ItemStack(ModItems.STORAGE_COMPONENT_1K.get())));
        assertTrue(player.getInventory().contains(new ItemStack(ModItems.STORAGE_CASING.get())));
    }

    @Test
    void anEmptyCellTakenApartWithAFullInventoryDropsItsComponentAndCasing() throws Exception {
        ServerPlayer player = GBLaunch.player();
        // Slots 0 to 35 filled with diamonds, so the parts cannot fit and must drop.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.DIAMOND));
        }
        sneakUseInHand(player, new ItemStack(ModItems.ESSENTIA_CELL_4K.get()));
        List<ItemStack> drops = GBLaunch.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2))
                .stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(drop -> drop.is(ModItems.STORAGE_COMPONENT_4K.get())));
        assertTrue(drops.stream().anyMatch(drop -> drop.is(ModItems.STORAGE_CASING.get())));
        // Cleared so later tests do not start with a full inventory.
        player.getInventory().clearContent();
    }

    /** The player holds the cell and uses it in the air while sneaking. */
    private static void sneakUseInHand(ServerPlayer player, ItemStack cell) throws ReflectiveOperationException {
        player.setItemInHand(InteractionHand.MAIN_HAND, cell);
        // Sneaking is set only around the use and reset after, so later tests do not see a
        // sneaking player.
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, GBLaunch.level(), cell, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    @Test
    void gridServiceInjectsAndExtractsThroughACellInAPlacedDrive() throws Exception {
        BlockPos pos = new BlockPos(8100, 64, 0);
        GBLaunch.network(GBLaunch.player(), pos, new ItemStack(ModItems.ESSENTIA_CELL_4K.get()));
        // The drive sits at pos.above(); its grid node gives the grid.
        IGrid grid = ((DriveBlockEntity) GBLaunch.level().getBlockEntity(pos.above())).getGridNode(null).getGrid();
        IEssentiaGrid essentia = grid.getService(IEssentiaGrid.class);

        // With false as the last argument, essentia really moves: 50 in, 20 out.
        assertEquals(50, essentia.injectEssentia(IGNIS, 50, false));
        assertEquals(50, essentia.getEssentiaAmount(IGNIS));
        assertEquals(20, essentia.extractEssentia(IGNIS, 20, false));
        // 50 - 20 = 30, and the ME inventory must show the same amount as the essentia service.
        assertEquals(30, grid.getStorageService().getInventory().getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
    }

    @Test
    void aPhialFilledFromTheGridCarriesEightOfTheAspectAndEmptiesBackIntoIt() throws Exception {
        ServerPlayer player = GBLaunch.player();
        player.getInventory().clearContent();
        Grid grid = new Grid();
        // A bare grid with 10,000 energy and no blocks. The cell is mounted on it directly.
        grid.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        BasicCellInventory cell = BasicCellInventory.createInventory(new ItemStack(ModItems.ESSENTIA_CELL_1K.get()), null);
        cell.insert(AEssentiaKey.of(IGNIS), 20, Actionable.MODULATE, IActionSource.empty());
        grid.getStorageService().mount(cell);
        MEStorage storage = grid.getStorageService().getInventory();
        Item glassPhial = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "glass_phial"));

        // Filling a glass phial with ignis takes the cell from 20 to 12, so one phial carries 8.
        assertTrue(EssentiaFillHelper.fillContainerFromGrid(storage, grid.getEnergyService(), IActionSource.empty(), player,
                new ItemStack(glassPhial), IGNIS));
        assertEquals(12, cell.getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
        // The filled phial is expected in inventory slot 0, left free by the clear above.
        ItemStack filled = player.getInventory().getItem(0);
        assertEquals(8, ((IEssentiaContainerItem) filled.getItem()).getAspects(filled).getAmount(Aspect.FIRE));

        // Emptying returns the empty glass phial and puts the 8 back: 12 + 8 = 20.
        ItemStack back = EssentiaFillHelper.extractContainerContent(storage, grid.getEnergyService(), IActionSource.empty(), filled);
        assertTrue(back.is(glassPhial));
        assertEquals(20, cell.getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
    }
}
