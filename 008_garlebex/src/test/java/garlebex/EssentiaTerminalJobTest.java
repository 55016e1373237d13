package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.registry.TCItems;

import garlebex.common.container.EssentiaTerminalMenu;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.parts.EssentiaTerminalPart;
import garlebex.init.ModItems;

/** The essentia terminal (J6): placed on a cable bus and opened, it lists the network's essentia and fills a carried jar. */
class EssentiaTerminalJobTest {
    private static final ResourceLocation IGNIS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis");

    @Test
    void theOpenedTerminalListsTheNetworksEssentiaAndFillsACarriedJarFromIt() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos base = new BlockPos(8060, 64, 0);
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        ItemStack item = new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        player.gameMode.useItemOn(player, player.serverLevel(), item, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
        EssentiaTerminalPart terminal = (EssentiaTerminalPart) ((CableBusBlockEntity) level.getBlockEntity(base.above()))
                .getPart(Direction.DOWN);
        IGrid grid = terminal.getGridNode().getGrid();
        grid.getEnergyService().injectPower(1000, Actionable.MODULATE);
        BasicCellInventory cell = BasicCellInventory.createInventory(new ItemStack(ModItems.ESSENTIA_CELL_1K.get()), null);
        cell.insert(AEssentiaKey.of(IGNIS), 20, Actionable.MODULATE, IActionSource.empty());
        grid.getStorageService().mount(cell);

        assertTrue(terminal.onUseWithoutItem(player, Vec3.atCenterOf(base.above())));
        EssentiaTerminalMenu menu = (EssentiaTerminalMenu) player.containerMenu;
        assertEquals(20, menu.getHost().getInventory().getAvailableStacks().get(AEssentiaKey.of(IGNIS)));

        player.getInventory().clearContent();
        menu.setCarried(new ItemStack(TCItems.JAR_OF_ESSENTIA.get()));
        assertTrue(menu.fillContainerFromGrid(IGNIS));
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(0, cell.getAvailableStacks().get(AEssentiaKey.of(IGNIS)));
        ItemStack jar = player.getInventory().getItem(0);
        assertEquals(20, ((IEssentiaContainerItem) jar.getItem()).getAspects(jar).getAmount(Aspect.FIRE));
    }
}
