/*
 * Places a pyrofluid block in the space next to the clicked face, then swaps the held bucket for
 * an empty one.
 */
package tb.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;

import tb.common.registry.TBBlocks;

public final class PyrofluidBucketItem extends Item {
    public PyrofluidBucketItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The fluid goes into the neighbouring space, not the clicked block, so clicking the top
        // of a block targets the space above it.
        BlockPos target = context.getClickedPos().relative(context.getClickedFace());
        // Only a replaceable block in that space may be overwritten.
        if (!context.getLevel().getBlockState(target).canBeReplaced(new BlockPlaceContext(context)))
            return InteractionResult.FAIL;
        // Flag 3 notifies neighbours and sends the change to clients. If placement fails, the
        // result is FAIL and the bucket stays full.
        if (!context.getLevel().setBlock(target, TBBlocks.PYROFLUID.get().defaultBlockState(), 3))
            return InteractionResult.FAIL;
        // When there is no player, the block is still placed but no held item is swapped.
        if (context.getPlayer() != null)
            context.getPlayer().setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        // The client side returns SUCCESS for the swing animation, while the server returns
        // CONSUME.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
