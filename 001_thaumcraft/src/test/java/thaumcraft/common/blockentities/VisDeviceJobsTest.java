/*
 * Checks three ways a node's vis reaches a wand or focus on the shared launcher overworld. The
 * first test runs a node, stabiliser, powered transducer, two relays and a charge relay over a
 * workbench, then retunes the relays to break the link. The second fills a wand on a recharge
 * pedestal from a node three blocks away, then adds a compound focus. The third buys a focus
 * upgrade at the focal manipulator with experience levels and node vis. Each test uses its own x
 * (6000, 6100, 6200), so their nodes stay apart.
 */
package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.menu.FocalManipulatorMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** Nodes feeding wands and foci: energized through relays to a workbench charger, or drained by a recharge pedestal or the focal manipulator. */
class VisDeviceJobsTest {
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /**
     * Places an aura node and passes the same aspect list as both arguments to loadNodeSnapshot;
     * the name is built from the x coordinate, so nodes of different tests get different names.
     */
    private static AuraNodeBlockEntity node(BlockPos pos, AspectList aspects) throws ReflectiveOperationException {
        level().setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level().getBlockEntity(pos);
        node.loadNodeSnapshot(aspects, aspects, NodeType.NORMAL, null, "node-" + pos.getX());
        return node;
    }

    @Test
    void aStabilisedNodeEnergizedByAPoweredTransducerChargesTheWorkbenchWandThroughRelaysOfOneAttunement() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos nodePos = new BlockPos(6000, 70, 6000);
        level.setBlock(nodePos.below(), TCBlocks.NODE_STABILIZER.get().defaultBlockState(), 3);
        AuraNodeBlockEntity node = node(nodePos, new AspectList().add(Aspect.AIR, 10000).add(Aspect.ORDER, 10000));
        level.setBlock(nodePos.above(), TCBlocks.NODE_TRANSDUCER.get().defaultBlockState(), 3);
        // The redstone block beside the transducer powers it.
        level.setBlock(nodePos.above().east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The relays at x + 6 and x + 11 each sit on stone; with the charger at x + 15, the gaps
        // along the chain are 6, 5 and 4 blocks.
        for (int x : new int[] {6, 11}) {
            level.setBlock(nodePos.offset(x, -1, 0), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(nodePos.offset(x, 0, 0), TCBlocks.VIS_RELAY.get().defaultBlockState(), 3);
        }
        BlockPos chargerPos = nodePos.offset(15, 0, 0);
        level.setBlock(chargerPos.below(), TCBlocks.ARCANE_WORKBENCH.get().defaultBlockState(), 3);
        level.setBlock(chargerPos, TCBlocks.VIS_CHARGE_RELAY.get().defaultBlockState(), 3);
        ArcaneWorkbenchBlockEntity workbench = (ArcaneWorkbenchBlockEntity) level.getBlockEntity(chargerPos.below());
        // The wand goes in workbench slot 10, which is read back later to check its charge.
        workbench.setItem(10, TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false));

        // MAX_COUNT + 5 ticks give the transducer its full count plus a margin before its status
        // is checked.
        TCLaunch.launcher().tick(NodeTransducerBlockEntity.MAX_COUNT + 5);
        assertEquals(1, node.getLock(), "the stabiliser below locks the node");
        assertTrue(node.isEnergized());
        assertEquals(NodeTransducerBlockEntity.STATUS_ENERGIZED, ((NodeTransducerBlockEntity) level.getBlockEntity(nodePos.above())).status());

        TCLaunch.launcher().tick(100);
        ItemStack wand = workbench.getItem(10);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // The node holds only air and order, so those two fill and fire stays at 0.
        assertTrue(wandItem.getVis(wand, Aspect.AIR) > 0 && wandItem.getVis(wand, Aspect.ORDER) > 0);
        assertEquals(0, wandItem.getVis(wand, Aspect.FIRE));

        // A wand attunes the relay by the node to aer and the one by the charger to ignis: they no longer link.
        ServerPlayer player = TCLaunch.player();
        ItemStack tuner = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        // The relay by the node is clicked once and the relay by the charger twice; the second
        // relay's attunement is asserted to be 1.
        TCLaunch.use(player, nodePos.offset(6, 0, 0), tuner);
        TCLaunch.use(player, nodePos.offset(11, 0, 0), tuner);
        TCLaunch.use(player, nodePos.offset(11, 0, 0), tuner);
        assertEquals(1, ((VisRelayBlockEntity) level.getBlockEntity(nodePos.offset(11, 0, 0))).attunement());
        // Five ticks let vis already under way arrive; the air level recorded then must not change
        // over the next 20 ticks, once the relays no longer link.
        TCLaunch.launcher().tick(5);
        int air = wandItem.getVis(wand, Aspect.AIR);
        TCLaunch.launcher().tick(20);
        assertEquals(air, wandItem.getVis(wand, Aspect.AIR));
    }

