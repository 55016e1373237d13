/*
 * Relay that mounts on any of six faces, with FACING pointing away from the block it was placed
 * against. It survives only while that support face stays sturdy. Its block entity ticks on both
 * sides and carries the vis transfer and attunement. The block only sends a casting-wand click to
 * cycleAttunement on the server.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.common.blockentities.VisRelayBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Vis relay: attached to the face of a block, it passes vis from an energized node on to other
 * relays and devices. A wand cycles its attunement colour.
 */
public class VisRelayBlock extends Block implements EntityBlock {
    /**
     * All six directions; the supporting block is the neighbour opposite this facing.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * A fixed cube 6 sixteenths wide, from 5 to 11 on every axis, whatever the facing.
     */
    private static final VoxelShape SHAPE = Block.box(5, 5, 5, 11, 11, 11);

    public VisRelayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UP means resting on a floor with the support below.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face already points out of the support, so clicking the top of a block gives
        // UP with the support below it.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VisRelayBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is given only for the relay's own block entity type, for both sides.
        if (type != TCBlockEntityTypes.VIS_RELAY.get()) {
            return null;
        }
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> VisRelayBlockEntity.clientTick(tickLevel, tickPos, tickState, (VisRelayBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> VisRelayBlockEntity.serverTick(tickLevel, tickPos, tickState, (VisRelayBlockEntity) blockEntity);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** The relay needs a sturdy face behind it, on the side opposite its facing. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos support = pos.relative(facing.getOpposite());
        // Asks the support about its face turned toward the relay: facing NORTH puts the support
        // to the south, and its north face must be sturdy.
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Survival is rechecked only when the support side changes; updates from any other
        // neighbour use the default handling.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only a casting wand on an existing relay block entity counts; anything else passes on so
        // the item can act normally.
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem) || !(level.getBlockEntity(pos) instanceof VisRelayBlockEntity relay)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // The attunement changes only on the server.
            relay.cycleAttunement();
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
