// Stand-in for Minecraft's ServerPlayerGameMode: a player's block breaking and item use on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean isCreative() {
        return player.isCreative();
    }

    public net.minecraft.world.level.GameType getGameModeForPlayer() {
        return player.isSpectator() ? net.minecraft.world.level.GameType.SPECTATOR
                : player.isCreative() ? net.minecraft.world.level.GameType.CREATIVE : net.minecraft.world.level.GameType.SURVIVAL;
    }

    /** Changes the game mode after NeoForge's change event (which may cancel or redirect it); false when nothing changed. */
    public boolean changeGameModeForPlayer(net.minecraft.world.level.GameType gameMode) {
        net.minecraft.world.level.GameType current = getGameModeForPlayer();
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangeGameModeEvent(player, current, gameMode));
        if (event.isCanceled() || event.getNewGameMode() == current) {
            return false;
        }
        gameMode = event.getNewGameMode();
        player.setCreative(gameMode == net.minecraft.world.level.GameType.CREATIVE);
        player.setSpectator(gameMode == net.minecraft.world.level.GameType.SPECTATOR);
        var abilities = player.getAbilities();
        abilities.instabuild = gameMode.isCreative();
        abilities.mayfly = gameMode.isCreative() || gameMode == net.minecraft.world.level.GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.mayBuild = gameMode != net.minecraft.world.level.GameType.SPECTATOR && gameMode != net.minecraft.world.level.GameType.ADVENTURE;
        if (!abilities.mayfly) {
            abilities.flying = false;
        }
        player.onUpdateAbilities();
        return true;
    }

    /** Breaks the block as the player, after NeoForge's break event (which may cancel it): it drops its items unless the player is creative. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !player.getAbilities().mayBuild) {
            return false;
        }
        if (net.neoforged.neoforge.common.CommonHooks.fireBlockBreak(level, getGameModeForPlayer(), player, pos, state).isCanceled()) {
            return false;
        }
        return level.destroyBlock(pos, !player.isCreative(), player);
    }

    /** Uses the held item in the air; the result's stack replaces the held one. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /** Uses the item on the block: the block reacts first, then the block without the item, then the item. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        // NeoForge's right click event comes first: it may cancel the click or deny the block's or the item's use.
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        if (event.getUseBlock().isFalse()) {
            return event.getUseItem().isFalse() || stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
        }
        if (!stack.isEmpty()) {
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                return stack.useOn(new UseOnContext(player, hand, hit));
            }
        }
        InteractionResult blockResult = state.useWithoutItem(level, player, hit);
        if (blockResult.consumesAction() || stack.isEmpty()) {
            return blockResult;
        }
        return stack.useOn(new UseOnContext(player, hand, hit));
    }
}
