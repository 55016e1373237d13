package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.nodes.NodeCaptureService;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

class NodeJarJobTest {
    @Test
    void aJarredNodeKeepsItsAspectsThroughTheDroppedJarAndItsPlacement() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(160, 64, 0);
        AspectList aspects = new AspectList().add(Aspect.AIR, 1500).add(Aspect.ORDER, 700);
        level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        ((AuraNodeBlockEntity) level.getBlockEntity(pos)).loadNodeSnapshot(aspects, aspects, NodeType.NORMAL, null, "test-node");
        assertTrue(NodeCaptureService.captureDirectly(level, pos));

        level.destroyBlock(pos, true);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0),
                item -> item.getItem().is(TCItems.NODE_IN_A_JAR.get()));
        assertEquals(1, drops.size());
        ItemStack jar = drops.get(0).getItem();
        assertEquals(aspects, NodeJarBlockEntity.aspectsFromItem(jar));

        BlockPos placed = pos.east(2);
        BlockState state = TCBlocks.NODE_IN_A_JAR.get().defaultBlockState();
        level.setBlock(placed, state, 3);
        state.getBlock().setPlacedBy(level, placed, state, null, jar);
        assertEquals(aspects, ((NodeJarBlockEntity) level.getBlockEntity(placed)).getAspects());
    }
}
