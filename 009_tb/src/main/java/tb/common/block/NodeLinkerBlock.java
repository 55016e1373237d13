/*
 * Defines an invisible block that holds a NodeLinkerBlockEntity, which does its per-tick work on
 * the server only. getTicker gives no ticker on the client or for any other block entity type, so
 * serverTick runs only for this block's own entity.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.NodeLinkerBlockEntity;
import tb.common.registry.TBBlockEntityTypes;

public final class NodeLinkerBlock extends Block implements EntityBlock {

    public NodeLinkerBlock(final Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new NodeLinkerBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // The cast inside the lambda holds because the type was just matched against NODE_LINKER;
        // a client level returns null, so no client ticking happens.
        return level.isClientSide || type != TBBlockEntityTypes.NODE_LINKER.get() ? null : (l, p, s, be) -> NodeLinkerBlockEntity.serverTick(l, p, s, (NodeLinkerBlockEntity) be);
    }

}
