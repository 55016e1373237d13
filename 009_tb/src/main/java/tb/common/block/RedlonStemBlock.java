/*
 * Grows a farmland stem through eight ages, by random ticks or bonemeal. At full age it finds or
 * grows a redstone block on one horizontal side and records that side in its ATTACHMENT state.
 * State writes use UPDATE_CLIENTS, which reaches clients without sending neighbour updates.
 * Breaking the stem yields seeds, and how many depends on its age.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

import tb.common.registry.TBItems;

/**
 * A melon-like stem on farmland whose fruit is a redstone block grown beside it.
 */
public class RedlonStemBlock extends BushBlock implements BonemealableBlock {
    public static final MapCodec<RedlonStemBlock> CODEC = simpleCodec(RedlonStemBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    public static final EnumProperty<Attachment> ATTACHMENT = EnumProperty.create("attachment", Attachment.class);
    /**
     * This is the highest AGE value. Fruiting starts only here, and bonemeal is refused once it is
     * reached.
     */
    private static final int MATURE = 7;

    public RedlonStemBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
        this.registerDefaultState(this.stateDefinition.any().setValue(AGE, 0).setValue(ATTACHMENT, Attachment.NONE));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getBlock() instanceof FarmBlock;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        if (age < MATURE) {
            // One random tick in five ages the stem by one, so going from 0 to 7 takes about 35
            // random ticks on average.
            if (random.nextInt(5) == 0) {
                level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
            }
            return;
        }
        // An existing redstone block beside the stem is its fruit: no second one grows.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(pos.relative(direction)).is(Blocks.REDSTONE_BLOCK)) {
                attach(level, pos, state, direction);
                return;
            }
        }
        // About one tick in fifty grows a fruit on a random free side; no soil is needed under it.
        if (random.nextInt(50) == 0) {
            // Only one side is tried per success. If that side is occupied, nothing grows and the
            // stem waits for another lucky tick.
            Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            BlockPos fruit = pos.relative(direction);
            if (level.isEmptyBlock(fruit)) {
                level.setBlockAndUpdate(fruit, Blocks.REDSTONE_BLOCK.defaultBlockState());
                attach(level, pos, state, direction);
            }
        }
    }

    private static void attach(ServerLevel level, BlockPos pos, BlockState state, Direction direction) {
        Attachment attachment = Attachment.of(direction);
        // The state is written only when the side changes, so repeat ticks with the same fruit
        // send no update.
        if (state.getValue(ATTACHMENT) != attachment) {
            level.setBlock(pos, state.setValue(ATTACHMENT, attachment), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < MATURE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every bonemeal use that passes isValidBonemealTarget ages the stem.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // This adds 2 to 5 ages, capped at MATURE. For example, age 4 plus 2 plus a roll of 3
        // gives 9, which is stored as 7.
        int age = Math.min(MATURE, state.getValue(AGE) + 2 + random.nextInt(4));
        level.setBlock(pos, state.setValue(AGE, age), Block.UPDATE_CLIENTS);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Three seed rolls, each succeeding at (age + 1) / 15.
        RandomSource random = params.getLevel().random;
        List<ItemStack> drops = new ArrayList<>();
        for (int roll = 0; roll < 3; roll++) {
            // nextInt(15) yields 0 to 14, and a roll wins when it is at most the age. At age 7
            // each roll wins 8 times in 15, so 0 to 3 seeds drop.
            if (random.nextInt(15) <= state.getValue(AGE)) {
                drops.add(new ItemStack(TBItems.REDLON_SEEDS.get()));
            }
        }
        return drops;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, ATTACHMENT);
    }

    public enum Attachment implements StringRepresentable {
        NONE,
        NORTH,
        SOUTH,
        WEST,
        EAST;

        /**
         * Vertical directions map to NONE; attach only ever passes horizontal ones.
         */
        static Attachment of(Direction direction) {
            return switch (direction) {
                case NORTH -> NORTH;
                case SOUTH -> SOUTH;
                case WEST -> WEST;
                case EAST -> EAST;
                default -> NONE;
            };
        }

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the serialized names lowercase ASCII whatever the default locale,
            // so saved states stay the same.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
