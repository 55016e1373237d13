/*
 * Tests ichorium picks held by the test player, breaking blocks through the server's own
 * ServerPlayerGameMode calls. It also checks that the mod's blocks carry the vanilla mineable
 * tags. Each mining test places stone, mines it, then inspects the drop, the wear or what was
 * cleared, and empties the hand afterwards.
 */
package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTItems;

/** Ichorium picks in a joined player's hand, mining as the server breaks blocks. Positions around x = 9940. */
class IchoriumMiningJobsTest {

    @Test
    void anIchoriumPickaxeMinesStoneAndNeverWears() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9940, 64, 0);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        ItemStack pickaxe = new ItemStack(TTItems.ICHORIUM_PICKAXE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        try {
            // destroyBlock returns true only when the block was actually broken.
            assertTrue(player.gameMode.destroyBlock(pos));
            // Exactly one item entity inside the mined block's box shows the stone dropped once.
            assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos)).size());
            // The pickaxe is neither damaged nor worn away to an empty stack.
            assertFalse(pickaxe.isDamaged());
            assertFalse(pickaxe.isEmpty());
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void anAwakenedPickaxeInItsTunnelModeDigsTenBlocksOnBehindTheMinedOne() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos origin = new BlockPos(9950, 64, 0);
        // Twelve stone blocks, origin through east(11), are laid in a row along +x.
        BlockPos.betweenClosed(origin, origin.east(11)).forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        ItemStack pickaxe = new ItemStack(TTItems.AWAKENED_ICHORIUM_PICKAXE.get());
        AwakenedIchoriumTool.setMode(pickaxe, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        try {
            // Start and stop are sent on the west face, as a client sends them, and the stop
            // completes the break. Here 320 is the build height limit and 0 and 1 are the sequence
            // numbers.
            player.gameMode.handleBlockBreakAction(origin, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.WEST, 320, 0);
            player.gameMode.handleBlockBreakAction(origin, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.WEST, 320, 1);

            // The mined block and the ten behind it, eleven positions in all, are air while the
            // twelfth at east(11) is still stone, so the tunnel stops after exactly ten.
            assertTrue(BlockPos.betweenClosedStream(origin, origin.east(10)).allMatch(pos -> level.getBlockState(pos).isAir()));
            assertTrue(level.getBlockState(origin.east(11)).is(Blocks.STONE));
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.getInventory().clearContent();
        }
    }

    @Test
    void everyBlockOfTheModThatNeedsAToolIsInAToolsMineableTag() throws ReflectiveOperationException {
        TTLaunch.player();
        var mineable = java.util.List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        // The offending block ids are compared with an empty list, so a failure prints every mod
        // block that needs the correct tool for drops but is in none of the four tags.
        assertEquals(java.util.List.of(), BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(thaumic.tinkerer.ThaumicTinkerer.MODID))
                .filter(id -> BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()
                        && mineable.stream().noneMatch(BuiltInRegistries.BLOCK.get(id).defaultBlockState()::is)).toList());
    }
}
