/*
 * Turns an owned pressure plate into a timed redstone source. When an authorized player enters the
 * plate's space on the server, POWERED switches on and a check is scheduled. Each scheduled tick
 * looks for an authorized player inside the block's box, then either schedules another check or
 * switches the plate off. The owner lives in an OwnedBlockEntity at the plate and is set from the
 * placing player. Each power change, and removal while powered, notifies the neighbors of the
 * block below, so strong power through that block reaches them.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ArcanePressurePlateBlockEntity;
import thaumcraft.common.blockentities.OwnedBlockEntity;

/**
 * A pressure plate that only its owner, and players an arcane key grants, can press. While one
 * of them stands on it, it gives a full redstone signal; it is checked again every second.
 */
public final class ArcanePressurePlateBlock extends Block implements EntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Inset by 1/16 on each side and 1/16 tall; the pressed shape is half that height.
     */
    private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 1.0, 15.0);
    private static final VoxelShape PRESSED_SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 0.5, 15.0);
    /**
     * 20 ticks, one second at the normal tick rate, between checks that a player is still on the
     * plate.
     */
    private static final int CHECK_TICKS = 20;

    public ArcanePressurePlateBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Ownership is set only for a player placer and only on the server; any other placer
        // leaves no owner here.
        if (!level.isClientSide && placer instanceof Player player && level.getBlockEntity(pos) instanceof OwnedBlockEntity owned) {
            owned.setOwner(player);
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // A plate that is already powered skips the lookup, so a player standing on it does not
        // schedule another check every tick; only the first authorized entry starts the cycle.
        if (!level.isClientSide && !state.getValue(POWERED) && entity instanceof Player player && isAuthorized(level, pos, player)) {
            setPowered(level, pos, state, true);
            // The scheduled tick, not entityInside, turns the plate off, because nothing here
            // notices a player leaving.
            level.scheduleTick(pos, this, CHECK_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick can arrive after the plate has already been unpowered; then nothing is
        // rescheduled and the cycle ends.
        if (!state.getValue(POWERED)) {
            return;
        }
        // The search box is the full block at pos, not the thinner plate shape, and only players
        // who pass isAuthorized count, so an unauthorized player standing there lets the plate
        // turn off.
        boolean pressed = level.getEntitiesOfClass(Player.class, new AABB(pos), player -> isAuthorized(level, pos, player)).size() > 0;
        if (pressed) {
            level.scheduleTick(pos, this, CHECK_TICKS);
        } else {
            setPowered(level, pos, state, false);
        }
    }

    private static boolean isAuthorized(Level level, BlockPos pos, Player player) {
        // Returns false when the block entity is missing or is not an OwnedBlockEntity, so such a
        // plate can never be pressed.
        return level.getBlockEntity(pos) instanceof OwnedBlockEntity owned && owned.isAuthorized(player);
    }

    private void setPowered(Level level, BlockPos pos, BlockState state, boolean powered) {
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        // UPDATE_ALL already updates the plate's own neighbors; this extra call reaches the
        // neighbors of the block below, which get strong power through it.
        level.updateNeighborsAt(pos.below(), this);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Read before super runs; a state change within the same block does not count as removal.
        boolean wasPowered = state.getValue(POWERED) && !state.is(newState.getBlock());
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (wasPowered) {
            // After super has replaced the block, the neighbors of the block below are told so
            // they lose the strong power it was passing on.
            level.updateNeighborsAt(pos.below(), this);
        }
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // A full 15 on every side while powered, 0 otherwise.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strong power goes only into the block the plate lies on.
        return direction == Direction.UP ? getSignal(state, level, pos, direction) : 0;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(POWERED) ? PRESSED_SHAPE : SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcanePressurePlateBlockEntity(pos, state);
    }
}
