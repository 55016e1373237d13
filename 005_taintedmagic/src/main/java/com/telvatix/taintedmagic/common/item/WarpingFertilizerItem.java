/*
 * Using this on any block other than a warpwood sapling passes, so other handling can run. On a
 * sapling, the server calls WarpwoodSaplingBlock.tryGrow and removes one item from the hand only
 * when it reports growth.
 */
package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.block.WarpwoodSaplingBlock;
import com.telvatix.taintedmagic.common.registry.TMBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Used on a warpwood sapling, grows its tree at once; one fertilizer is spent for each tree grown.
 */
public final class WarpingFertilizerItem extends Item {
	public WarpingFertilizerItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		BlockPos pos = context.getClickedPos();
		BlockState state = context.getLevel().getBlockState(pos);
		if (!state.is(TMBlocks.WARPWOOD_SAPLING.get())) {
			return InteractionResult.PASS;
		}
		if (context.getLevel() instanceof ServerLevel level
				&& WarpwoodSaplingBlock.tryGrow(level, pos, state, level.random)) {
			context.getItemInHand().shrink(1);
		}
		// Success is reported on both sides even when growth failed, so the client swings the hand
		// without predicting the outcome.
		return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
	}
}
