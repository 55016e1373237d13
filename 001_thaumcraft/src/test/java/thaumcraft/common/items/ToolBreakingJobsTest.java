/*
 * Has a joined player break blocks with gameMode.destroyBlock, the server path a mined block
 * takes. Each test works at its own x far from spawn, so block and drop leftovers in the shared
 * world do not cross between tests. holding() resets the shared player's inventory, hotbar slot
 * and sneaking, then puts a fresh tool in the main hand. Drops that come only by chance are tested
 * by breaking again, up to a fixed number of rounds, until the drop is seen. After each break the
 * item entities near the block are gathered and discarded, so each round counts only its own
 * drops.
 */
package thaumcraft.common.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** A joined player breaking blocks with 001's tools, through the server's block breaking. */
class ToolBreakingJobsTest {
    /**
     * The shared player may arrive with items, another selected slot or sneaking left on by an
     * earlier test, and all three are reset here.
     */
    private static ServerPlayer holding(java.util.function.Supplier<? extends net.minecraft.world.item.Item> tool) throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        player.getInventory().clearContent();
        // Selecting slot 0 makes the main hand hotbar slot 0, the slot setItemInHand fills.
        player.getInventory().selected = 0;
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tool.get()));
        return player;
    }

    @Test
    void theElementalShovelDigsTheWholePlaneAroundTheBlock() throws ReflectiveOperationException {
        ServerPlayer player = holding(TCItems.ELEMENTAL_SHOVEL);
        ServerLevel level = player.serverLevel();
        BlockPos centre = new BlockPos(9200, 63, 0);
        // Lays a 3×3 layer of dirt at y 63 centred on the target block.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Looking straight down at the floor.
        player.moveTo(9200.5, 64, 0.5, 0.0F, 90.0F);
        // Looking straight down (pitch 90) makes the horizontal plane the one the shovel digs.
        // Breaking the centre must also clear the other eight cells.
        assertTrue(player.gameMode.destroyBlock(centre));
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            assertTrue(level.getBlockState(pos).isAir(), "dug: " + pos);
        }
    }

    @Test
    void theElementalPickaxeTurnsSomeOreIntoNativeClusters() throws ReflectiveOperationException {
        ServerPlayer player = holding(TCItems.ELEMENTAL_PICKAXE);
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(9220, 64, 0);
        boolean cluster = false;
        // Clusters drop only some of the time, so iron ore is replaced and broken up to 60 times,
        // stopping at the first cluster.
        for (int i = 0; i < 60 && !cluster; i++) {
            level.setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), Block.UPDATE_ALL);
            player.gameMode.destroyBlock(pos);
            // Drops within one block of the ore are checked and then discarded, so none is counted
            // twice or picked up.
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0))) {
                cluster |= drop.getItem().is(TCItems.NATIVE_IRON_CLUSTER.get());
                drop.discard();
            }
        }
        assertTrue(cluster);
    }

    @Test
    void oakLeavesBrokenByHandDropSaplingsAtTimesAndNothingElseButSticksAndApples() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        player.getInventory().clearContent();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(9260, 64, 0);
        java.util.Set<net.minecraft.world.item.Item> dropped = new java.util.HashSet<>();
        // Up to 300 breaks, stopping once a sapling has dropped; every item seen along the way is
        // recorded.
        for (int i = 0; i < 300 && !dropped.contains(net.minecraft.world.item.Items.OAK_SAPLING); i++) {
            level.setBlock(pos, Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
            player.gameMode.destroyBlock(pos);
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0))) {
                dropped.add(drop.getItem().getItem());
                drop.discard();
            }
        }
        assertTrue(dropped.contains(net.minecraft.world.item.Items.OAK_SAPLING));
        // The three allowed items are removed, so anything left is an unexpected drop, and the
        // message lists it.
        dropped.removeAll(java.util.Set.of(net.minecraft.world.item.Items.OAK_SAPLING, net.minecraft.world.item.Items.STICK,
                net.minecraft.world.item.Items.APPLE));
        assertTrue(dropped.isEmpty(), "leaves broken by hand drop only saplings, sticks and apples: " + dropped);
    }

    @Test
    void aCrucibleBrokenWithAnIronPickaxeDropsItselfWhereABareHandGetsNothing() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(9240, 64, 0);
        // This test sets the hand itself on each round instead of using holding().
        player.getInventory().selected = 0;
        // The first round uses a bare hand and the second an iron pickaxe. The expected crucible
        // count is 0 for the empty hand and 1 otherwise.
        for (ItemStack held : java.util.List.of(ItemStack.EMPTY, new ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE))) {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            level.setBlock(pos, TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
            assertTrue(player.gameMode.destroyBlock(pos));
            int crucibles = 0;
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0))) {
                // Adds each drop's stack size rather than counting entities, so a stack of two
                // would count as two.
                crucibles += drop.getItem().is(TCBlocks.CRUCIBLE.get().asItem()) ? drop.getItem().getCount() : 0;
                drop.discard();
            }
            assertEquals(held.isEmpty() ? 0 : 1, crucibles, "held: " + held);
        }
        // Empties the hand so the shared player does not carry the pickaxe into later tests.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void everyBlockOfTheModThatNeedsAToolIsInAToolsMineableTag() throws ReflectiveOperationException {
        TCLaunch.player();
        var mineable = java.util.List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        // Collects the ids of thaumcraft blocks whose default state requires the correct tool but
        // that are in none of the four mineable tags. An empty list is expected, so a failure
        // prints the offending ids.
        assertEquals(java.util.List.of(), BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("thaumcraft"))
                .filter(id -> BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()
                        && mineable.stream().noneMatch(BuiltInRegistries.BLOCK.get(id).defaultBlockState()::is)).toList());
    }
}
