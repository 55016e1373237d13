/*
 * Block with no rendered model. All of its behaviour lives in its block entity, which is ticked
 * only on the server.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.AuraLinkerBlockEntity;
import tb.common.registry.TBBlockEntityTypes;

public final class AuraLinkerBlock extends Block implements EntityBlock {
    public AuraLinkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips block model rendering for every state.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AuraLinkerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only on the server and only for the aura linker block entity type, so
        // the client never ticks it. The cast holds because the type was checked first.
        return !level.isClientSide && type == TBBlockEntityTypes.AURA_LINKER.get()
            ? (l, p, s, be) -> AuraLinkerBlockEntity.serverTick(l, p, s, (AuraLinkerBlockEntity)be)
            : null;
    }
}
