/*
 * Runs an invisible, shapeless gas that spreads outward in a fading wave through scheduled ticks.
 * Placing a state with STRENGTH above zero schedules a tick. That tick fills adjacent air with
 * strength one lower, then settles the block to zero. Each new neighbour repeats this while its
 * strength is still positive. Several gas blocks share this class and are told apart by registry
 * checks: the light variant shows sparkles, others show wisps, and the shadow variant dims light.
 */
package thaumic.tinkerer.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.common.registry.TCParticles;

import thaumic.tinkerer.common.registry.TTBlocks;

public final class GasBlock extends Block {

    /**
     * Zero means settled. A source at 4 gives neighbours 3, then 2, then 1, then 0, so gas reaches
     * four blocks out and the outermost ring never spreads.
     */
    public static final IntegerProperty STRENGTH = IntegerProperty.create("strength", 0, 4);

    private static final MapCodec<GasBlock> CODEC = simpleCodec(GasBlock::new);

    public GasBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A gas placed in its default state is already settled and never spreads.
        registerDefaultState(stateDefinition.any().setValue(STRENGTH, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STRENGTH);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only positive strengths schedule, with a 10-tick delay per wave step. The later write
        // back to zero also passes through here, but it schedules nothing.
        if (!level.isClientSide && state.getValue(STRENGTH) > 0) {
            level.scheduleTick(pos, this, 10);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int strength = state.getValue(STRENGTH);
        // Guards against a tick firing on a state that has already settled.
        if (strength <= 0) {
            return;
        }

        // Spread into neighbouring air with one less strength, then settle
        int next = strength - 1;
        for (Direction direction : Direction.values()) {
            BlockPos target = pos.relative(direction);
            BlockState targetState = level.getBlockState(target);
            // Only air that is not already this gas gets filled, so existing gas of the same kind
            // is left at its strength.
            if (targetState.isAir() && !targetState.is(this)) {
                // Placing the neighbour runs onPlace, which schedules that neighbour's own tick
                // when next is above zero.
                level.setBlock(target, this.defaultBlockState().setValue(STRENGTH, next), Block.UPDATE_ALL);
            }
        }

        // UPDATE_CLIENTS only, so settling sends no neighbour updates. With strength zero, this
        // block spreads no further.
        level.setBlock(pos, state.setValue(STRENGTH, 0), Block.UPDATE_CLIENTS);
        emitParticle(level, state, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About a 0.75% chance per client display tick to show a particle.
        if (random.nextFloat() >= 0.0075f) {
            return;
        }

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;
        if (state.is(TTBlocks.GASEOUS_LIGHT.get())) {
            level.addParticle(TCParticles.LEGACY_SPARKLE.get(), x, y, z, 1.0, random.nextFloat() / 2.0, 0.0);
        } else {
            level.addParticle(TCParticles.LEGACY_WISP.get(), x, y, z, 5.0, 0.125, -0.02);
        }
    }

    /**
     * Sends one particle at the block centre from the server. With a count of 0, sendParticles
     * treats the three offset values as a motion vector scaled by the final speed argument.
     */
    public void emitParticle(ServerLevel level, BlockState state, BlockPos pos) {
        if (state.is(TTBlocks.GASEOUS_LIGHT.get())) {
            level.sendParticles(TCParticles.LEGACY_SPARKLE.get(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    0, 1.0, 1.0, 0.0, 1.0);
        } else {
            level.sendParticles(TCParticles.LEGACY_WISP.get(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    0, 5.0, 0.125, -0.02, 1.0);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The gas is never drawn; only particles show it.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no outline shape, the gas cannot be targeted and by default has no collision
        // either.
        return Shapes.empty();
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // The shadow variant cuts 13 from the light passing through. Other variants let light pass
        // unchanged.
        return state.is(TTBlocks.GASEOUS_SHADOW.get()) ? 13 : 0;
    }
}
