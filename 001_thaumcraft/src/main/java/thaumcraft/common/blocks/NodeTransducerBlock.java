/*
 * Ties the transducer's block entity to both sides. The client and the server each get their own
 * static tick. On the server, any neighbour update also makes the block entity recheck its status.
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

import thaumcraft.common.blockentities.NodeTransducerBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Node transducer: placed over a node it charges and then energizes it; neighbour changes (a
 * redstone signal) make it check its state again.
 */
public class NodeTransducerBlock extends Block implements EntityBlock {
    public NodeTransducerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NodeTransducerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type is checked once, before choosing a side, so that both lambdas' casts to
        // NodeTransducerBlockEntity hold.
        if (type != TCBlockEntityTypes.NODE_TRANSDUCER.get()) {
            return null;
        }
        // Unlike most blocks in this package, the transducer ticks on both sides, with clientTick
        // on the client and serverTick on the server.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> NodeTransducerBlockEntity.clientTick(tickLevel, tickPos, tickState, (NodeTransducerBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> NodeTransducerBlockEntity.serverTick(tickLevel, tickPos, tickState, (NodeTransducerBlockEntity) blockEntity);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // This fires for every neighbour update, not only redstone changes; checkStatus itself
        // decides whether anything changed. The client skips it.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof NodeTransducerBlockEntity transducer) {
            transducer.checkStatus();
        }
        // The base neighbour handling still runs after the status check.
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }
}