    @Test
    void theRechargePedestalFillsAWandFromANodeNearbyAndFromItsCompoundsUnderACompoundFocus() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(6100, 70, 6000);
        // The node, three blocks east of and one above the pedestal, holds 300 fire and 5000
        // light.
        AuraNodeBlockEntity node = node(pos.offset(3, 1, 0), new AspectList().add(Aspect.FIRE, 300).add(Aspect.LIGHT, 5000));
        level().setBlock(pos, TCBlocks.WAND_RECHARGE_PEDESTAL.get().defaultBlockState(), 3);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        // Using the wand on the pedestal puts it there, where heldStack() later reads it.
        TCLaunch.use(player, pos, TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false));

        TCLaunch.launcher().tick(60);
        ItemStack wand = ((WandRechargePedestalBlockEntity) level().getBlockEntity(pos)).heldStack();
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        assertTrue(wandItem.getVis(wand, Aspect.FIRE) > 0);
        assertTrue(node.getVis(Aspect.FIRE) < 300);
        // Without a focus, only fire, which the node holds, is drawn; air stays at 0.
        assertEquals(0, wandItem.getVis(wand, Aspect.AIR), "lux is not drawn without a focus");

        // The compound focus placed above the pedestal lets it draw air out of the node's light
        // over the next 60 ticks.
        level().setBlock(pos.above(), TCBlocks.COMPOUND_RECHARGE_FOCUS.get().defaultBlockState(), 3);
        TCLaunch.launcher().tick(60);
        assertTrue(wandItem.getVis(wand, Aspect.AIR) > 0, "the focus draws aer from lux");
    }

    @Test
    void theFocalManipulatorSpendsLevelsAndNodeVisOnAFocusUpgrade() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(6200, 70, 6000);
        AspectList primals = new AspectList();
        // 5000 of each primal keeps the node well supplied for the upgrade's vis.
        for (Aspect primal : Aspect.primals()) {
            primals.add(primal, 5000);
        }
        node(pos.offset(3, 1, 0), primals);
        level().setBlock(pos, TCBlocks.FOCAL_MANIPULATOR.get().defaultBlockState(), 3);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        // An empty-handed use opens the manipulator's menu, which the player's containerMenu then
        // holds.
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        FocalManipulatorMenu menu = (FocalManipulatorMenu) player.containerMenu;
        TCLaunch.putIn(player, new ItemStack(TCItems.FOCUS_FIRE.get()), 0);
        player.giveExperienceLevels(10);
        int levels = player.experienceLevel;

        // The frugal button starts the craft and takes 8 levels at once; levels is read after
        // granting 10, so the check holds whatever the shared player had before.
        assertTrue(menu.clickMenuButton(player, FocusUpgrade.FRUGAL.id()));
        assertEquals(levels - 8, player.experienceLevel);
        // The focus taken out and put back mid-craft keeps the cost: the upgrade still waits for the node's vis.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        menu.clicked(0, 0, ClickType.PICKUP, player);
        TCLaunch.launcher().tick(5);
        assertTrue(menu.remainingTotal() > 0, "the craft still drains vis");
        // After 100 more ticks, the focus in slot 0 carries frugal level 1 and the menu reports
        // size 0.
        TCLaunch.launcher().tick(100);
        assertEquals(1, FocusUpgrade.level(menu.getSlot(0).getItem(), FocusUpgrade.FRUGAL));
        assertEquals(0, menu.size(), "the craft is over");
    }
}
