/*
 * Hosts an EssentiaCentrifugeBlockEntity and picks a ticker by side: clientTick on the client and
 * serverTick on the server, with no other behaviour of its own.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blockentities.EssentiaCentrifugeBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Essentia centrifuge: draws compound essentia from below and hands its components out on top.
 */
public class EssentiaCentrifugeBlock extends Block implements EntityBlock {
    public EssentiaCentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity holds all of the centrifuge's state; this block only creates it and
        // ticks it.
        return new EssentiaCentrifugeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A block entity of any other type gets no ticker, on either side.
        if (type != TCBlockEntityTypes.ESSENTIA_CENTRIFUGE.get()) {
            return null;
        }
        // Each side gets its own static method, so client-only and server-only work stay apart.
        // The cast holds because the type was checked above.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> EssentiaCentrifugeBlockEntity.clientTick(tickLevel, tickPos, tickState, (EssentiaCentrifugeBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> EssentiaCentrifugeBlockEntity.serverTick(tickLevel, tickPos, tickState, (EssentiaCentrifugeBlockEntity) blockEntity);
    }
}
