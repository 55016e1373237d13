/*
 * Makes a horizontally facing block that holds an ArcaneContemplatorBlockEntity and routes
 * everything to it: a use on the server opens the entity's menu, a server-only ticker runs the
 * entity's serverTick, and removal spills the entity's contents as items. The block entity holds
 * all the state; the block only hands interaction, ticking and removal over to it.
 */
package thaumcraft.celestial.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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

import org.jetbrains.annotations.Nullable;

import thaumcraft.celestial.common.blockentity.ArcaneContemplatorBlockEntity;
import thaumcraft.celestial.common.registry.CelestialBlockEntities;

/**
 * Contemplator that works a research note to completion; a use opens its menu, and breaking it
 * drops the note and fragments it holds.
 */
public final class ArcaneContemplatorBlock extends Block implements EntityBlock {

    /**
     * Only the four horizontal directions, so the block never faces up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ArcaneContemplatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; placement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Block's constructor builds the state definition through this method, which is why the
        // constructor can already set FACING on stateDefinition.any().
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite to where the placer looks, so its front turns toward them: placed while
        // looking north, it faces south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneContemplatorBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Menus open only on the server; openMenu with the position also writes that position into
        // the buffer the client menu is built from.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ArcaneContemplatorBlockEntity contemplator) {
            serverPlayer.openMenu(contemplator, pos);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // state.is(next.getBlock()) is true when only the state changes, such as the facing, so
        // contents drop only when the block itself is replaced or broken.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof ArcaneContemplatorBlockEntity contemplator) {
            Containers.dropContents(level, pos, contemplator);
        }
        // super runs after the drop because it removes the block entity when the block changes,
        // and the contents must still be readable first.
        super.onRemove(state, level, pos, next, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client; the type check also makes the cast safe, since any other block
        // entity type gets null.
        return !level.isClientSide && type == CelestialBlockEntities.ARCANE_CONTEMPLATOR.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> ArcaneContemplatorBlockEntity.serverTick(
                        tickLevel, tickPos, tickState, (ArcaneContemplatorBlockEntity) blockEntity)
                : null;
    }
}
