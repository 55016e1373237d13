/*
 * Implements a random-ticking crop whose age property comes from a subclass. It grows one stage at
 * a time, with odds set by the light, the soil and the neighbouring plants, and drops seeds and
 * produce according to its age and the Fortune level of the tool. The constructor registers age 0
 * as the default state, so the same property must be the one that createBlockStateDefinition adds.
 * The nested FourStage and EightStage classes each pair a stage count with an IntegerProperty of
 * matching range, plus a codec that rebuilds the block with the same settings. Shape, placement,
 * survival and soil scoring all branch on requiresFarmland.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Behaviour owner for thaumic plant crops.
 */
public abstract class ThaumicCropBlock extends BushBlock implements BonemealableBlock {
    /**
     * CROP_SHAPE is a flat slab four pixels high covering the whole block floor and is used for
     * farmland crops; PLANT_SHAPE is an 8x12x8 column centred in the block and is used for the
     * other plants.
     */
    private static final VoxelShape CROP_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D);
    private static final VoxelShape PLANT_SHAPE = Block.box(4.0D, 0.0D, 4.0D, 12.0D, 12.0D, 12.0D);

    /**
     * The number of distinct age values, so the subclass property must range over 0 to
     * growthStages - 1. A narrower property would make setValue fail for valid ages.
     */
    private final int growthStages;
    /**
     * Divided by the growth speed in randomTick, so a larger delay makes each random tick less
     * likely to advance the age.
     */
    private final int growthDelay;
    private final boolean requiresFarmland;
    /**
     * Suppliers let the items be resolved after registration; getDrops checks produce for null but
     * calls seed unconditionally.
     */
    private final Supplier<? extends Item> seed;
    private final Supplier<? extends Item> produce;
    private final int produceCount;

    public ThaumicCropBlock(
        int growthStages,
        int growthDelay,
        boolean requiresFarmland,
        Supplier<? extends Item> seed,
        Supplier<? extends Item> produce,
        int produceCount,
        BlockBehaviour.Properties properties
    ) {
        // randomTicks is required for randomTick to be called at all; noCollission and instabreak
        // make the crop walk-through and breakable in one hit.
        super(properties.randomTicks().noCollission().instabreak());
        this.growthStages = growthStages;
        this.growthDelay = growthDelay;
        this.requiresFarmland = requiresFarmland;
        this.seed = seed;
        this.produce = produce;
        this.produceCount = produceCount;
        // The block state definition is built inside the Block constructor before this class's
        // fields are set, so definedAgeProperty must not depend on instance fields; both nested
        // classes return a static constant.
        this.registerDefaultState(this.stateDefinition.any().setValue(definedAgeProperty(), 0));
    }

    protected abstract IntegerProperty definedAgeProperty();

    public final IntegerProperty ageProperty() {
        return definedAgeProperty();
    }

    public final int growthStages() {
        return this.growthStages;
    }

    /**
     * Highest valid age, for example 3 for FourStage and 7 for EightStage.
     */
    public final int matureAge() {
        return this.growthStages - 1;
    }

    /**
     * Clamps out-of-range ages instead of throwing, so for FourStage stateForAge(5) gives age 3
     * and stateForAge(-1) gives age 0.
     */
    public final BlockState stateForAge(int age) {
        return this.defaultBlockState().setValue(definedAgeProperty(), Math.max(0, Math.min(matureAge(), age)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.requiresFarmland ? CROP_SHAPE : PLANT_SHAPE;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Farmland crops accept any ground at this step and rely on canSurvive for the farmland
        // check; other plants need any non-air block.
        return this.requiresFarmland || !state.isAir();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return this.requiresFarmland
            ? level.getBlockState(pos.below()).is(Blocks.FARMLAND)
            : !level.getBlockState(pos.below()).isAir();
    }

    @Override
    protected BlockState updateShape(
        BlockState state,
        Direction direction,
        BlockState neighborState,
        LevelAccessor level,
        BlockPos pos,
        BlockPos neighborPos
    ) {
        // Only a change to the block below can remove the crop. When it can no longer survive, it
        // turns into air.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Growth stops entirely when the raw light in the block above is below 9.
        if (level.getRawBrightness(pos.above(), 0) < 9) {
            return;
        }
        int current = state.getValue(definedAgeProperty());
        if (current < matureAge()) {
            float speed = calculateGrowth(level, pos);
            // calculateGrowth is at least 1, so the bound is at least 1. For example, growthDelay
            // 10 with speed 2.5 gives (int) 4.0 + 1 = 5, so each tick grows with a 1 in 5 chance.
            if (random.nextInt((int) (this.growthDelay / speed) + 1) == 0) {
                // UPDATE_CLIENTS only resyncs the new age to clients, without notifying neighbour
                // blocks.
                level.setBlock(pos, state.setValue(definedAgeProperty(), current + 1), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Starts at 1 and scores the 3x3 soil square under the crop: the centre counts in full, and
     * each of the eight others counts a quarter. With all nine blocks moist farmland, this gives 1
     * + 3 + 8 * 0.75 = 10.
     */
    private float calculateGrowth(LevelReader level, BlockPos pos) {
        float result = 1.0F;
        boolean westEast = level.getBlockState(pos.west()).is(this) || level.getBlockState(pos.east()).is(this);
        boolean northSouth = level.getBlockState(pos.north()).is(this) || level.getBlockState(pos.south()).is(this);
        boolean diagonal = level.getBlockState(pos.north().west()).is(this)
            || level.getBlockState(pos.north().east()).is(this)
            || level.getBlockState(pos.south().west()).is(this)
            || level.getBlockState(pos.south().east()).is(this);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockState soil = level.getBlockState(pos.offset(x, -1, z));
                float contribution = supportsThisPlant(soil) ? isFertile(soil) ? 3.0F : 1.0F : 0.0F;
                if (x != 0 || z != 0) {
                    contribution /= 4.0F;
                }
                result += contribution;
            }
        }
        // The score is halved when any diagonal neighbour is the same block, or when there are
        // same-block neighbours on both the west/east and the north/south axis; a single straight
        // row keeps its full score.
        return (!diagonal && (!westEast || !northSouth)) ? result : result / 2.0F;
    }

    private boolean supportsThisPlant(BlockState soil) {
        // For non-farmland plants, any non-air block below counts as supporting soil.
        return this.requiresFarmland ? soil.is(Blocks.FARMLAND) : soil.is(BlockTags.DIRT) || !soil.isAir();
    }

    private static boolean isFertile(BlockState soil) {
        // Only farmland with moisture above 0 scores 3, so a non-farmland plant scores at most 1 +
        // 1 + 8 * 0.25 = 4.
        return soil.is(Blocks.FARMLAND) && soil.getValue(FarmBlock.MOISTURE) > 0;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(definedAgeProperty()) < matureAge();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Uses the same light threshold of 9 as randomTick, so bone meal fails in the dark.
        return level.getRawBrightness(pos.above(), 0) >= 9;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Adds 1 to 3 stages, clamped at maturity; for example, a FourStage crop at age 1 that
        // rolls +3 ends at 3, not 4.
        int grown = Math.min(matureAge(), state.getValue(definedAgeProperty()) + random.nextInt(3) + 1);
        level.setBlock(pos, state.setValue(definedAgeProperty(), grown), Block.UPDATE_ALL);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        int current = state.getValue(definedAgeProperty());
        // An immature crop always drops exactly one seed, and Fortune has no effect.
        if (current < matureAge()) {
            return List.of(new ItemStack(this.seed.get()));
        }
        // With no tool in the loot context, fortune stays 0.
        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        int fortune = 0;
        if (tool != null) {
            HolderLookup.RegistryLookup<Enchantment> enchantments =
                params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            fortune = EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.FORTUNE), tool);
        }
        RandomSource random = params.getLevel().random;
        List<ItemStack> drops = new ArrayList<>();
        // A second seed roll needs nextDouble * fortune > 0.75. This never happens at fortune 0,
        // and at fortune 3 it happens with a 75% chance (any nextDouble above 0.25).
        int seedRolls = random.nextDouble() * fortune > 0.75D ? 2 : 1;
        for (int i = 0; i < seedRolls; i++) {
            // Only mature crops reach this point, and nextInt(growthStages) never exceeds
            // matureAge, so every roll here succeeds.
            if (random.nextInt(this.growthStages) <= current) {
                drops.add(new ItemStack(this.seed.get()));
            }
        }
        // Between 1 and fortune + 1 rolls, each adding a stack of produceCount produce; for
        // example, fortune 2 gives 1 to 3 stacks.
        int produceRolls = 1 + random.nextInt(fortune + 1);
        for (int i = 0; i < produceRolls; i++) {
            if (random.nextInt(this.growthStages) <= current && this.produce != null) {
                drops.add(new ItemStack(this.produce.get(), this.produceCount));
            }
        }
        // Subclasses can append extra drops after the standard ones, receiving the crop's age and
        // the fortune level.
        addSpecialMatureDrops(drops, params, current, fortune);
        return drops;
    }

    /**
     * Adds nothing by default.
     */
    protected void addSpecialMatureDrops(List<ItemStack> drops, LootParams.Builder params, int age, int fortune) {
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block gives the seed item, whatever the age.
        return new ItemStack(this.seed.get());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(definedAgeProperty());
    }

    /**
     * Four-stage crop.
     */
    public static class FourStage extends ThaumicCropBlock {
        /**
         * Range 0 to 3, matching the 4 stages passed to the superclass.
         */
        private static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
        private final MapCodec<FourStage> codec;

        public FourStage(
            int growthDelay,
            boolean requiresFarmland,
            Supplier<? extends Item> seed,
            Supplier<? extends Item> produce,
            int produceCount,
            BlockBehaviour.Properties properties
        ) {
            super(4, growthDelay, requiresFarmland, seed, produce, produceCount, properties);
            // The codec rebuilds an identical crop from the decoded block properties, reusing the
            // growth settings captured here.
            this.codec = simpleCodec(properties2 -> new FourStage(growthDelay, requiresFarmland, seed, produce, produceCount, properties2));
        }

        @Override
        protected IntegerProperty definedAgeProperty() {
            return AGE;
        }

        protected MapCodec<? extends BushBlock> codec() {
            return this.codec;
        }
    }

    /**
     * Eight-stage crop.
     */
    public static final class EightStage extends ThaumicCropBlock {
        /**
         * Range 0 to 7, matching the 8 stages passed to the superclass.
         */
        private static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
        private final MapCodec<EightStage> codec;

        public EightStage(
            int growthDelay,
            boolean requiresFarmland,
            Supplier<? extends Item> seed,
            Supplier<? extends Item> produce,
            int produceCount,
            BlockBehaviour.Properties properties
        ) {
            super(8, growthDelay, requiresFarmland, seed, produce, produceCount, properties);
            this.codec = simpleCodec(properties2 -> new EightStage(growthDelay, requiresFarmland, seed, produce, produceCount, properties2));
        }

        @Override
        protected IntegerProperty definedAgeProperty() {
            return AGE;
        }

        protected MapCodec<? extends BushBlock> codec() {
            return this.codec;
        }
    }
}
