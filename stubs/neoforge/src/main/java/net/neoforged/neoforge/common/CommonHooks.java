// Stand-in for NeoForge's CommonHooks: the places where the game asks NeoForge's events (block break, attack, crafting player).
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class CommonHooks {
    private static final ThreadLocal<Player> CRAFTING_PLAYER = new ThreadLocal<>();

    private CommonHooks() {
    }

    /** Asked before an anvil works out its result; false would cancel it. No anvil event is stood in, so the anvil always goes on. */
    public static boolean onAnvilChange(net.minecraft.world.inventory.AnvilMenu menu, net.minecraft.world.item.ItemStack left,
            net.minecraft.world.item.ItemStack right, net.minecraft.world.Container outputSlot, String name, long baseCost, Player player) {
        return true;
    }

    /** The chance the anvil is damaged when a result is taken: the game's usual 12%. */
    public static float onAnvilRepair(Player player, net.minecraft.world.item.ItemStack output, net.minecraft.world.item.ItemStack left,
            net.minecraft.world.item.ItemStack right) {
        return 0.12F;
    }

    /** Posts the break event for a player about to break a block; a spectator or adventure player may not break, so the event comes back cancelled. */
    public static BlockEvent.BreakEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE) {
            event.setCanceled(true);
        }
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    /** False when the attack may not happen (a listener cancelled it). */
    public static boolean onPlayerAttackTarget(Player player, Entity target) {
        return !NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled();
    }

    /** Posts the left click on a block face, its action named as the packet names it. */
    public static net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock onLeftClickBlock(Player player, BlockPos pos,
            net.minecraft.core.Direction face, net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action action) {
        var mapped = switch (action) {
            case START_DESTROY_BLOCK -> net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START;
            case STOP_DESTROY_BLOCK -> net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.STOP;
            case ABORT_DESTROY_BLOCK -> net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.ABORT;
        };
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player, pos, face, mapped));
    }

    /** Posts the right click with the item in the hand; the listener's result when one cancelled it, else null. */
    public static net.minecraft.world.InteractionResult onItemRightClick(Player player, net.minecraft.world.InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand));
        return event.isCanceled() ? event.getCancellationResult() : null;
    }

    public static void setCraftingPlayer(Player player) {
        CRAFTING_PLAYER.set(player);
    }

    public static Player getCraftingPlayer() {
        return CRAFTING_PLAYER.get();
    }
}
