package com.telvatix.taintedmagic.common.block;

import com.telvatix.taintedmagic.common.world.WarpwoodTreeGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Grows into a warpwood tree on random ticks (one in seven) or with bone meal (45%).
 */
public final class WarpwoodSaplingBlock extends Block implements BonemealableBlock {
	public WarpwoodSaplingBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * Clears the sapling so the generator can check its own spot, then grows the tree; if the
	 * space is blocked, the sapling is put back and false is returned.
	 */
	public static boolean tryGrow(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
		level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_NONE);
		if (WarpwoodTreeGenerator.generate(level, pos, random)) {
			return true;
		}
		level.setBlock(pos, state, Block.UPDATE_NONE);
		return false;
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (random.nextInt(7) == 0) {
			tryGrow(level, pos, state, random);
		}
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		return level.getBlockState(pos.below()).is(BlockTags.DIRT);
	}

	@Override
	public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
		return true;
	}

	@Override
	public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
		return random.nextFloat() < 0.45F;
	}

	@Override
	public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
		tryGrow(level, pos, state, random);
	}
}
