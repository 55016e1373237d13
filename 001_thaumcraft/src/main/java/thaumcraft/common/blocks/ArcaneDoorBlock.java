/*
 * Runs a two-high door whose halves share FACING and OPEN but differ in HALF, with ownership
 * checked through the block entity that only the lower half gets. getStateForPlacement first
 * checks that there is room above. setPlacedBy then writes the upper half and, on the server,
 * records the placing player as owner. Using either half finds the lower position with lowerPos,
 * asks its block entity whether the player is authorized, and flips OPEN on both halves together.
 * Removing one half removes the other, and getShape turns FACING and OPEN into a thin slab on one
 * edge.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ArcaneDoorBlockEntity;
import thaumcraft.common.blockentities.OwnedBlockEntity;

/**
 * A two-block door that only its owner, and players an arcane key grants, can open. The placer
 * becomes the owner; the owner is kept by the block entity of the lower half.
 */
public final class ArcaneDoorBlock extends Block implements EntityBlock {
    /**
     * Set from the placer's horizontal direction, and picks which edge slab getShape uses.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Each shape is a full-height slab 3/16 of a block thick; the NORTH one spans z 13 to 16.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(0.0, 0.0, 13.0, 16.0, 16.0, 16.0);
    private static final VoxelShape SOUTH_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 3.0);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0, 0.0, 0.0, 3.0, 16.0, 16.0);
    private static final VoxelShape WEST_SHAPE = Block.box(13.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public ArcaneDoorBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER).setValue(OPEN, false));
    }

    /** The lower half of the door the state at pos belongs to. */
    public static BlockPos lowerPos(BlockState state, BlockPos pos) {
        // There are only two halves, so an UPPER state is always one block above its lower half;
        // for example, an upper half at y=65 maps to y=64.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels placement when the block above cannot be replaced, so setPlacedBy
        // always has room for the upper half; the placed state is the default LOWER and closed.
        BlockPos pos = context.getClickedPos();
        return context.getLevel().getBlockState(pos.above()).canBeReplaced()
                ? defaultBlockState().setValue(FACING, context.getHorizontalDirection())
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies FACING and OPEN from the placed lower state and changes only HALF;
        // this line runs without a side check.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        // Ownership is set only on the server and only for a player placer; the block entity is
        // looked up at pos, the lower half, because newBlockEntity gives the upper half none.
        if (!level.isClientSide && placer instanceof Player player && level.getBlockEntity(pos) instanceof OwnedBlockEntity owned) {
            owned.setOwner(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        BlockPos lower = lowerPos(state, pos);
        // A missing lower block entity or an unauthorized player returns FAIL and leaves both
        // halves unchanged.
        if (!(level.getBlockEntity(lower) instanceof OwnedBlockEntity owned) || !owned.isAuthorized(player)) {
            return InteractionResult.FAIL;
        }
        // The new value comes from the clicked half's state and is then written to both halves, so
        // they end up matching even if they disagreed before.
        boolean open = !state.getValue(OPEN);
        for (BlockPos half : new BlockPos[] {lower, lower.above()}) {
            BlockState current = level.getBlockState(half);
            // Skips a position that no longer holds this door, such as a half removed some other
            // way, rather than writing a door state there.
            if (current.is(this)) {
                level.setBlock(half, current.setValue(OPEN, open), Block.UPDATE_ALL);
            }
        }
        // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Either half going takes the other with it.
        if (!newState.is(this)) {
            // The guard above skips replacements by this same block, so toggling OPEN never gets
            // here; the partner is one block above a LOWER half and one block below an UPPER one.
            BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            // By the time the partner's own onRemove runs, this position already holds the new
            // state, so the check fails there and the removal does not bounce back; removeBlock
            // gives no drops.
            if (level.getBlockState(other).is(this)) {
                level.removeBlock(other, false);
            }
        }
        // super still runs after the partner is gone, so the base cleanup, including removal of
        // the lower half's block entity, still happens.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        // An open door swings to lie along the side clockwise of its facing.
        return switch (state.getValue(OPEN) ? facing.getClockWise() : facing) {
            // Example: an open door facing NORTH uses NORTH.getClockWise(), which is EAST, so it
            // gets EAST_SHAPE, the slab at x 0 to 3.
            case SOUTH -> SOUTH_SHAPE;
            case EAST -> EAST_SHAPE;
            case WEST -> WEST_SHAPE;
            // FACING is horizontal, so only NORTH reaches this branch.
            default -> NORTH_SHAPE;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be added here, or the setValue calls in the constructor would
        // throw for an unknown property.
        builder.add(FACING, HALF, OPEN);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half carries a block entity, which is why owner and authorization lookups
        // always go through lowerPos.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new ArcaneDoorBlockEntity(pos, state) : null;
    }
}
