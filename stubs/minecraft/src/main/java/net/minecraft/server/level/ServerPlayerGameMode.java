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

    /** Breaks the block as the player: it drops its items unless the player is creative. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        if (level.getBlockState(pos).isAir() || !player.getAbilities().mayBuild) {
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
