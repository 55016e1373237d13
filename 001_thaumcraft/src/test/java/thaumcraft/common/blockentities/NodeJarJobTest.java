/*
 * Captures an aura node into a jar with a wand and checks that its aspects survive the whole round
 * trip. The node is loaded with known aspects and caged in glass with a slab layer on top, and a
 * charged wand is used on the top centre slab. The jar block is then broken by hand, and its
 * single dropped item is placed again on stone three blocks east. Both aspectsFromItem and
 * getAspects are compared to the same AspectList that seeded the node.
 */
package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.nodes.NodeCaptureService;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

class NodeJarJobTest {
    @Test
    void aWandOnTheCageJarsTheNodeWhichKeepsItsAspectsThroughTheDroppedJarAndItsPlacement() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(160, 64, 0);
        // 1500 air and 700 order are distinct amounts, so a swap or loss in either aspect makes
        // the equality checks fail.
        AspectList aspects = new AspectList().add(Aspect.AIR, 1500).add(Aspect.ORDER, 700);
        level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        ((AuraNodeBlockEntity) level.getBlockEntity(pos)).loadNodeSnapshot(aspects, aspects, NodeType.NORMAL, null, "test-node");
        // The box from (-1, -1, -1) to (1, 2, 1) holds 36 positions; skipping the node leaves 35,
        // of which the nine in the top layer (y + 2) become oak slabs and the other 26 glass.
        for (BlockPos cage : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 2, 1))) {
            if (!cage.equals(pos)) {
                level.setBlock(cage, (cage.getY() == pos.getY() + 2 ? Blocks.OAK_SLAB : Blocks.GLASS).defaultBlockState(), 3);
            }
        }
        ServerPlayer player = TCLaunch.player();
        TCResearchManager.complete(player, "NODEJAR");
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("silverwood", "thaumium", false);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        for (Aspect primal : Aspect.primals()) {
            wandItem.storeVis(wand, primal, wandItem.getMaxVis(wand));
        }
        // The click targets the slab straight above the node; afterwards that slab is gone, and
        // the wand's fire vis is below its maximum.
        TCLaunch.use(player, pos.above(2), wand);
        assertTrue(level.getBlockState(pos).is(TCBlocks.NODE_IN_A_JAR.get()), "the wand on the cage jars the node");
        assertTrue(level.getBlockState(pos.above(2)).isAir());
        assertTrue(wandItem.getVis(wand, Aspect.FIRE) < wandItem.getMaxVis(wand), "paid from the wand");

        // The player breaks the jar with an empty hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.gameMode.destroyBlock(pos);
        // Only node-in-a-jar items within one block of the broken jar count, and exactly one must
        // be found.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0),
                item -> item.getItem().is(TCItems.NODE_IN_A_JAR.get()));
        assertEquals(1, drops.size());
        ItemStack jar = drops.get(0).getItem();
        assertEquals(aspects, NodeJarBlockEntity.aspectsFromItem(jar));

        // Picked up and placed on a block again.
        BlockPos placed = pos.east(3);
        // The stone below the target gives the jar item a face to be placed on, so the new block
        // lands at pos.east(3).
        level.setBlock(placed.below(), Blocks.STONE.defaultBlockState(), 3);
        TCLaunch.use(player, placed.below(), jar);
        assertTrue(level.getBlockState(placed).is(TCBlocks.NODE_IN_A_JAR.get()));
        assertEquals(aspects, ((NodeJarBlockEntity) level.getBlockEntity(placed)).getAspects());
    }
}
