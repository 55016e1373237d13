package thaumcraft.common.blocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import thaumcraft.common.entities.TaintSporeEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

/**
 * Taint fibres creeping over the faces of solid blocks in the tainted land. VARIANT 0 is the flat
 * fibre mat, 1 tall fibres, 2 glowing fibres, 3 a stalk and 4 a stalk carrying a spore. The six
 * booleans mark the faces the fibres cling to.
 */
public final class TaintFibreBlock extends Block {
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 4);
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    private static final Map<Direction, BooleanProperty> BY_DIRECTION = Map.of(Direction.UP, UP, Direction.DOWN, DOWN,
            Direction.NORTH, NORTH, Direction.SOUTH, SOUTH, Direction.EAST, EAST, Direction.WEST, WEST);
    private static final int AURA_NODE_CLEAR_RADIUS = 8;

    public TaintFibreBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(VARIANT, 0).setValue(UP, false).setValue(DOWN, false)
                .setValue(NORTH, false).setValue(SOUTH, false).setValue(EAST, false).setValue(WEST, false));
    }

    /** Fibres grow into air or a replaceable block that touches at least one sturdy face. */
    public static boolean canGrowAt(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.isAir() && !state.canBeReplaced() || state.is(TCBlocks.TAINT_FIBRES.get())) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (clingsTo(level, pos, direction)) {
                return true;
            }
        }
        return false;
    }

    private static boolean clingsTo(BlockGetter level, BlockPos pos, Direction direction) {
        BlockPos neighbor = pos.relative(direction);
        return level.getBlockState(neighbor).isFaceSturdy(level, neighbor, direction.getOpposite());
    }

    /** The state with each face flag set where a sturdy neighbour face is. */
    public static BlockState connectedState(BlockState state, BlockGetter level, BlockPos pos) {
        for (Map.Entry<Direction, BooleanProperty> entry : BY_DIRECTION.entrySet()) {
            state = state.setValue(entry.getValue(), clingsTo(level, pos, entry.getKey()));
        }
        return state;
    }

    /**
     * Places fibres at {@code pos} when they can grow there. On the ground they sometimes come up
     * tall, glowing, or as a spore stalk.
     */
    public static boolean spreadFibres(ServerLevel level, BlockPos pos, RandomSource random) {
        if (!canGrowAt(level, pos)) {
            return false;
        }
        int variant = 0;
        if (clingsTo(level, pos, Direction.DOWN)) {
            int roll = random.nextInt(20);
            variant = roll == 0 ? 4 : roll == 1 ? 3 : roll < 4 ? 2 : roll < 8 ? 1 : 0;
        }
        BlockState fibre = TCBlocks.TAINT_FIBRES.get().defaultBlockState().setValue(VARIANT, variant);
        if (!level.setBlock(pos, connectedState(fibre, level, pos), Block.UPDATE_ALL)) {
            return false;
        }
        // A stalk carrying a spore: the spore rests on top of the stalk block.
        if (variant == 4 && TCEntityTypes.TAINT_SPORE.get().create(level) instanceof TaintSporeEntity spore) {
            spore.prepareForTransientSpawn();
            spore.moveTo(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(spore);
        }
        return true;
    }

    /** Taints one random neighbouring column, 1 in 5 times. */
    public static boolean taintBiomeSpread(ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(5) != 0) {
            return false;
        }
        BlockPos target = pos.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
        if (level.getBiome(target).is(TCBiomes.TAINTED_LAND)) {
            return false;
        }
        return ThaumcraftBiomeMutation.setColumn(level, target.getX(), target.getZ(), TCBiomes.TAINTED_LAND);
    }

    /** A new aura node burns away the fibres around it. */
    public static void clearAroundAuraNode(ServerLevel level, BlockPos pos) {
        for (BlockPos target : BlockPos.betweenClosed(pos.offset(-AURA_NODE_CLEAR_RADIUS, -AURA_NODE_CLEAR_RADIUS, -AURA_NODE_CLEAR_RADIUS),
                pos.offset(AURA_NODE_CLEAR_RADIUS, AURA_NODE_CLEAR_RADIUS, AURA_NODE_CLEAR_RADIUS))) {
            if (level.getBlockState(target).is(TCBlocks.TAINT_FIBRES.get())) {
                level.removeBlock(target, false);
            }
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!canSurviveAt(level, pos)) {
            level.removeBlock(pos, false);
            return;
        }
        if (!level.getBiome(pos).is(TCBiomes.TAINTED_LAND)) {
            // Out of the tainted land the fibres wither.
            if (random.nextInt(3) == 0) {
                level.removeBlock(pos, false);
            }
            return;
        }
        taintBiomeSpread(level, pos, random);
        spreadFibres(level, pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1), random);
    }

    private static boolean canSurviveAt(BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (clingsTo(level, pos, direction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT, UP, DOWN, NORTH, SOUTH, EAST, WEST);
    }
}
