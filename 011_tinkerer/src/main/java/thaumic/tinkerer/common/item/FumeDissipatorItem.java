package thaumic.tinkerer.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumic.tinkerer.common.block.GasBlock;

/**
 * Clears every gaseous light and shadow around its user. Turtles carrying it do the same around
 * themselves.
 */
public final class FumeDissipatorItem extends Item {
    /**
     * Gas is cleared in the cube this many blocks out from the centre on each axis.
     */
    public static final int RADIUS = 8;

    public FumeDissipatorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            dissipate(level, player.blockPosition());
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Removes the gas blocks around the centre and returns how many there were.
     */
    public static int dissipate(Level level, BlockPos centre) {
        int removed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-RADIUS, -RADIUS, -RADIUS), centre.offset(RADIUS, RADIUS, RADIUS))) {
            if (level.getBlockState(pos).getBlock() instanceof GasBlock) {
                level.removeBlock(pos, false);
                removed++;
            }
        }
        if (removed > 0) {
            level.playSound(null, centre, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5F, 1.0F);
        }
        return removed;
    }
}
