package com.jalmerio.forbiddenmagic.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import thaumcraft.common.registry.TCBlocks;

/**
 * The tainted shovel, an elemental-tier shovel that also purifies: used in the air toward flux goo
 * or flux gas within reach, it clears that block for one point of durability.
 */
public final class TaintShovelItem extends ShovelItem {
    public TaintShovelItem(Properties properties) {
        super(ForbiddenToolTiers.ELEMENTAL, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fluids count, so the ray stops on flux goo instead of passing through to the block below.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(TCBlocks.FLUX_GOO.get()) && !state.is(TCBlocks.FLUX_GAS.get())) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The hand that used the shovel pays, whichever hand that is.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
