package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;


import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.me.cells.BasicCellInventory;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

import garlebex.common.parts.VisInterfacePart;
import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.init.ModItems;

/**
 * An arcane assembler on a network, linked by memory card to a vis interface P2P under a relay on an energized node
 * (J15), offers its knowledge core's pattern; a craft asked for from the arcane terminal through JEI (Ctrl) and
 * started in the confirm menu is pushed to it once its input is stored, and crafted with the relay's vis into the
 * network (J14, J17 with the research known).
 */
class ArcaneAssemblerJobTest {

    @Test
    void aCraftAskedForFromTheTerminalIsMadeByTheAssemblerWithVisFromTheInterface() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        TCResearchManager.complete(player, "ESSENTIASTORAGE");
        BlockPos nodePos = new BlockPos(8060, 70, 0);
        level.setBlock(nodePos.below(), TCBlocks.NODE_STABILIZER.get().defaultBlockState(), 3);
        level.setBlock(nodePos.above(), TCBlocks.NODE_TRANSDUCER.get().defaultBlockState(), 3);
        level.setBlock(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        AspectList primals = new AspectList().add(Aspect.FIRE, 1000).add(Aspect.ORDER, 1000);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.getBlockEntity(nodePos);
        node.loadNodeSnapshot(primals, primals, NodeType.NORMAL, null, "assembler-node");
        GBLaunch.tick(1);
        node.setEnergized(true);

        BlockPos relay = nodePos.offset(4, 0, 0);
        level.setBlock(relay, TCBlocks.VIS_RELAY.get().defaultBlockState(), 3);
        GBLaunch.sneakUse(player, relay, new ItemStack(ModItems.VIS_INTERFACE.get()), Direction.DOWN);
        VisInterfacePart tunnel = (VisInterfacePart) ((CableBusBlockEntity) level.getBlockEntity(relay.below())).getPart(Direction.UP);
        ItemStack card = AEItems.MEMORY_CARD.stack();
        GBLaunch.sneakUse(player, relay.below(), card, Direction.UP);
        assertEquals(tunnel.getFrequency(), card.get(AEComponents.EXPORTED_P2P_FREQUENCY));
        GBLaunch.tick(40);

        BlockPos pos = relay.below().east();
        ItemStack certusCell = AEItems.ITEM_CELL_1K.stack();
        BasicCellInventory.createInventory(certusCell, null).insert(AEItemKey.of(AEItems.CERTUS_QUARTZ_CRYSTAL), 1,
                Actionable.MODULATE, IActionSource.empty());
        GBLaunch.network(player, pos.east(), certusCell);
        GBLaunch.place(player, pos, ModItems.ARCANE_ASSEMBLER_ITEM.get());
        TileArcaneAssembler assembler = (TileArcaneAssembler) level.getBlockEntity(pos);
        GBLaunch.use(player, pos, card, Direction.UP);

        ItemStack component = new ItemStack(ModItems.STORAGE_COMPONENT_1K.get());
        // JEI's transfer with Ctrl held in the arcane terminal asks for the missing component to be crafted.
        GBLaunch.askForTheCoresComponent(player, pos, new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 1)).startJob();

        IGrid grid = assembler.getGridNode(null).getGrid();
        for (int i = 0; i < 40 && grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(component)) == 0; i++) {
            GBLaunch.tick(20);
        }
        assertEquals(1, grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(component)));
        assertEquals(0, grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(AEItems.CERTUS_QUARTZ_CRYSTAL)));
        assertTrue(node.getVis(Aspect.FIRE) < 1000);
    }
}
