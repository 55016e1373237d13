/*
 * Checks three AE2 behaviours of the add-on in a running level from GBLaunch: which terminals
 * accept essentia keys, filling a phial from a terminal, and setting an export bus filter from a
 * phial. Each test places its parts through place at x 8120 with its own z, so no test builds on
 * another's blocks. It then opens menus and drives them as a player would.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.me.cells.BasicCellInventory;
import appeng.menu.slot.FakeSlot;
import appeng.parts.AEBasePart;
import appeng.parts.reporting.AbstractTerminalPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.registry.TCItems;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.common.network.EssentiaTerminalFillC2SPacket;
import garlebex.common.parts.EssentiaBusPartBase;
import garlebex.init.ModItems;

/** The jobs that run through 008's mixins into the AE2 stand-in, applied by the launcher through Sponge Mixin. */
class AE2MixinJobsTest {
    /**
     * Compared as AE keys through AEssentiaKey.of(IGNIS), while phial contents are read as
     * Aspect.FIRE, so the tests expect the two to be the same aspect.
     */
    private static final ResourceLocation IGNIS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis");

    /** The part a player places with that item on top of a stone block at base. */
    private static AEBasePart place(ServerPlayer player, BlockPos base, ItemStack item) throws Exception {
        ServerLevel level = GBLaunch.level();
        // Flag 3 updates neighbours and sends the change to clients; the stone gives the part a
        // face to attach to.
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        GBLaunch.use(player, base, item, Direction.UP);
        // The part sits in the cable bus created above the stone, on its DOWN side facing the
        // block; if no cable bus was placed, the casts throw and the test fails.
        return (AEBasePart) ((CableBusBlockEntity) level.getBlockEntity(base.above())).getPart(Direction.DOWN);
    }

    /** J8: an ordinary terminal (the arcane crafting terminal) works without essentia; the essentia terminal keeps it. */
    @Test
    void essentiaIsSwitchedOffOnTerminalsOtherThanTheEssentiaTerminal() throws Exception {
        ServerPlayer player = GBLaunch.player();
        AbstractTerminalPart arcane = (AbstractTerminalPart) place(player, new BlockPos(8120, 64, 0), new ItemStack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM.get()));
        // Placed four blocks further along z than the first, so the two terminals have separate
        // cable buses.
        AbstractTerminalPart essentia = (AbstractTerminalPart) place(player, new BlockPos(8120, 64, 4), new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get()));
        assertFalse(arcane.getKeyTypeSelection().isEnabled(AEssentiaKeyType.INSTANCE));
        assertTrue(essentia.getKeyTypeSelection().isEnabled(AEssentiaKeyType.INSTANCE));
    }

    /** J7: an empty phial right-clicked on the terminal's ignis row (the fill packet its screen sends) is filled from the grid. */
    @Test
    void aPhialClickedOnAnEssentiaRowOfTheTerminalIsFilledFromTheGrid() throws Exception {
        ServerPlayer player = GBLaunch.player();
        AbstractTerminalPart terminal = (AbstractTerminalPart) place(player, new BlockPos(8120, 64, 8), new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get()));
        IGrid grid = terminal.getGridNode().getGrid();
        // Powers the grid so the storage service can extract for the fill.
        grid.getEnergyService().injectPower(1000, Actionable.MODULATE);
        // A fresh 1k cell with no save provider, filled with 20 ignis and mounted directly on the
        // grid's storage service.
        BasicCellInventory cell = BasicCellInventory.createInventory(new ItemStack(ModItems.ESSENTIA_CELL_1K.get()), null);
        cell.insert(AEssentiaKey.of(IGNIS), 20, Actionable.MODULATE, IActionSource.empty());
        grid.getStorageService().mount(cell);
        // Opening the terminal makes player.containerMenu the terminal menu whose id the fill
        // packet carries.
        terminal.onUseWithoutItem(player, Vec3.atCenterOf(new BlockPos(8120, 65, 8)));
        // Clearing the inventory first means the only essentia container found afterwards is the
        // filled phial.
        player.getInventory().clearContent();
        ItemStack phial = new ItemStack(TCItems.GLASS_PHIAL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, phial);

        PacketDistributor.sendToServer(EssentiaTerminalFillC2SPacket.create(player.containerMenu.containerId, IGNIS, phial));
        // The 20 ignis in the cell minus the 8 a phial takes leaves 12.
        assertEquals(12, cell.getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
        ItemStack filled = player.getInventory().items.stream().filter(s -> s.getItem() instanceof IEssentiaContainerItem).findFirst().orElseThrow();
        assertEquals(8, ((IEssentiaContainerItem) filled.getItem()).getAspects(filled).getAmount(Aspect.FIRE));
    }

    /** J27: a phial of ignis put into a filter slot of an export bus sets the filter to ignis essentia. */
    @Test
    void aPhialPutIntoAnExportBusFilterSlotFiltersItsAspect() throws Exception {
        ServerPlayer player = GBLaunch.player();
        EssentiaBusPartBase bus = (EssentiaBusPartBase) place(player, new BlockPos(8120, 64, 12), new ItemStack(ModItems.ESSENTIA_EXPORT_BUS.get()));
        // Opens the bus menu so its filter slots are in player.containerMenu.
        bus.onUseWithoutItem(player, Vec3.atCenterOf(new BlockPos(8120, 65, 12)));
        ItemStack phial = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
        ((IEssentiaContainerItem) phial.getItem()).setAspects(phial, new AspectList().add(Aspect.FIRE, 8));
        player.containerMenu.setCarried(phial);
        // The first FakeSlot in the menu is taken as filter slot 0, the one checked below.
        int filterSlot = player.containerMenu.slots.indexOf(player.containerMenu.slots.stream().filter(s -> s instanceof FakeSlot).findFirst().orElseThrow());

        // A left PICKUP click on that fake slot while carrying the filled phial is what sets the
        // filter.
        player.containerMenu.clicked(filterSlot, 0, ClickType.PICKUP, player);
        assertEquals(AEssentiaKey.of(IGNIS), bus.getConfig().getKey(0));
    }
}
