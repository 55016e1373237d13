/*
 * Item that places its supplied gas block, at strength 4, into the air block containing the user's
 * eyes. Each use spends one phial unless the player has creative building ability.
 */
package thaumic.tinkerer.common.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import thaumic.tinkerer.common.block.GasBlock;

/**
 * A phial of gas: using it releases the gas at the user's head, at full strength, so it spreads
 * out from there.
 */
public final class GaseousItem extends Item {
    /**
     * Held as a Supplier, so the gas block is looked up only at use time, not when the item is
     * constructed.
     */
    private final Supplier<Block> gas;

    public GaseousItem(Supplier<Block> gas, Item.Properties properties) {
        super(properties);
        this.gas = gas;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockPos pos = BlockPos.containing(player.getEyePosition());
        // Gas only fills air, like its own spreading does.
        if (!level.getBlockState(pos).isAir()) {
            // Failing on both sides when the eye block is occupied keeps the phial and places
            // nothing.
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            level.setBlock(pos, gas.get().defaultBlockState().setValue(GasBlock.STRENGTH, 4), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Players with instabuild keep the phial; otherwise a stack of 3 becomes 2.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
