/*
 * Block for the bore head. Its state holds the digging direction and the side its base is on. Its
 * block entity is drawn by a renderer and ticks on both sides, and use opens the block entity as a
 * menu. Removing the block drops the block entity's contents.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ArcaneBoreBaseBlockEntity;
import thaumcraft.common.blockentities.ArcaneBoreBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The bore head. It digs toward FACING and sits on its base on the BASE_FACE side (UP means the
 * base is below). Use opens the focus and pickaxe menu.
 */
public final class ArcaneBoreBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Only UP and DOWN are allowed, so the base is always directly above or below the head.
     */
    public static final DirectionProperty BASE_FACE = DirectionProperty.create("base_face", Direction.UP, Direction.DOWN);

    public ArcaneBoreBlock(Properties properties) {
        super(properties);
        // By default the head faces north with its base below.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(BASE_FACE, Direction.UP));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED skips the block model and leaves all drawing to the block entity's
        // renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // A base above the head hangs the bore from the ceiling; otherwise it stands on the floor.
        Direction baseFace = context.getLevel().getBlockEntity(context.getClickedPos().above()) instanceof ArcaneBoreBaseBlockEntity
                && !(context.getLevel().getBlockEntity(context.getClickedPos().below()) instanceof ArcaneBoreBaseBlockEntity)
                ? Direction.DOWN : Direction.UP;
        // FACING takes the player's own horizontal direction, so the bore digs away from them and
        // never points up or down when placed. With bases both above and below, the check above
        // picks UP.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection()).setValue(BASE_FACE, baseFace);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ArcaneBoreBlockEntity bore) {
            // The block entity itself is the menu provider, and the position goes along with the
            // request.
            player.openMenu(bore, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block really changes, not on a state change such as a new
        // FACING.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ArcaneBoreBlockEntity bore) {
            Containers.dropContents(level, pos, bore);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BASE_FACE);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneBoreBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types get no ticker.
        if (type != TCBlockEntityTypes.ARCANE_BORE.get()) {
            return null;
        }
        // Client and server each get their own tick method, so both sides run per-tick logic.
        return level.isClientSide
                ? (l, p, s, blockEntity) -> ArcaneBoreBlockEntity.clientTick(l, p, s, (ArcaneBoreBlockEntity) blockEntity)
                : (l, p, s, blockEntity) -> ArcaneBoreBlockEntity.serverTick(l, p, s, (ArcaneBoreBlockEntity) blockEntity);
    }
}
