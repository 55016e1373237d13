/*
 * Each test puts essentia parts on a cable bus above a Thaumcraft jar with busOnJar, or on stone
 * for the emitter. It connects them with GBLaunch.network, ticks the server, and then reads the
 * jars' amounts and the grid inventory through network(part). Jars are filled with Aspect.FIRE
 * while the network is queried for IGNIS, so the assertions expect fire essentia to be stored
 * under that key. Each test uses its own z position, so no two tests share blocks.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.registry.TCBlocks;

import garlebex.common.container.ContainerEssentiaLevelEmitter;
import garlebex.common.container.ContainerEssentiaStorageBus;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.parts.EssentiaBusPartBase;
import garlebex.common.parts.EssentiaLevelEmitterPart;
import garlebex.common.parts.EssentiaStorageBusPart;
import garlebex.init.ModItems;

/**
 * The essentia parts on a cable bus: the import bus pulls a jar's essentia into ME storage, the export bus pushes
 * its filtered aspect into another jar and the storage bus offers a jar as ME storage, partitioned to what it holds
 * (J9); the level emitter compares the network's amount with the value set in
 * its menu (J10). Each sits beside a network the player built (energy cell, drive, cell); the grid ticks the parts.
 */
class EssentiaBusJobsTest {
    /**
     * Key the tests read and insert. The jars are filled with Aspect.FIRE, and the amounts show up
     * under this key.
     */
    private static final AEssentiaKey IGNIS = AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis"));

    /** A jar at pos with a bus of that item placed on its top, as a player places it (sneaking, so the jar is not used); returns the bus part. */
    private static EssentiaBusPartBase busOnJar(ServerPlayer player, BlockPos jar, ItemStack busItem) throws Exception {
        ServerLevel level = GBLaunch.level();
        // Flag 3 updates neighbours and clients. The jar must exist before the sneak use, which
        // needs a block to be used on.
        level.setBlock(jar, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        GBLaunch.sneakUse(player, jar, busItem, Direction.UP);
        // Using the jar's UP face puts a cable bus at jar.above(), with the part on its DOWN side
        // facing the jar. Any other part type there would throw ClassCastException.
        return (EssentiaBusPartBase) ((CableBusBlockEntity) level.getBlockEntity(jar.above())).getPart(Direction.DOWN);
    }

    private static MEStorage network(EssentiaBusPartBase part) {
        // Reads the whole grid inventory, so its counts cover every storage on that grid, not just
        // this part.
        return part.getGridNode().getGrid().getStorageService().getInventory();
    }

    @Test
    void theImportBusFillsTheNetworkAndTheExportBusEmptiesItIntoAJar() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos source = new BlockPos(8050, 64, 0);
        EssentiaBusPartBase importBus = busOnJar(player, source, new ItemStack(ModItems.ESSENTIA_IMPORT_BUS.get()));
        ((JarBlockEntity) level.getBlockEntity(source)).addToContainer(Aspect.FIRE, 10);
        // The network is built at source.above().east(), next to the bus. The 1K essentia cell
        // gives the imported essentia room.
        GBLaunch.network(player, source.above().east(), new ItemStack(ModItems.ESSENTIA_CELL_1K.get()));

        // After 40 ticks all 10 units must have left the jar and be counted in the network.
        GBLaunch.tick(40);
        assertEquals(0, ((JarBlockEntity) level.getBlockEntity(source)).getAmount());
        assertEquals(10, network(importBus).getAvailableStacks().get(IGNIS));

        // Two blocks east puts the export bus at target.above(), which also borders
        // source.above().east(), where the network was built.
        BlockPos target = source.east(2);
        EssentiaBusPartBase exportBus = busOnJar(player, target, new ItemStack(ModItems.ESSENTIA_EXPORT_BUS.get()));
        GBLaunch.tick(40);
        // With no filter set, the export bus moves nothing into the empty target jar.
        assertEquals(0, ((JarBlockEntity) level.getBlockEntity(target)).getAmount());

        exportBus.getConfig().setStack(0, new GenericStack(IGNIS, 1));
        // 60 ticks for all 10 units to reach the target jar, leaving the network at 0.
        GBLaunch.tick(60);
        assertEquals(10, ((JarBlockEntity) level.getBlockEntity(target)).getAmount());
        assertEquals(0, network(exportBus).getAvailableStacks().get(IGNIS));
    }

