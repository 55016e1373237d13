package tb.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlocks;

/**
 * A flux-tainted flower on dirt or grass that breathes Thaumcraft flux gas into the air above it.
 */
public class FlaxiumBlock extends BushBlock {
    public static final MapCodec<FlaxiumBlock> CODEC = simpleCodec(FlaxiumBlock::new);

    public FlaxiumBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.DIRT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The gas only fills empty space; it never replaces a block.
        if (level.isEmptyBlock(pos.above())) {
            level.setBlockAndUpdate(pos.above(), TCBlocks.FLUX_GAS.get().defaultBlockState());
        }
    }
}
