// Stand-in for Minecraft's FlintAndSteelItem: lights fire in the empty block on the clicked face, wearing one durability.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos firePos = context.getClickedPos().relative(context.getClickedFace());
        // Unlike Minecraft's, this stub never lights campfires or candles and plays no sound; it
        // only fills empty blocks.
        if (!level.isEmptyBlock(firePos)) {
            return InteractionResult.FAIL;
        }
        level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 11);
        ItemStack stack = context.getItemInHand();
        if (context.getPlayer() instanceof LivingEntity user) {
            stack.hurtAndBreak(1, user, LivingEntity.getSlotForHand(context.getHand()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