    @Test
    void anImportBusFilteredToAnotherAspectPutsWhatItTookBack() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos source = new BlockPos(8050, 64, 16);
        EssentiaBusPartBase importBus = busOnJar(player, source, new ItemStack(ModItems.ESSENTIA_IMPORT_BUS.get()));
        ((JarBlockEntity) level.getBlockEntity(source)).addToContainer(Aspect.FIRE, 10);
        // Filtered to aqua while the jar holds only fire, and set before the network is built.
        importBus.getConfig().setStack(0, new GenericStack(AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "aqua")), 1));
        GBLaunch.network(player, source.above().east(), new ItemStack(ModItems.ESSENTIA_CELL_1K.get()));

        GBLaunch.tick(40);
        // After 40 ticks the jar must still hold all 10 and the network no ignis.
        assertEquals(10, ((JarBlockEntity) level.getBlockEntity(source)).getAmount());
        assertEquals(0, network(importBus).getAvailableStacks().get(IGNIS));
    }

    @Test
    void theStorageBusOffersItsJarToTheNetworkAndPartitionsToItsContents() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos jar = new BlockPos(8050, 64, 12);
        EssentiaStorageBusPart bus = (EssentiaStorageBusPart) busOnJar(player, jar, new ItemStack(ModItems.ESSENTIA_STORAGE_BUS.get()));
        ((JarBlockEntity) level.getBlockEntity(jar)).addToContainer(Aspect.FIRE, 10);
        // No cells are passed, so the 10 counted next come from the jar through the storage bus.
        GBLaunch.network(player, jar.above().east());
        MEStorage network = network(bus);
        assertEquals(10, network.getAvailableStacks().get(IGNIS));
        // Worked through the jar: 10 + 5 inserted = 15, then 4 extracted leaves 11.
        assertEquals(5, network.insert(IGNIS, 5, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(15, ((JarBlockEntity) level.getBlockEntity(jar)).getAmount());
        assertEquals(4, network.extract(IGNIS, 4, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(11, ((JarBlockEntity) level.getBlockEntity(jar)).getAmount());
        // A simulated insert of 100 is capped at the jar's free room, CAPACITY - 11, and leaves
        // the jar unchanged.
        assertEquals(JarBlockEntity.CAPACITY - 11, network.insert(IGNIS, 100, Actionable.SIMULATE, IActionSource.empty()));

        // Opens the bus's menu as an empty-hand click would. partition() then sets the filter from
        // the jar's contents: ignis in slot 0 and nothing in slot 1.
        bus.onUseWithoutItem(player, Vec3.atCenterOf(jar.above()));
        ((ContainerEssentiaStorageBus) player.containerMenu).partition();
        assertEquals(IGNIS, bus.getConfig().getKey(0));
        assertNull(bus.getConfig().getKey(1));
    }

    @Test
    void aSecondPartClickedOntoTheJarsCableBusTakesTheFreeSideClicked() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos jar = new BlockPos(8050, 64, 20);
        busOnJar(player, jar, new ItemStack(ModItems.ESSENTIA_IMPORT_BUS.get()));
        ItemStack second = new ItemStack(ModItems.ESSENTIA_STORAGE_BUS.get());
        // The second part is used on the NORTH face of the cable bus that busOnJar placed above
        // the jar.
        GBLaunch.use(player, jar.above(), second, Direction.NORTH);
        CableBusBlockEntity bus = (CableBusBlockEntity) level.getBlockEntity(jar.above());
        assertTrue(bus.getPart(Direction.NORTH) instanceof EssentiaStorageBusPart);
        assertTrue(bus.getPart(Direction.DOWN) instanceof EssentiaBusPartBase);
        // The used stack is consumed to empty once the part is placed, while the import bus stays
        // on DOWN.
        assertTrue(second.isEmpty());
    }

    @Test
    void theLevelEmitterEmitsOnceTheNetworkHoldsTheAmountSetInItsMenu() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos base = new BlockPos(8050, 64, 8);
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        // Used on stone's UP face, the emitter goes on a cable bus at base.above(), on that bus's
        // DOWN side.
        GBLaunch.use(player, base, new ItemStack(ModItems.ESSENTIA_LEVEL_EMITTER.get()), Direction.UP);
        EssentiaLevelEmitterPart emitter = (EssentiaLevelEmitterPart) ((CableBusBlockEntity) level.getBlockEntity(base.above()))
                .getPart(Direction.DOWN);
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        // 3 ignis go into the cell before it joins the network.
        BasicCellInventory.createInventory(cell, null).insert(IGNIS, 3, Actionable.MODULATE, IActionSource.empty());
        GBLaunch.network(player, base.above().east(), cell);
        emitter.getConfig().setStack(0, new GenericStack(IGNIS, 1));

        emitter.onUseWithoutItem(player, Vec3.atCenterOf(base.above()));
        ((ContainerEssentiaLevelEmitter) player.containerMenu).setReportingValue(5);
        GBLaunch.tick(20);
        // 3 is below 5, so no power is output.
        assertEquals(0, emitter.isProvidingWeakPower());

        // 3 more makes 6, at or above 5, so the emitter reports level 6 and outputs full strength
        // 15.
        emitter.getGridNode().getGrid().getStorageService().getInventory().insert(IGNIS, 3, Actionable.MODULATE, IActionSource.empty());
        GBLaunch.tick(20);
        assertEquals(6, emitter.getCurrentLevel());
        assertEquals(15, emitter.isProvidingWeakPower());
    }
}
