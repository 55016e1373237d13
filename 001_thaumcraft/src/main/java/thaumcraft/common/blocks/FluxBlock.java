/*
 * Implements a gas block whose LEVEL holds 0..7, which the private flow helpers read as 1..8
 * units, while the static density helpers expose the raw level and also handle flux goo through
 * FluxGooBlock. Placing the block or changing a neighbour schedules a tick. Each tick first pushes
 * units into the cell above, then evens out the rest with horizontal neighbours holding at least
 * two units less. Every write through setAmount schedules the next tick. Living entities inside
 * have a 1-in-10 chance of an effect that costs the cell one level, and the block has no collision
 * and drops nothing.
 */
package thaumcraft.common.blocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.common.effects.FluxTaintMobEffect;
import thaumcraft.common.registry.TCMobEffects;

public final class FluxBlock extends Block {
    /**
     * Density 0..7, which the flow code reads as level + 1 units.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 7);
    public static final int MAX_DENSITY = 7;

    /**
     * Game ticks between flow steps, used by both schedule and setAmount.
     */
    private static final int TICK_DELAY = 12;
    /**
     * Largest unit count one cell can hold, MAX_DENSITY + 1, used when filling the cell above.
     */
    private static final int MAX_UNITS = 8;

    public FluxBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0));
    }

    /**
     * Returns the density of flux gas or flux goo, or -1 for any other block, so -1 means no flux
     * here.
     */
    public static int density(final BlockState state) {
        if (state.getBlock() instanceof FluxGooBlock) {
            return FluxGooBlock.density(state);
        }
        return state.getBlock() instanceof FluxBlock ? state.getValue(LEVEL) : -1;
    }

    /**
     * Values outside 0..7 are clamped, so a caller that wants removal must handle negatives first,
     * as setDensity does.
     */
    public static BlockState stateForDensity(final Block block, final int density) {
        if (block instanceof FluxGooBlock) {
            return FluxGooBlock.stateForDensity(density);
        }
        if (!(block instanceof FluxBlock)) {
            throw new IllegalArgumentException("Not a flux block: " + block);
        }
        return block.defaultBlockState().setValue(LEVEL, Mth.clamp(density, 0, MAX_DENSITY));
    }

    /**
     * A negative density clears the cell to air, so gas at density 0 that loses one more level
     * disappears.
     */
    public static boolean setDensity(final ServerLevel level, final BlockPos pos, final BlockState state, final int density) {
        if (density < 0) {
            return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        return level.setBlock(pos, stateForDensity(state.getBlock(), density), 3);
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos,
                                           final CollisionContext context) {
        // With an empty collision shape entities pass through the gas, while getShape keeps a full
        // cube for outlines.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
                                  final CollisionContext context) {
        return Shapes.block();
    }

    @Override
    protected void entityInside(final BlockState state, final net.minecraft.world.level.Level level,
                                final BlockPos pos, final Entity entity) {
        // Exposure changes blocks and effects, so it runs only on the server and only for living
        // entities.
        if (!level.isClientSide && level instanceof final ServerLevel serverLevel
                && entity instanceof final LivingEntity living) {
            tryApplyGasExposure(serverLevel, pos, state, living, level.random);
        }
        super.entityInside(state, level, pos, entity);
    }

    /**
     * Returns true only when an effect was applied and the cell lost one level.
     */
    public static boolean tryApplyGasExposure(final ServerLevel level, final BlockPos pos, final BlockState state,
                                              final LivingEntity living, final RandomSource random) {
        // The check nextInt(10) != 0 makes exposure a 1-in-10 chance per call. Undead, tainted
        // entities and entities already carrying either effect are skipped, so a second dose never
        // lands while one lasts.
        if (random.nextInt(10) != 0 || living.getType().is(EntityTypeTags.UNDEAD)
                || FluxTaintMobEffect.isTainted(living)
                || living.hasEffect(TCMobEffects.VIS_EXHAUSTION)
                || living.hasEffect(MobEffects.CONFUSION)) {
            return false;
        }

        final int density = density(state);
        // Half the time this applies vis exhaustion for 1200 ticks at amplifier density / 3, which
        // is 2 at density 6 or 7. Otherwise it applies nausea for 80 + 20 * density ticks, so
        // density 7 gives 220.
        if (random.nextBoolean()) {
            living.addEffect(new MobEffectInstance(TCMobEffects.VIS_EXHAUSTION, 20 * 60,
                    density / 3, true, false));
        } else {
            living.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80 + density * 20, 0, false, false));
        }
        // At density 0 this passes -1, and the gas becomes air.
        setDensity(level, pos, state, density - 1);
        return true;
    }

    @Override
    protected void onPlace(final BlockState state, final net.minecraft.world.level.Level level, final BlockPos pos,
                           final BlockState oldState, final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        schedule(level, pos);
    }

    @Override
    protected void neighborChanged(final BlockState state, final net.minecraft.world.level.Level level,
                                   final BlockPos pos, final Block neighborBlock, final BlockPos neighborPos,
                                   final boolean movedByPiston) {
        // This wakes a resting cell when, for example, a neighbour is removed and leaves room to
        // spread.
        schedule(level, pos);
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // The scheduled tick can fire after the cell was replaced, so it stops unless this block
        // is still here.
        if (!level.getBlockState(pos).is(this)) {
            return;
        }

        int remaining = amount(state);
        // Upward flow may empty and remove this cell, which is why the block is checked again
        // below.
        remaining = flowUpward(level, pos, remaining);
        if (remaining <= 0 || !level.getBlockState(pos).is(this)) {
            return;
        }

        final List<BlockPos> neighbors = new ArrayList<>(4);
        for (final Direction direction : Direction.Plane.HORIZONTAL) {
            final BlockPos neighbor = pos.relative(direction);
            // Only open cells or gas cells holding at least two units less qualify, so a gap of
            // one never makes gas slosh back and forth. With 5 units, neighbours holding 0 to 3
            // qualify.
            if (amountAt(level, neighbor) >= 0 && amountAt(level, neighbor) < remaining - 1) {
                neighbors.add(neighbor);
            }
        }
        if (neighbors.isEmpty()) {
            // With nothing to share, this writes back the amount left after upward flow, which
            // also reschedules the tick.
            setAmount(level, pos, remaining);
            return;
        }

        int total = remaining;
        for (final BlockPos neighbor : neighbors) {
            total += Math.max(0, amountAt(level, neighbor));
        }
        final int cells = neighbors.size() + 1;
        final int each = total / cells;
        // The remainder goes one unit at a time to neighbours in iteration order, then to this
        // cell, so the total is conserved. For 8 units and two empty neighbours, 8 / 3 = 2
        // remainder 2, so the neighbours get 3 each and this cell gets 2.
        int remainder = total % cells;

        for (final BlockPos neighbor : neighbors) {
            // A cell given 0 units is cleared by setAmount. For example, 2 units spread over four
            // empty neighbours leaves two neighbours and this cell at 0.
            setAmount(level, neighbor, each + (remainder-- > 0 ? 1 : 0));
        }
        setAmount(level, pos, each + (remainder > 0 ? 1 : 0));
    }

    /**
     * Moves as many units as fit into the cell above and returns what is left. It returns 0 after
     * removing this cell when everything moved or when the cell above is past getMaxBuildHeight.
     * For example, 5 units under a cell holding 6 move 2, filling it to 8 and leaving 3.
     */
    private int flowUpward(final ServerLevel level, final BlockPos pos, final int input) {
        final BlockPos above = pos.above();
        if (above.getY() > level.getMaxBuildHeight()) {
            level.removeBlock(pos, false);
            return 0;
        }
        final int aboveAmount = amountAt(level, above);
        // A solid or fluid cell above blocks upward flow.
        if (aboveAmount < 0) {
            return input;
        }
        final int moved = Math.min(MAX_UNITS - aboveAmount, input);
        if (moved <= 0) {
            return input;
        }
        setAmount(level, above, aboveAmount + moved);
        final int next = input - moved;
        if (next <= 0) {
            level.removeBlock(pos, false);
            return 0;
        }
        return next;
    }

    /**
     * Returns 1..8 for this gas, 0 for a cell the gas can take over, and -1 for a blocked cell.
     */
    private int amountAt(final LevelAccessor level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (state.is(this)) {
            return amount(state);
        }
        return canDisplace(state) ? 0 : -1;
    }

    private static int amount(final BlockState state) {
        return state.getValue(LEVEL) + 1;
    }

    private static boolean canDisplace(final BlockState state) {
        return state.isAir() || state.getFluidState().isEmpty() && state.canBeReplaced();
    }

    /**
     * Clamps the amount to 1..8 units and schedules the next flow tick. An amount of 0 or less
     * clears the cell instead.
     */
    private void setAmount(final ServerLevel level, final BlockPos pos, final int amount) {
        if (amount <= 0) {
            level.removeBlock(pos, false);
            return;
        }
        final BlockState old = level.getBlockState(pos);
        // A replaceable non-gas block in the way is broken, with its drops, before the gas is
        // placed.
        if (!old.isAir() && !old.is(this) && canDisplace(old)) {
            level.destroyBlock(pos, true);
        }
        level.setBlock(pos, defaultBlockState().setValue(LEVEL, Mth.clamp(amount - 1, 0, MAX_DENSITY)), 3);
        level.scheduleTick(pos, this, TICK_DELAY);
    }

    private void schedule(final net.minecraft.world.level.Level level, final BlockPos pos) {
        if (!level.isClientSide) {
            level.scheduleTick(pos, this, TICK_DELAY);
        }
    }

    @Override
    protected List<ItemStack> getDrops(final BlockState state, final LootParams.Builder params) {
        return List.of();
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
