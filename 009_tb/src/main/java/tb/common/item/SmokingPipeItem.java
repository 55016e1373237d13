/*
 * A pipe can be used only while the player carries tobacco: use fails without any, and
 * finishUsingItem, after 64 ticks in the bow pose, finds the tobacco again through findTobacco.
 * The tobacco item decides what smoking does and whether this pipe breaks, given the pipe's
 * silverwood flag.
 */
package tb.common.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import tb.api.ITobacco;

/**
 * A pipe smokes the first tobacco found in the smoker's inventory. Every smoke spends one tobacco,
 * even in creative; the silverwood pipe may break on tobacco that destroys pipes.
 */
public class SmokingPipeItem extends Item {
    /**
     * Passed to the tobacco both for its effect and for its breaking check.
     */
    private final boolean silverwood;

    public SmokingPipeItem(boolean silverwood, Item.Properties properties) {
        super(properties);
        this.silverwood = silverwood;
    }

    /** The first stack of tobacco in the player's inventory, or an empty stack. */
    public static ItemStack findTobacco(Player player) {
        // Slots are scanned in inventory index order, and the live stack is returned, so shrinking
        // it takes tobacco straight from that slot.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.getItem() instanceof ITobacco) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack pipe = player.getItemInHand(hand);
        if (findTobacco(player).isEmpty()) {
            return InteractionResultHolder.fail(pipe);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(pipe);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return stack;
        }
        // Looked up again because the inventory may have changed during the 64 ticks; with none
        // left, the smoke ends at no cost.
        ItemStack tobacco = findTobacco(player);
        if (tobacco.isEmpty()) {
            return stack;
        }
        ITobacco kind = (ITobacco) tobacco.getItem();
        if (!level.isClientSide) {
            kind.performTobaccoEffect(player, tobacco, this.silverwood);
        }
        // Asked before the shrink, so destroysPipe still sees the tobacco stack with the smoked
        // item in it.
        boolean breaks = kind.destroysPipe(player, tobacco, this.silverwood);
        tobacco.shrink(1);
        if (breaks) {
            stack.shrink(1);
        }
        return stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 64;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }
}
