/*
 * Runs a whole contemplator job on the live server. It places a contemplator three blocks west of
 * an aura node loaded with 2000 each of water, earth and order vis. It then shift-clicks a
 * complexity-1 research note and two knowledge fragments in from the hotbar. Essentia jars are
 * added only after the machine reports that it is waiting for essentia. After 300 ticks the note
 * must be complete, the status must read complete and one fragment must remain. The finally block
 * closes the menu, empties the inventory, removes each placed block and returns the shared player,
 * so that later tests start without them.
 */
package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.blockentity.ArcaneContemplatorBlockEntity;
import thaumcraft.celestial.common.menu.ArcaneContemplatorMenu;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.TCResearchIndex;

class ArcaneContemplatorJobTest {

    /**
     * The checks go through the menu's synced getters and the block entity's slots, following the
     * same path a player's clicks take.
     */
    @Test
    void aNoteShiftClickedIntoTheContemplatorIsFinishedFromTubeEssentiaAndNodeVis() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        BlockPos pos = new BlockPos(-8400, 64, 0);
        BlockPos nodePos = pos.east(3);
        level.setBlock(pos, CelestialBlocks.ARCANE_CONTEMPLATOR.get().defaultBlockState(), 3);
        level.setBlock(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        // The same list is passed as both vis arguments of loadNodeSnapshot.
        AspectList vis = new AspectList().add(Aspect.WATER, 2000).add(Aspect.EARTH, 2000).add(Aspect.ORDER, 2000);
        ((AuraNodeBlockEntity) level.getBlockEntity(nodePos)).loadNodeSnapshot(vis, vis, NodeType.NORMAL, null, "contemplator-test");
        // This takes the first index entry of complexity 1; orElseThrow fails the test if none
        // exists.
        TCResearchIndex.Entry entry = TCResearchIndex.entries().stream().filter(e -> e.complexity() == 1).findFirst().orElseThrow();
        ItemStack note = new ItemStack(TCItems.RESEARCH_NOTES.get());
        ResearchNoteData.create(entry, player.getRandom()).write(note);
        // The player stands in the block just east of the contemplator, on the single stone block
        // that floor with radius 0 lays.
        player.teleportTo(-8398.5, 64, 0.5);
        CelestialLaunch.floor(level, player.blockPosition(), 0);
        // The note goes to hotbar slot 0, the main hand, so the right-click below is made holding
        // it.
        player.getInventory().setItem(0, note);
        player.getInventory().setItem(1, new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get(), 2));
        try {
            // Right-clicking the contemplator's top opens its menu; the cast on the next line
            // fails if some other menu opened.
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            ArcaneContemplatorMenu menu = (ArcaneContemplatorMenu) player.containerMenu;
            // Hotbar slots 0 and 1 are menu slots 29 and 30; shift-clicks send each to its slot.
            menu.clicked(29, 0, ClickType.QUICK_MOVE, player);
            menu.clicked(30, 0, ClickType.QUICK_MOVE, player);
            ArcaneContemplatorBlockEntity contemplator = (ArcaneContemplatorBlockEntity) level.getBlockEntity(pos);
            assertTrue(contemplator.getItem(ArcaneContemplatorBlockEntity.NOTE_SLOT).is(TCItems.RESEARCH_NOTES.get()));
            assertEquals(2, contemplator.getItem(ArcaneContemplatorBlockEntity.FRAGMENT_SLOT).getCount());

            // With no essentia source yet, five ticks leave the machine reporting STATUS_ESSENTIA.
            CelestialLaunch.launcher().tick(5);
            assertEquals(ArcaneContemplatorBlockEntity.STATUS_ESSENTIA, menu.status());
            // Mind from a jar under it, mechanism from a jar through a tube beside it.
            level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
            // The second jar sits one block below the tube on the west side, and the tube connects
            // it to the contemplator.
            level.setBlock(pos.west().below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
            level.setBlock(pos.west(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
            ((JarBlockEntity) level.getBlockEntity(pos.below())).addToContainer(Aspect.MIND, 10);
            ((JarBlockEntity) level.getBlockEntity(pos.west().below())).addToContainer(Aspect.MECHANISM, 10);
            // 300 ticks give the machine time to draw both essentias and the node's vis and to
            // finish the note.
            CelestialLaunch.launcher().tick(300);

            assertTrue(ResearchNoteData.read(contemplator.getItem(ArcaneContemplatorBlockEntity.NOTE_SLOT)).complete());
            assertEquals(ArcaneContemplatorBlockEntity.STATUS_COMPLETE, menu.status());
            // Two fragments went in and one remains, so the job used exactly one.
            assertEquals(1, contemplator.getItem(ArcaneContemplatorBlockEntity.FRAGMENT_SLOT).getCount());
        } finally {
            player.closeContainer();
            player.getInventory().clearContent();
            level.removeBlock(pos, false);
            level.removeBlock(nodePos, false);
            // This removes the two jars and the tube placed during the test.
            for (BlockPos placed : new BlockPos[] {pos.below(), pos.west(), pos.west().below()}) level.removeBlock(placed, false);
            player.teleportTo(0.5, 64, 0.5);
        }
    }
}
