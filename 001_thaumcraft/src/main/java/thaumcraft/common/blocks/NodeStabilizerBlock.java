/*
 * Serves two stabilizer grades with one block entity type. The grade is a constructor flag that
 * advanced() reads back. Only a client-side ticker is wired up.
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

import thaumcraft.common.blockentities.NodeStabilizerBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Node stabilizer: placed under a node it locks the node against decay; the advanced one locks it
 * harder.
 */
public class NodeStabilizerBlock extends Block implements EntityBlock {
    /**
     * The grade belongs to the Block object, not to a block state property, so a placed stabilizer
     * can never change grade.
     */
    private final boolean advanced;

    public NodeStabilizerBlock(BlockBehaviour.Properties properties, boolean advanced) {
        super(properties);
        this.advanced = advanced;
    }

    public boolean advanced() {
        return advanced;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NodeStabilizerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The server gets null and does not tick. The type check against NODE_STABILIZER makes the
        // cast inside the lambda hold.
        return level.isClientSide && type == TCBlockEntityTypes.NODE_STABILIZER.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> NodeStabilizerBlockEntity.clientTick(tickLevel, tickPos, tickState, (NodeStabilizerBlockEntity) blockEntity)
                : null;
    }
}
