package tb.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import tb.common.registry.TBBlocks;

/**
 * A flower that opens only under an unobstructed full moon and then sheds petals around itself.
 */
public class AureliaBlock extends BushBlock {
    public static final MapCodec<AureliaBlock> CODEC = simpleCodec(AureliaBlock::new);
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /** Petals land within 7 blocks sideways and up to 3 blocks above the flower's layer. */
    private static final int PETAL_RANGE = 7;
    private static final int PETAL_HEIGHT = 3;

    public AureliaBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks());
        this.registerDefaultState(this.stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /**
     * Night, the first moon phase (full moon) and open sky straight above the flower.
     */
    public static boolean hasFullMoonlight(Level level, BlockPos pos) {
        return !level.isDay() && level.dimensionType().moonPhase(level.getDayTime()) == 0 && level.canSeeSky(pos.above());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean open = hasFullMoonlight(level, pos);
        if (open != state.getValue(OPEN)) {
            level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL);
        }
        if (open) {
            shedPetal(level, pos, random);
        }
    }

    private static void shedPetal(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState petal = TBBlocks.AURELIA_PETAL_BLOCK.get().defaultBlockState();
        // A few spots are tried so one tick sheds one petal even when the first spot is taken.
        for (int attempt = 0; attempt < 8; attempt++) {
            int dx = random.nextInt(PETAL_RANGE * 2 + 1) - PETAL_RANGE;
            int dz = random.nextInt(PETAL_RANGE * 2 + 1) - PETAL_RANGE;
            for (int dy = 0; dy <= PETAL_HEIGHT; dy++) {
                BlockPos at = pos.offset(dx, dy, dz);
                if (level.isEmptyBlock(at) && petal.canSurvive(level, at)) {
                    level.setBlockAndUpdate(at, petal);
                    return;
                }
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }
}
