/*
 * A two-block flower that plants a single small rose somewhere near its base, either by chance on
 * random ticks or every time bone meal is used on it. Both paths work from the lower half's
 * position and share spreadSmallRose, which makes up to 32 random tries and places at most one
 * rose.
 */
package com.jalmerio.forbiddenmagic.common.block;

import com.jalmerio.forbiddenmagic.common.registry.FMBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Two-block Umbral Rose bush that randomly seeds small rose neighbors. */
public final class UmbralRoseBushBlock extends TallFlowerBlock {
    public UmbralRoseBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only the lower half spreads, so the two halves don't each roll. nextInt(10) <= 2 matches
        // 0, 1 and 2, a 3-in-10 chance per random tick.
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER && random.nextInt(10) <= 2) {
            spreadSmallRose(level, pos, random);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bone meal always counts as valid and always succeeds, so each use runs performBonemeal.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal can hit either half, so the upper half moves down one block first; this keeps
        // the search centred on the same spot as random ticks.
        BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        spreadSmallRose(level, lower, random);
    }

    private static void spreadSmallRose(ServerLevel level, BlockPos bushPos, RandomSource random) {
        BlockState rose = FMBlocks.INK_FLOWER.get().defaultBlockState();
        for (int i = 0; i < 32; i++) {
            // Each try picks an x and z offset from -4 to 4 at the bush's own height, a 9 by 9
            // square, and never searches up or down.
            BlockPos target = bushPos.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            // A try is skipped if it lands on the bush, on a non-empty block or where the rose
            // can't survive; if all 32 tries fail, nothing is placed.
            if (target.equals(bushPos) || !level.isEmptyBlock(target) || !rose.canSurvive(level, target)) {
                continue;
            }
            level.setBlock(target, rose, Block.UPDATE_ALL);
            return;
        }
    }
}
