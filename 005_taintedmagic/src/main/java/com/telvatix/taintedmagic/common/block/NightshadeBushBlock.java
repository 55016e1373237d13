/*
 * Ages on random ticks, hands out berries and checks the ground below; each change is written back
 * as a new AGE value with only a client update.
 */
package com.telvatix.taintedmagic.common.block;

import com.telvatix.taintedmagic.common.registry.TMItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A berry bush for nightshade: it ages on random ticks and gives nightshade berries when picked
 * from age 2, dropping back to age 1.
 */
public final class NightshadeBushBlock extends SweetBerryBushBlock {
	public NightshadeBushBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// New bushes start at age 0.
		registerDefaultState(stateDefinition.any().setValue(AGE, 0));
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		int age = state.getValue(AGE);
		// Growth is a one-in-five chance per random tick and stops at MAX_AGE.
		if (age < MAX_AGE && random.nextInt(5) == 0) {
			level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hitResult) {
		int age = state.getValue(AGE);
		// Below age 2 there is nothing to pick, so the inherited behaviour handles the click.
		if (age < 2) {
			return super.useWithoutItem(state, level, pos, player, hitResult);
		}
		if (!level.isClientSide) {
			// One or two berries, plus one at MAX_AGE: e.g. a full bush rolling 1 gives 1 + 1 + 1
			// = 3.
			int count = 1 + level.random.nextInt(2) + (age == MAX_AGE ? 1 : 0);
			popResource(level, pos, new ItemStack(TMItems.NIGHTSHADE_BERRIES.get(), count));
			// Dropping to age 1 rather than 0 leaves one growth step done.
			level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		// Only the block directly below is checked; it must be in the dirt tag.
		return level.getBlockState(pos.below()).is(BlockTags.DIRT);
	}
}
