/*
 * A double plant whose AGE runs from 0 to 7. Growth comes from random ticks or bone meal, always
 * goes through the lower half, and copies each new age to the upper half. Placing writes the upper
 * half above with the same age. Drops depend on the half: the lower half gives the bush item, and
 * a mature upper half gives one to four seed bags.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

import tb.common.registry.TBItems;

/**
 * A two-block bush. Both halves carry the same age; the mature top gives seed bags and the lower
 * half the plant itself. Breaking either half breaks both.
 */
public class BriarBlock extends DoublePlantBlock implements BonemealableBlock {
    public static final MapCodec<BriarBlock> CODEC = simpleCodec(BriarBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    /**
     * The highest AGE_7 value; bone meal stops being valid once AGE reaches it.
     */
    private static final int MATURE = 7;

    public BriarBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
        this.registerDefaultState(this.stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends DoublePlantBlock> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The upper half copies the placed state, age included, with HALF switched to UPPER.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only the lower half acts on random ticks, so ticks on the top never advance the plant.
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            tryGrow(level, random, pos, state);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Either half answers from its own AGE, which tryGrow keeps equal on both.
        return state.getValue(AGE) < MATURE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal is always accepted, but tryGrow still succeeds only one time in four, so a use
        // may leave the age unchanged.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Growth always starts from the lower half, whose state is read fresh because the half
        // that was clicked may be the top.
        BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        tryGrow(level, random, lower, level.getBlockState(lower));
    }

    /** Grows one stage a quarter of the time, keeping both halves at the same age. */
    private void tryGrow(ServerLevel level, RandomSource random, BlockPos lower, BlockState state) {
        // Returns on three rolls in four, when the lower block is no longer this plant, or when it
        // is already mature; at AGE 6, a roll of 0 grows it to 7.
        if (random.nextInt(4) != 0 || !state.is(this) || state.getValue(AGE) >= MATURE) {
            return;
        }
        int age = state.getValue(AGE) + 1;
        // UPDATE_CLIENTS sends the new age to clients without neighbour updates.
        level.setBlock(lower, state.setValue(AGE, age), Block.UPDATE_CLIENTS);
        BlockState upper = level.getBlockState(lower.above());
        // The top is updated only while it is still part of this plant.
        if (upper.is(this)) {
            level.setBlock(lower.above(), upper.setValue(AGE, age), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            return List.of(new ItemStack(this));
        }
        // An immature top gives nothing.
        if (state.getValue(AGE) < MATURE) {
            return List.of();
        }
        // nextInt(4) gives 0 to 3, so 1 to 4 seed bags.
        return List.of(new ItemStack(TBItems.BRIAR_SEED_BAG.get(), 1 + params.getLevel().random.nextInt(4)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super adds HALF; AGE is added after it.
        super.createBlockStateDefinition(builder);
        builder.add(AGE);
    }
}
