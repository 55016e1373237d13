// Stand-in for Minecraft's CropBlock: a plant with an age property (0-7) that is ripe at its top age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(getAgeProperty());
    }

    protected IntegerProperty getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return MAX_AGE;
    }

    public int getAge(BlockState state) {
        return state.getValue(getAgeProperty());
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(getAgeProperty(), age);
    }

    public final boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    /** A crop ticks at random until it is ripe. */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return !isMaxAge(state);
    }

    /** In light of 9 or more a crop grows one age at random; on moist farmland more often than on dry ground. */
    @Override
    protected void randomTick(BlockState state, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos,
            net.minecraft.util.RandomSource random) {
        if (level.getRawBrightness(pos, 0) < 9 || isMaxAge(state)) {
            return;
        }
        BlockState soil = level.getBlockState(pos.below());
        float speed = !(soil.getBlock() instanceof FarmBlock) ? 1.0F : soil.getValue(FarmBlock.MOISTURE) > 0 ? 3.0F : 2.0F;
        if (random.nextInt((int) (25.0F / speed) + 1) == 0) {
            level.setBlock(pos, getStateForAge(getAge(state) + 1), Block.UPDATE_CLIENTS);
        }
    }
}
