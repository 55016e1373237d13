/*
 * Implements a horizontally facing workbench whose inventory, menu and per-tick work all live in
 * an ArcaneWorkbenchBlockEntity. A use on the server opens that block entity as a menu for this
 * position. The server ticker runs ArcaneWorkbenchBlockEntity.serverTick. When a different block
 * replaces this one, whatever the block entity holds as a Container is dropped before
 * super.onRemove removes it. FACING is set at placement and otherwise only lives in the block
 * state.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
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

import thaumcraft.common.blockentities.ArcaneWorkbenchBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Charged arcane workbench: the upgraded workbench, with extra wand slots a charger above tops up.
 */
public class ChargedArcaneWorkbenchBlock extends Block implements EntityBlock {
    /**
     * Limited to the four horizontal directions, so the block never faces up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChargedArcaneWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default of NORTH only applies to states not made by getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity class is ArcaneWorkbenchBlockEntity, so the ticker below matches the
        // ARCANE_WORKBENCH type.
        return new ArcaneWorkbenchBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client and for any other block entity type, so the work only
        // advances on the server.
        return !level.isClientSide && type == TCBlockEntityTypes.ARCANE_WORKBENCH.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> ArcaneWorkbenchBlockEntity.serverTick(tickLevel, tickPos, tickState, (ArcaneWorkbenchBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ArcaneWorkbenchBlockEntity blockEntity) {
            // The position is passed along with the menu so the client side can find the same
            // block entity.
            player.openMenu(blockEntity, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block turns into a different block; a change of FACING alone
        // keeps them. There is no side check, and only a block entity that is a Container is
        // emptied.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the player who placed it. A player looking north places it
        // facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
