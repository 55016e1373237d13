package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.me.Grid;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.items.ItemEssentiaCell;
import garlebex.init.ModItems;

/** Essentia as an AE2 resource: cells (J3) and the grid essentia service (J5), after the mod has started (J1). */
class EssentiaStorageJobsTest {
    private static final ResourceLocation IGNIS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis");
    private static final ResourceLocation AQUA = ResourceLocation.fromNamespaceAndPath("thaumcraft", "aqua");

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        Launcher launcher = new Launcher(Dist.DEDICATED_SERVER, new PrintStream(OutputStream.nullOutputStream()));
        launcher.load();
        launcher.startServer();
    }

    @Test
    void cellStoresWithinCapacityAndPartition() {
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        BasicCellInventory inv = BasicCellInventory.createInventory(cell, null);
        IActionSource src = IActionSource.empty();
        long capacity = inv.getTotalBytes() - ((ItemEssentiaCell) cell.getItem()).getBytesPerType(cell);

        assertEquals(capacity, inv.insert(AEssentiaKey.of(IGNIS), capacity + 100, Actionable.MODULATE, src));
        assertEquals(40, inv.extract(AEssentiaKey.of(IGNIS), 40, Actionable.MODULATE, src));
        assertEquals(capacity - 40, inv.getAvailableStacks().get(AEssentiaKey.of(IGNIS)));

        ItemEssentiaCell.addAspectToPartition(cell, AQUA);
        assertEquals(0, inv.insert(AEssentiaKey.of(IGNIS), 10, Actionable.MODULATE, src));
    }

    @Test
    void gridServiceInjectsAndExtractsThroughMountedCell() {
        Grid grid = new Grid();
        grid.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        grid.getStorageService().mount(BasicCellInventory.createInventory(new ItemStack(ModItems.ESSENTIA_CELL_4K.get()), null));
        IEssentiaGrid essentia = grid.getService(IEssentiaGrid.class);

        assertEquals(50, essentia.injectEssentia(IGNIS, 50, false));
        assertEquals(50, essentia.getEssentiaAmount(IGNIS));
        assertEquals(20, essentia.extractEssentia(IGNIS, 20, false));
        assertEquals(30, grid.getStorageService().getInventory().getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
    }
}
