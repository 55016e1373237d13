/*
 * Implements flux goo as a finite liquid whose density 0..7 is stored in the vanilla liquid
 * states. Density 7 is the source state, and lower densities are flowing states of amount density
 * + 1. tickFinite moves whole units: the goo falls, tops up goo below, spreads one unit to the
 * nearest open horizontal edge, or recedes when no source is found upstream, and each move
 * schedules a new flow tick. SOURCE_CONNECTED records that a cell has been linked to a source or
 * has started receding. randomTickFluid drives slower change (slime spawning, taint, decay and gas
 * release), and entityInside slows entities, drains vis or feeds thaumic slimes.
 */
package thaumcraft.common.blocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.entities.ThaumicSlimeEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCFluids;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public final class FluxGooBlock extends LiquidBlock {
    public static final int MAX_DENSITY = 7;
    /**
     * Once set, even a thin cell keeps receding toward air instead of resting.
     */
    private static final BooleanProperty SOURCE_CONNECTED = BooleanProperty.create("source_connected");

    /**
     * Largest unit count one cell can hold; units equal density + 1.
     */
    private static final int MAX_UNITS = 8;
    private static final int FLOW_TICK_DELAY = 30;
    /**
     * Caps the visited set in both breadth-first searches. The cap is checked before each dequeue,
     * so a search can record a few cells past it.
     */
    private static final int FRONTIER_SEARCH_LIMIT = 32;
    /**
     * Fixed order that findHorizontalFrontier rotates by a random offset and direction.
     */
    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    public FluxGooBlock(final FlowingFluid fluid, final BlockBehaviour.Properties properties) {
        super(fluid, properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0).setValue(SOURCE_CONNECTED, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SOURCE_CONNECTED);
    }

    @Override
    protected FluidState getFluidState(final BlockState state) {
        // The LEVEL 0 state, which stateForDensity uses for density 7, reports a flowing fluid of
        // amount 7 rather than the source fluid state.
        return state.getValue(LEVEL) == 0
                ? TCFluids.FLUX_GOO_FLOWING.get().getFlowing(MAX_DENSITY, false)
                : super.getFluidState(state);
    }

    public static int density(final BlockState state) {
        if (!(state.getBlock() instanceof FluxGooBlock)) {
            return -1;
        }
        // LEVEL 0 reads as full density. Any other state gives its fluid amount minus one, clamped
        // to 0..7.
        return state.getValue(LEVEL) == 0 ? MAX_DENSITY : Mth.clamp(state.getFluidState().getAmount() - 1, 0, MAX_DENSITY);
    }

    /**
     * Density 7 becomes the source block, and any lower density d becomes a flowing block of
     * amount d + 1, so density 3 gives amount 4.
     */
    public static BlockState stateForDensity(final int density) {
        final int clamped = Mth.clamp(density, 0, MAX_DENSITY);
        return clamped == MAX_DENSITY
                ? TCFluids.FLUX_GOO_SOURCE.get().getSource(false).createLegacyBlock()
                : TCFluids.FLUX_GOO_FLOWING.get().getFlowing(clamped + 1, false).createLegacyBlock();
    }

    /**
     * Writes through this public entry always clear SOURCE_CONNECTED.
     */
    public static boolean setDensity(final ServerLevel level, final BlockPos pos, final int density) {
        return setDensity(level, pos, density, false);
    }

    private static boolean setDensity(final ServerLevel level, final BlockPos pos, final int density,
                                      final boolean sourceConnected) {
        if (density < 0) {
            return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        final BlockState next = stateForDensity(density).setValue(SOURCE_CONNECTED, sourceConnected);
        return level.setBlock(pos, next, 3);
    }

    /**
     * Runs one finite flow step and returns true when any cell changed. Cases are tried in order
     * (fall, fill below, then spread or recede), so goo spreads sideways only when it rests on
     * something it can neither replace nor top up.
     */
    public static boolean tickFinite(final ServerLevel level, final BlockPos pos, final RandomSource random) {
        final int currentDensity = density(level.getBlockState(pos));
        if (currentDensity < 0) {
            return false;
        }

        final BlockPos below = pos.below();
        final BlockState belowState = level.getBlockState(below);
        // The whole cell drops one block with its density unchanged. Only the lower cell is
        // rescheduled, because the upper one is now air.
        if (canDisplace(belowState)) {
            setUnits(level, pos, 0);
            setDensity(level, below, currentDensity);
            scheduleFlowTick(level, below);
            return true;
        }

        final int belowDensity = density(belowState);
        if (belowDensity >= 0 && belowDensity < MAX_DENSITY) {
            // Densities are converted to units, the cell below takes up to 8 and the rest stays.
            // Density 3 over density 5 gives 10 units: 8 go below, making a source, and 2 stay
            // above as density 1.
            final int combinedUnits = currentDensity + belowDensity + 2;
            final int belowUnits = Math.min(MAX_UNITS, combinedUnits);
            final int remainingUnits = combinedUnits - belowUnits;
            setUnits(level, pos, remainingUnits);
            setUnits(level, below, belowUnits);
            scheduleFlowTick(level, pos);
            scheduleFlowTick(level, below);
            return true;
        }

        // Cells of density 0 or 1 never spread sideways; they only check whether to recede.
        if (currentDensity <= 1) {
            return recedeIfSourceWasCut(level, pos, currentDensity);
        }

        final BlockPos target = findHorizontalFrontier(level, pos, random);
        if (target == null) {
            return recedeIfSourceWasCut(level, pos, currentDensity);
        }

        // Spreading moves exactly one unit: this cell loses one level, and the frontier cell gets
        // density 0, which is one unit.
        setDensity(level, pos, currentDensity - 1);
        setDensity(level, target, 0);
        scheduleFlowTick(level, pos);
        scheduleFlowTick(level, target);
        return true;
    }

    /**
     * Returns true only when the cell lost a level. A cell with an upstream source is marked
     * connected and left alone. Without a source, a thin cell that was never connected rests, and
     * any other cell drops a level and is marked connected. A connected cell at density 1
     * therefore goes to 0 and then to air on later ticks.
     */
    private static boolean recedeIfSourceWasCut(final ServerLevel level, final BlockPos pos, final int currentDensity) {
        final BlockState state = level.getBlockState(pos);
        final boolean wasSourceConnected = state.hasProperty(SOURCE_CONNECTED) && state.getValue(SOURCE_CONNECTED);
        if (hasUpstreamSource(level, pos, currentDensity)) {
            if (!wasSourceConnected) {
                level.setBlock(pos, state.setValue(SOURCE_CONNECTED, true), 3);
            }
            return false;
        }

        if (currentDensity <= 1 && !wasSourceConnected) {
            return false;
        }
        return setDensity(level, pos, currentDensity - 1, true);
    }

    /**
     * Breadth-first search going up and sideways, never down, that steps only onto cells at least
     * as dense as both the origin and the current cell. Non-goo reads as -1 and is never entered.
     * For example, from density 3 it may step to 4, and from there only to 4 or more.
     */
    private static boolean hasUpstreamSource(final ServerLevel level, final BlockPos origin, final int originDensity) {
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        final Set<BlockPos> visited = new HashSet<>();
        queue.add(origin);
        visited.add(origin);

        while (!queue.isEmpty() && visited.size() <= FRONTIER_SEARCH_LIMIT) {
            final BlockPos current = queue.removeFirst();
            final int currentDensity = density(level.getBlockState(current));
            // Reaching density 7, including at the origin itself, ends the search.
            if (currentDensity == MAX_DENSITY) {
                return true;
            }
            for (final Direction direction : Direction.values()) {
                if (direction == Direction.DOWN) {
                    continue;
                }
                final BlockPos next = current.relative(direction);
                if (visited.contains(next)) {
                    continue;
                }
                final int nextDensity = density(level.getBlockState(next));
                if (nextDensity >= Math.max(originDensity, currentDensity)) {
                    final BlockPos immutable = next.immutable();
                    visited.add(immutable);
                    queue.addLast(immutable);
                }
            }
        }
        return false;
    }

    /**
     * Walks connected goo horizontally and returns the first displaceable cell beside any visited
     * goo. It returns null once the queue empties or the visit cap is hit, and the target can lie
     * several cells from the origin.
     */
    private static BlockPos findHorizontalFrontier(final ServerLevel level, final BlockPos origin,
                                                   final RandomSource random) {
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        final Set<BlockPos> visited = new HashSet<>();
        queue.add(origin);
        visited.add(origin);

        // The random offset and direction vary the neighbour order. For example, offset 2 reversed
        // checks indices 2, 1, 0, 3, which are WEST, SOUTH, NORTH, EAST.
        final int offset = random.nextInt(HORIZONTAL.length);
        final boolean reverse = random.nextBoolean();

        while (!queue.isEmpty() && visited.size() <= FRONTIER_SEARCH_LIMIT) {
            final BlockPos current = queue.removeFirst();
            for (int step = 0; step < HORIZONTAL.length; step++) {
                final int index = reverse
                        ? Math.floorMod(offset - step, HORIZONTAL.length)
                        : (offset + step) % HORIZONTAL.length;
                final BlockPos next = current.relative(HORIZONTAL[index]);
                if (visited.contains(next)) {
                    continue;
                }
                final BlockState nextState = level.getBlockState(next);
                // Goo of any density is walked through rather than stopped at.
                if (nextState.is(TCBlocks.FLUX_GOO.get())) {
                    final BlockPos immutable = next.immutable();
                    visited.add(immutable);
                    queue.addLast(immutable);
                } else if (canDisplace(nextState)) {
                    return next.immutable();
                }
            }
        }
        return null;
    }

    private static boolean canDisplace(final BlockState state) {
        // This parses as (air or grass block) ? air : other test. Air is displaceable and a grass
        // block never is. Any other block is displaceable when it holds no fluid and can be
        // replaced.
        return state.isAir() || state.is(Blocks.GRASS_BLOCK)
                ? state.isAir()
                : state.getFluidState().isEmpty() && state.canBeReplaced();
    }

    private static void setUnits(final ServerLevel level, final BlockPos pos, final int units) {
        if (units <= 0) {
            // Zero units empties the cell; otherwise n units become density n - 1.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } else {
            setDensity(level, pos, units - 1);
        }
    }

    private static void scheduleFlowTick(final ServerLevel level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        // Only a goo cell that still holds fluid gets a tick, so a cell just turned to air is
        // skipped. The tick is scheduled for the fluid type, not the block.
        if (state.is(TCBlocks.FLUX_GOO.get()) && !state.getFluidState().isEmpty()) {
            level.scheduleTick(pos, state.getFluidState().getType(), FLOW_TICK_DELAY);
        }
    }

    @Override
    protected void entityInside(final BlockState state, final net.minecraft.world.level.Level level,
                                final BlockPos pos, final Entity entity) {
        final int density = density(state);
        // The slime branch needs the server, so on the client every entity, slimes included, takes
        // the drag below. On the server, slimes are fed instead of slowed.
        if (!level.isClientSide && level instanceof final ServerLevel serverLevel
                && entity instanceof final ThaumicSlimeEntity slime) {
            tryFeedSlime(serverLevel, pos, state, slime, level.random);
        } else {
            // Denser goo slows entities more.
            final double drag = Math.max(0.05, 1.0 - (density + 1.0) / 8.0);
            // Horizontal speed is scaled by max(0.05, 1 - (density + 1) / 8): 0.875 at density 0,
            // 0.5 at density 3, and the 0.05 floor at density 7. Vertical speed is always scaled
            // by 0.75.
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(drag, 0.75, drag));
            if (!level.isClientSide && entity instanceof final LivingEntity living) {
                // Vis exhaustion lasts 600 ticks at amplifier density / 3. The max keeps a -1
                // density from making the amplifier negative.
                living.addEffect(new MobEffectInstance(TCMobEffects.VIS_EXHAUSTION, 20 * 30,
                        Math.max(0, density) / 3, true, false));
            }
        }
        super.entityInside(state, level, pos, entity);
    }

    public static boolean tryFeedSlime(final ServerLevel level, final BlockPos pos, final BlockState state,
                                       final ThaumicSlimeEntity slime, final RandomSource random) {
        final int density = density(state);
        // Needs a coin flip and goo denser than the slime's size, so a size 1 slime needs density
        // 2 or more. Each feed grows the slime by one size and costs the goo one level.
        if (density > slime.getSlimeSize() && random.nextBoolean()) {
            slime.setSlimeSize(slime.getSlimeSize() + 1);
            setDensity(level, pos, density - 1);
            return true;
        }
        return false;
    }

    /**
     * Only one outcome happens per call, tried in order: slime spawn, then taint for dense
     * uncovered goo, then decay.
     */
    public static void randomTickFluid(final ServerLevel level, final BlockPos pos, final RandomSource random) {
        final int density = density(level.getBlockState(pos));
        if (density < 0) {
            return;
        }
        // This is a 1-in-25 chance for density 2 or more with an empty cell above, and the method
        // returns even if the spawn is refused.
        if (density >= 2 && level.isEmptyBlock(pos.above()) && random.nextInt(25) == 0) {
            spawnSlimeFromGoo(level, pos, density);
            return;
        }
        // Goo of density 6 or 7 with an empty cell above never decays here. It only rolls 1 in 50
        // for taint when the config allows.
        if (density >= 6 && level.isEmptyBlock(pos.above())) {
            if (TCServerConfig.taintFromFlux() && random.nextInt(50) == 0) {
                corruptFromFlux(level, pos);
            }
            return;
        }
        // All other goo decays on a 1-in-30 roll.
        if (random.nextInt(30) != 0) {
            return;
        }
        if (density == 0) {
            setDensity(level, pos, -1);
            return;
        }
        // When the coin comes up true the unit is released as gas. If the coin is false or
        // emission fails, the unit is simply lost.
        if (!random.nextBoolean() || !emitGasFromGoo(level, pos)) {
            setDensity(level, pos, density - 1);
        }
    }

    /**
     * Moves one unit from the goo into a density-0 flux gas cell above. It needs density above 0
     * and an empty cell above, and returns whether the gas was placed.
     */
    public static boolean emitGasFromGoo(final ServerLevel level, final BlockPos pos) {
        final int density = density(level.getBlockState(pos));
        if (density <= 0 || !level.isEmptyBlock(pos.above())) {
            return false;
        }
        setDensity(level, pos, density - 1);
        return level.setBlock(pos.above(), FluxBlock.stateForDensity(TCBlocks.FLUX_GAS.get(), 0), 3);
    }

    public static boolean spawnSlimeFromGoo(final ServerLevel level, final BlockPos pos, final int density) {
        if (!level.isEmptyBlock(pos.above()) || !ThaumicSlimeEntity.hasLocalPopulationRoom(level, pos)) {
            return false;
        }
        final ThaumicSlimeEntity slime = (ThaumicSlimeEntity) TCEntityTypes.THAUMIC_SLIME.get().create(level);
        if (slime == null) {
            return false;
        }
        // Density 6 or more gives size 2, and anything less gives size 1. The slime is centred on
        // the block's x and z at its base.
        slime.setSlimeSize(density >= 6 ? 2 : 1);
        slime.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
        // The goo cell is used up entirely, whatever its density.
        setDensity(level, pos, -1);
        level.addFreshEntity(slime);
        level.playSound(null, pos, SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "gore")), SoundSource.BLOCKS, 1.0f, 1.0f);
        return true;
    }

    public static boolean corruptFromFlux(final ServerLevel level, final BlockPos pos) {
        // The config is checked here too, so a direct call also respects it.
        if (!TaintFibreBlock.canGrowAt(level, pos) || !TCServerConfig.taintFromFlux()) {
            return false;
        }
        // The biome column is changed before the block is placed, and if that fails nothing is
        // placed.
        if (!ThaumcraftBiomeMutation.setColumn(level, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND)) {
            return false;
        }
        final BlockState fibres = TCBlocks.TAINT_FIBRES.get().defaultBlockState()
                .setValue(TaintFibreBlock.VARIANT, 0);
        // Replaces the goo with variant 0 taint fibres whose connections are computed from the
        // neighbours.
        return level.setBlock(pos, TaintFibreBlock.connectedState(fibres, level, pos), 3);
    }
}
