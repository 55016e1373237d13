/*
 * Makes a horizontally facing sky-instrument block that holds a CelestialInstrumentBlockEntity,
 * with a Kind fixed when the block object is built. A use on the server opens the entity's menu
 * with the position written for the client, and a server-only ticker runs the entity's serverTick.
 * Facing is the only block-state property; the kind lives on the block object.
 */
package thaumcraft.celestial.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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

import thaumcraft.celestial.common.blockentity.CelestialInstrumentBlockEntity;
import thaumcraft.celestial.common.registry.CelestialBlockEntities;

/**
 * One of the four sky instruments; the kind decides what glow it gathers and which screen it
 * shows. A use, with or without an item in hand, opens the instrument's menu.
 */
public final class CelestialInstrumentBlock extends Block implements EntityBlock {

    /**
     * Only the four horizontal directions, so the block never faces up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * The ordinal is synced to the screen, which picks its texture and layout by it: keep this
     * order.
     */
    public enum Kind {
        STARGAZING_INSTRUMENT,
        CELESTIAL_LENS,
        ASTROLABE,
        LUNAR_PHASE_INSTRUMENT
    }

    /**
     * Part of the block object rather than its states, so every placed copy of this block shares
     * one kind.
     */
    private final Kind kind;

    public CelestialInstrumentBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // North is only the default; placement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public Kind kind() {
        return kind;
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
        // Every kind gets the same block entity class, so anything that differs by kind has to be
        // read from the block.
        return new CelestialInstrumentBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client menu reads the instrument's position from the buffer written here.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof CelestialInstrumentBlockEntity instrument) {
            serverPlayer.openMenu(instrument, pos);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client; the type check also makes the cast safe, since any other block
        // entity type gets null.
        return !level.isClientSide && type == CelestialBlockEntities.CELESTIAL_INSTRUMENT.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> CelestialInstrumentBlockEntity.serverTick(
                        tickLevel, tickPos, tickState, (CelestialInstrumentBlockEntity) blockEntity)
                : null;
    }
}
