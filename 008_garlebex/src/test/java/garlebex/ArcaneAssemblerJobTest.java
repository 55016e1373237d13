package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.me.cells.BasicCellInventory;
import appeng.menu.me.crafting.CraftConfirmMenu;

import mezz.jei.library.PluginRegistrations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.integration.jei.JeiArcaneRecipe;

import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.common.integration.tc.ArcaneCraftingPattern;
import garlebex.common.inventory.HandlerKnowledgeCore;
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
        ItemStack core = new ItemStack(ModItems.KNOWLEDGE_CORE.get());
        new HandlerKnowledgeCore(core).addPattern(new ArcaneCraftingPattern(new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 1),
                component, new ItemStack[] {AEItems.CERTUS_QUARTZ_CRYSTAL.stack()}, "ESSENTIASTORAGE"));
        GBLaunch.use(player, pos, ItemStack.EMPTY, Direction.UP);
        player.containerMenu.setCarried(core);
        player.containerMenu.clicked(36, 0, ClickType.PICKUP, player);
        player.closeContainer();
        GBLaunch.tick(2);

        // The arcane terminal on the drive; JEI's transfer with Ctrl held asks for the missing component to be crafted.
        GBLaunch.sneakUse(player, pos.east().above(), new ItemStack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM.get()), Direction.UP);
        GBLaunch.use(player, pos.east().above(2), ItemStack.EMPTY, Direction.DOWN);
        JeiArcaneRecipe wanting = new JeiArcaneRecipe(ResourceLocation.fromNamespaceAndPath("garlebex", "test"), List.of(List.of(component)),
                new ItemStack(ModItems.STORAGE_COMPONENT_4K.get()), new AspectList(), "", true);
        InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, true);
        try {
            new garlebex.integration.jei.ThEUseArcaneRecipeTransfer(new PluginRegistrations())
                    .transferRecipe((ContainerArcaneCraftingTerminal) player.containerMenu, wanting, null, player, false, true);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, false);
        }
        ((CraftConfirmMenu) player.containerMenu).startJob();

        IGrid grid = assembler.getGridNode(null).getGrid();
        for (int i = 0; i < 40 && grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(component)) == 0; i++) {
            GBLaunch.tick(20);
        }
        assertEquals(1, grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(component)));
        assertEquals(0, grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(AEItems.CERTUS_QUARTZ_CRYSTAL)));
        assertTrue(node.getVis(Aspect.FIRE) < 1000);
    }
}
