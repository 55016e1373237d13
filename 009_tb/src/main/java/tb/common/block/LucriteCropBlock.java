/*
 * Defines a nine-stage crop (age 0 to 8) that needs a salis mundus block two below it, on top of
 * whatever the parent survival check requires. Growth and regular drops come from ThaumicCropBlock
 * through the constructor arguments, one of which supplies gold nuggets. This class slows bonemeal
 * to one stage per use and adds a rare golden carrot among the mature drops.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;

public final class LucriteCropBlock extends ThaumicCropBlock {

    public static final MapCodec<LucriteCropBlock> CODEC = simpleCodec(LucriteCropBlock::new);
    /**
     * Ages run 0 to 8 inclusive, so a crop has nine visible stages.
     */
    private static final IntegerProperty AGE = IntegerProperty.create("age", 0, 8);

    @Override
    protected IntegerProperty definedAgeProperty() {
        return AGE;
    }

    /**
     * The private constructor exists for the codec and fills in the default seed; other code can
     * pass a different seed through the public constructor.
     */
    private LucriteCropBlock(final Properties properties) {
        this(TBItems.LUCRITE_SEEDS, properties);
    }

    public LucriteCropBlock(final Supplier<? extends Item> seed, final Properties properties) {
        super(8, 16, true, seed, () -> Items.GOLD_NUGGET, 3, properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // Both checks must pass: the parent's rule for the position, and a salis mundus block at
        // pos.below(2), under the block the crop stands on.
        return super.canSurvive(state, level, pos) && level.getBlockState(pos.below(2)).is(TBBlocks.SALIS_MUNDUS_BLOCK.get());
    }

    @Override
    public void performBonemeal(final ServerLevel level, final RandomSource random, final BlockPos pos, final BlockState state) {
        // Bonemeal advances only a single age step
        level.setBlock(pos, state.setValue(ageProperty(), Math.min(matureAge(), state.getValue(ageProperty()) + 1)), Block.UPDATE_ALL);
    }

    /**
     * Hook for extra drops on a mature harvest; age and fortune are ignored here.
     */
    @Override
    protected void addSpecialMatureDrops(final List<ItemStack> drops, final LootParams.Builder params, final int age, final int fortune) {
        // nextInt(16) returns 0 to 15, so the golden carrot appears on about one harvest in
        // sixteen.
        if (params.getLevel().random.nextInt(16) == 0) {
            drops.add(new ItemStack(Items.GOLDEN_CARROT));
        }
    }

}
