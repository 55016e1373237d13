/*
 * Exercises ichorium and scribing tools in the test player's hand. Each test places blocks or mobs
 * near x 9900 to 9920 and acts through the server's game mode or attack path, as a client would.
 * It then checks the world afterwards, and the finally blocks reset the game mode and the hand.
 */
package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.registry.TCBlocks;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTEnchantments;
import thaumic.tinkerer.common.registry.TTItems;

/** Hand tools. Positions around x = 9900. */
class ToolJobsTest {

    @Test
    void anAwakenedPickaxeStrikingDeepBedrockOpensABedrockPortal() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        // At y 2 the bedrock sits low in the world, the case the test name calls deep.
        BlockPos bedrock = new BlockPos(9900, 2, 0);
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TTItems.AWAKENED_ICHORIUM_PICKAXE.get()));
        try {
            // In creative the start of digging would break the block at once, unless the pickaxe cancels it.
            player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
            // Only START is sent and no STOP, so the portal has to come from the start of digging
            // alone.
            player.gameMode.handleBlockBreakAction(bedrock, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);

            assertTrue(level.getBlockState(bedrock).is(TTBlocks.BEDROCK_PORTAL.get()));
        } finally {
            // Survival is restored so that later start-and-stop digging is not cut short by
            // creative's instant break.
            player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void anAwakenedPickaxeInItsAreaModeBreaksTheWallAroundTheMinedBlock() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos origin = new BlockPos(9920, 64, 0);
        // The wall lies in the x = 9920 plane, with z from -2 to 2 and y from 63 to 67: 5 by 5, or
        // 25 blocks of dark quartz.
        BlockPos.betweenClosed(origin.offset(0, -1, -2), origin.offset(0, 3, 2)).forEach(pos ->
                level.setBlock(pos, TTBlocks.DARK_QUARTZ_BLOCK.get().defaultBlockState(), 3));
        ItemStack pickaxe = new ItemStack(TTItems.AWAKENED_ICHORIUM_PICKAXE.get());
        // Mode 1 selects the area behaviour; the tunnel test uses mode 2.
        AwakenedIchoriumTool.setMode(pickaxe, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        try {
            player.gameMode.handleBlockBreakAction(origin, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.WEST, 320, 0);
            player.gameMode.handleBlockBreakAction(origin, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.WEST, 320, 1);

            // The whole 5 wide, 5 tall wall, from one below to three above the mined block, is gone.
            assertTrue(BlockPos.betweenClosedStream(origin.offset(0, -1, -2), origin.offset(0, 3, 2)).allMatch(pos -> level.getBlockState(pos).isAir()));
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.getInventory().clearContent();
        }
    }

    @Test
    void anAwakenedSwordInItsAreaModeHitsTheTargetAndTheMobsLikeItNearbyOnceEach() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        ItemStack sword = new ItemStack(TTItems.AWAKENED_ICHORIUM_SWORD.get());
        AwakenedIchoriumTool.setMode(sword, 1);
        // Vampirism heals the wielder by its level for each hit a mob takes, so the health counts the hits.
        sword.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(TTEnchantments.VAMPIRISM), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // The player is at 9905.5. The target is one block east at 9906.5, 20.5, and the second
        // zombie is two blocks south of the target at z 22.5.
        player.teleportTo(9905.5, 64, 20.5);
        // Starting at 10 health leaves room for the healing to show.
        player.setHealth(10.0F);
        Zombie target = EntityType.ZOMBIE.create(level);
        target.setPos(9906.5, 64, 20.5);
        level.addFreshEntity(target);
        Zombie beside = EntityType.ZOMBIE.create(level);
        beside.setPos(9906.5, 64, 22.5);
        level.addFreshEntity(beside);
        try {
            player.attack(target);

            // Vampirism 2 heals 2 per hit: 10, plus 2 for the target, plus 2 for the zombie beside
            // it, gives 14. So each zombie was hit exactly once.
            assertEquals(14.0F, player.getHealth());
            assertTrue(beside.getHealth() < beside.getMaxHealth());
        } finally {
            target.discard();
            beside.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void infusedScribingToolsJoinTwoTablesIntoAResearchTableHoldingThem() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9910, 64, 0);
        level.setBlock(pos, TCBlocks.TABLE.get().defaultBlockState(), 3);
        // Two tables side by side, at pos and pos.south(), are the pair to be joined.
        level.setBlock(pos.south(), TCBlocks.TABLE.get().defaultBlockState(), 3);
        ItemStack tools = new ItemStack(TTItems.INFUSED_SCRIBING_TOOLS.get());

        // TTLaunch.use applies the tools to the first table.
        TTLaunch.use(player, pos, tools);

        assertTrue(level.getBlockState(pos).is(TCBlocks.RESEARCH_TABLE.get()));
        assertTrue(level.getBlockState(pos.south()).is(TCBlocks.RESEARCH_TABLE.get()));
        // The research table at pos holds the scribing tools in slot 0 and the used stack is now
        // empty, so the tools moved into the table.
        assertEquals(TTItems.INFUSED_SCRIBING_TOOLS.get(), ((ResearchTableBlockEntity) level.getBlockEntity(pos)).getItem(0).getItem());
        assertTrue(tools.isEmpty());
    }
}
