/*
 * Bellows face the direction the placer is looking and keep a BellowsBlockEntity that ticks on
 * both sides. Because of ENTITYBLOCK_ANIMATED, they are drawn by a block entity renderer rather
 * than a block model. Other code calls isBlowingAt to ask whether a bellows is aimed at a given
 * block and unpowered. On placement, the server has the entity capture its target from the new
 * state.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import thaumcraft.common.blockentities.BellowsBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Bellows: blows into the block it faces, speeding furnaces and crucibles, unless powered.
 */
public class BellowsBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public BellowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Whether the state at {@code bellowsPos} is an unpowered bellows facing {@code target}. */
    public static boolean isBlowingAt(Level level, BlockState state, BlockPos bellowsPos, BlockPos target) {
        // Example: a bellows at (0,64,0) facing EAST blows at (1,64,0), and any redstone signal
        // reaching the bellows makes the result false. Checking the block type first keeps
        // getValue(FACING) from throwing on other states.
        return state.getBlock() instanceof BellowsBlock
                && bellowsPos.relative(state.getValue(FACING)).equals(target)
                && !level.hasNeighborSignal(bellowsPos);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement never fails, unlike the door's; FACING is the placer's horizontal direction.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellowsBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no side check, so the tick runs on client and server; the type check keeps the
        // cast valid.
        return type == TCBlockEntityTypes.BELLOWS.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> BellowsBlockEntity.tick(tickLevel, tickPos, tickState, (BellowsBlockEntity) blockEntity)
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BellowsBlockEntity bellows) {
            // Runs only on the server, once the block entity exists at pos.
            bellows.capturePlacementTarget(level, pos, state);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED skips the normal block model and leaves drawing to a block entity
        // renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
