/*
 * Makes an ArcaneEarBlockEntity act as a redstone source. The block itself holds only POWERED,
 * while tone, pitch and signal strength live in the block entity. A right-click on the server
 * steps the pitch and plays the note, a neighbor change asks the entity to refresh its tone, and a
 * server-only ticker drives the entity. Signal reads go straight to the entity's signal() value.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ArcaneEarBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Listens for note blocks of its own pitch and instrument and pulses redstone. Use steps the
 * pitch and plays it; the block below picks the instrument.
 */
public final class ArcaneEarBlock extends Block implements EntityBlock {
    /**
     * Registered here and defaulted to false; nothing in this class reads or sets it, so the
     * output strength comes from the block entity.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ArcaneEarBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Both calls run only on the server; the client just returns success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ArcaneEarBlockEntity ear) {
            ear.changePitch();
            ear.playOwnNote();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Called for a change in any neighboring block, not only the one below; updateTone decides
        // what to make of it.
        if (level.getBlockEntity(pos) instanceof ArcaneEarBlockEntity ear) {
            ear.updateTone();
        }
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always true, so redstone connects even while the entity outputs 0.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Without a block entity of the right type the ear outputs 0; otherwise weak power is the
        // same on every side.
        return level.getBlockEntity(pos) instanceof ArcaneEarBlockEntity ear ? ear.signal() : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strong power goes only into the block the ear sits on.
        return direction == Direction.UP ? getSignal(state, level, pos, direction) : 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every ear gets a block entity, whatever its state.
        return new ArcaneEarBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is server-only and type-checked, so the cast in the lambda holds; clients get
        // null and do not tick.
        return !level.isClientSide && type == TCBlockEntityTypes.ARCANE_EAR.get()
                ? (l, p, s, blockEntity) -> ArcaneEarBlockEntity.serverTick(l, p, s, (ArcaneEarBlockEntity) blockEntity)
                : null;
    }
}
