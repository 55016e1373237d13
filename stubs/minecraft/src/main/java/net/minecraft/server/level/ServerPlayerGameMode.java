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

    /**
     * Breaks the block as the player, after NeoForge's break event (which may cancel it). Outside creative the held
     * tool mines it (its mineBlock), and the block drops what the tool as it was before mining gets from it, through
     * NeoForge's drops event, when the tool is right for it or the block needs none.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !player.getAbilities().mayBuild) {
            return false;
        }
        if (net.neoforged.neoforge.common.CommonHooks.fireBlockBreak(level, getGameModeForPlayer(), player, pos, state).isCanceled()) {
            return false;
        }
        net.minecraft.world.level.block.entity.BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean canHarvest = !player.isCreative() && player.hasCorrectToolForDrops(state);
        if (!tool.isEmpty() && !player.isCreative()) {
            tool.getItem().mineBlock(tool, level, state, pos, player);
        }
        boolean removed = state.onDestroyedByPlayer(level, pos, player, canHarvest, level.getFluidState(pos));
        if (removed) {
            state.getBlock().destroy(level, pos, state);
            if (canHarvest) {
                state.getBlock().playerDestroy(level, player, pos, state, blockEntity, used);
            }
        }
        return removed;
    }

    /**
     * The client's digging report: each action posts NeoForge's left click event, which may cancel it; starting to dig
     * breaks the block at once for a creative player, finishing breaks it.
     */
    public void handleBlockBreakAction(BlockPos pos, net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action action,
                                       net.minecraft.core.Direction face, int maxBuildHeight, int sequence) {
        if (net.neoforged.neoforge.common.CommonHooks.onLeftClickBlock(player, pos, face, action).isCanceled()) {
            return;
        }
        if (action == net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK
                || action == net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK && player.isCreative()) {
            destroyBlock(pos);
        }
    }

    /** Uses the held item in the air; the result's stack replaces the held one. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /**
     * Uses the item on the block: NeoForge's right click event, then the item's onItemUseFirst, then the block with the
     * item and without it (skipped for a sneaking player holding something, unless the items let it through), then the
     * item unless it is cooling down.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        // NeoForge's right click event comes first: it may cancel the click or deny the block's or the item's use.
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!event.getUseItem().isFalse() && !stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) {
                return first;
            }
        }
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean skipBlock = player.isShiftKeyDown() && (!main.isEmpty() || !off.isEmpty())
                && !((main.isEmpty() || main.getItem().doesSneakBypassUse(main, level, hit.getBlockPos(), player))
                && (off.isEmpty() || off.getItem().doesSneakBypassUse(off, level, hit.getBlockPos(), player)));
        if (event.getUseBlock().isTrue() || !event.getUseBlock().isFalse() && !skipBlock) {
            ItemInteractionResult itemResult = stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (event.getUseItem().isFalse() || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        return stack.useOn(context);
    }
}
