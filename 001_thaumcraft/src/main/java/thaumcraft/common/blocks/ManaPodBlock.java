/*
 * A hanging pod block that needs a log directly above it, ages on random ticks and carries a
 * ManaPodBlockEntity. updateShape turns the pod to air as soon as the block above stops being a
 * log. randomTick raises AGE one step at a time and then calls checkGrowth on the block entity
 * with the same random source. The block registers no ticker.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ManaPodBlockEntity;

/**
 * A pod hanging under a log. It ripens through AGE 0..7 on random ticks, only in magical biomes,
 * and settles its aspect as it grows.
 */
public final class ManaPodBlock extends Block implements EntityBlock {
    /**
     * AGE 7 is the final stage; randomTick stops advancing there.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
    /** The common magical-biome tag (c:is_magical: magical forest and eerie). */
    public static final TagKey<Biome> MAGICAL_BIOMES = Tags.Biomes.IS_MAGICAL;

    public ManaPodBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly above counts, and it must be in the logs tag.
        return level.getBlockState(pos.above()).is(BlockTags.LOGS);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change from above is checked, matching canSurvive, which looks only upward. When
        // the log is gone the pod is replaced by air.
        if (direction == Direction.UP && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // Each random tick that passes the age and biome checks has a 1 in 30 chance to grow. On
        // average a pod therefore needs about 7 × 30 = 210 qualifying random ticks to go from AGE
        // 0 to 7.
        if (age < 7 && level.getBiome(pos).is(MAGICAL_BIOMES) && random.nextInt(30) == 0) {
            // The state is set before checkGrowth, so any read of the block state inside it sees
            // the new AGE. Changing the state of the same block keeps the block entity in place.
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof ManaPodBlockEntity pod) {
                pod.checkGrowth(random);
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ManaPodBlockEntity(pos, state);
    }
}
