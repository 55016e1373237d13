/*
 * A cake that regrows eaten slices: while any bite is taken, each random tick has a one-in-three
 * chance of restoring one slice.
 */
package com.jalmerio.forbiddenmagic.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cake that slowly regrows eaten slices on random ticks.
 */
public final class ArcaneCakeBlock extends CakeBlock {
    public ArcaneCakeBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public MapCodec<CakeBlock> codec() { return CakeBlock.CODEC; }

    /**
     * Only bitten cakes take random ticks, so a whole cake costs nothing per tick and randomTick
     * can only ever lower BITES down to zero.
     */
    @Override
    protected boolean isRandomlyTicking(BlockState state) { return state.getValue(BITES) > 0; }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int bites = state.getValue(BITES);
        // nextInt(3) yields 0, 1 or 2, so a slice comes back on about a third of random ticks; a
        // cake with 3 bites needs three successes to become whole.
        if (bites > 0 && random.nextInt(3) == 0) {
            level.setBlock(pos, state.setValue(BITES, bites - 1), 3);
        }
    }
}
