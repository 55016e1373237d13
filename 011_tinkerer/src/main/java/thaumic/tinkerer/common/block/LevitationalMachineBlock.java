/*
 * Serves as the block for both locomotive and relay machines, told apart by the Kind given at
 * construction, and both create a LevitationalMachineBlockEntity. The block passes lifecycle
 * events to that entity: placement calls refreshRelayNetwork, real removal calls onBroken, and
 * getTicker runs clientTick on the client and serverTick on the server. kind() exposes the variant
 * to callers.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.LevitationalMachineBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Relays pair up into a track; a locomotive between them shuttles itself and the block above it.
 */
public final class LevitationalMachineBlock extends Block implements EntityBlock {

    /**
     * Each registered instance of this block is one of these two kinds; the same block entity
     * class serves both.
     */
    public enum Kind { LOCOMOTIVE, RELAY }

    private final Kind kind;

    public LevitationalMachineBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LevitationalMachineBlockEntity(pos, state);
    }

    /**
     * A new relay links at once instead of waiting for its next periodic rescan.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs only on the server and only when the entity at pos is a
        // LevitationalMachineBlockEntity, for either kind.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof LevitationalMachineBlockEntity machine) {
            machine.refreshRelayNetwork();
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // state.is(next.getBlock()) holds when only the state changes, so onBroken runs only when
        // the block is replaced by another block or removed. It has to run before super.onRemove,
        // which discards the block entity.
        if (!state.is(next.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof LevitationalMachineBlockEntity machine) {
            machine.onBroken();
        }
        super.onRemove(state, level, pos, next, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Any other block entity type gets no ticker.
        if (type != TTBlockEntityTypes.LEVITATIONAL_MACHINE.get()) {
            return null;
        }
        // Both sides tick, each through its own static entry point.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        LevitationalMachineBlockEntity.clientTick(tickLevel, tickPos, tickState, (LevitationalMachineBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) ->
                        LevitationalMachineBlockEntity.serverTick(tickLevel, tickPos, tickState, (LevitationalMachineBlockEntity) blockEntity);
    }
}
