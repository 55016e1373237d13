package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlocks;

import garlebex.common.integration.tc.ArcaneCraftingPattern;
import garlebex.common.integration.tc.PatternResearchHelper;
import garlebex.common.inventory.HandlerKnowledgeCore;
import garlebex.common.parts.VisInterfacePart;
import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.init.ModBlocks;
import garlebex.init.ModItems;

/**
 * The arcane assembler offers its knowledge core's patterns to the network and crafts a pushed one with vis drawn
 * through the vis interface P2P from a relay on an energized node, delivering the result to ME storage (J14, J15);
 * the pattern names the research the crafting gate asks for (J17).
 */
class ArcaneAssemblerJobTest {

    @Test
    void aPushedCorePatternIsCraftedWithVisFromTheInterfaceAndStoredInTheNetwork() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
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
        ItemStack visInterface = new ItemStack(ModItems.VIS_INTERFACE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, visInterface);
        player.gameMode.useItemOn(player, player.serverLevel(), visInterface, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(relay), Direction.DOWN, relay, false));
        VisInterfacePart tunnel = (VisInterfacePart) ((CableBusBlockEntity) level.getBlockEntity(relay.below())).getPart(Direction.UP);
        tunnel.setFrequency((short) 7);
        GBLaunch.tick(40);

        BlockPos pos = relay.below().east();
        level.setBlock(pos, ModBlocks.ARCANE_ASSEMBLER.get().defaultBlockState(), 3);
        TileArcaneAssembler assembler = (TileArcaneAssembler) level.getBlockEntity(pos);
        IGridNode gridNode = assembler.getGridNode(null);
        IGrid grid = gridNode.getGrid();
        grid.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        // An item store on the network takes the result.
        KeyCounter stored = new KeyCounter();
        grid.getStorageService().mount(new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                if (mode == Actionable.MODULATE) {
                    stored.add(what, amount);
                }
                return amount;
            }
        });
        // A memory card that copied the tunnel's frequency links the assembler to it.
        ItemStack card = new ItemStack(Items.PAPER);
        card.set(AEComponents.EXPORTED_P2P_FREQUENCY, (short) 7);
        assembler.onMemoryCardActivate(player, new IMemoryCard() { }, card);

        ItemStack core = new ItemStack(ModItems.KNOWLEDGE_CORE.get());
        ItemStack component = new ItemStack(ModItems.STORAGE_COMPONENT_1K.get());
        new HandlerKnowledgeCore(core).addPattern(new ArcaneCraftingPattern(new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 1),
                component, new ItemStack[] {AEItems.CERTUS_QUARTZ_CRYSTAL.stack()}, "ESSENTIASTORAGE"));
        assembler.getInternalInventory().setItem(TileArcaneAssembler.KCORE_SLOT, core);
        List<IPatternDetails> patterns = assembler.getAvailablePatterns();
        assertEquals(1, patterns.size());
        // The research gate on crafting jobs reads the research the pattern needs.
        assertEquals("ESSENTIASTORAGE", PatternResearchHelper.getResearch(patterns.get(0)));
        assertTrue(assembler.pushPattern(patterns.get(0), new KeyCounter[0]));

        for (int i = 0; i < 40 && assembler.isCrafting(); i++) {
            assembler.tickingRequest(gridNode, 20);
        }
        assertEquals(1, stored.get(AEItemKey.of(component)));
        assertTrue(node.getVis(Aspect.FIRE) < 1000);
    }
}
