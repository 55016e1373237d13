/*
 * Slab block that owns a WardedSlabBlockEntity and, on the server only, hands each tick to that
 * entity's static serverTick, so the pushing and warding are done by the entity and not here.
 * newBlockEntity creates the entity, and getTicker returns a lambda only for the warded-slab type.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.WardedSlabBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Slab that pushes airborne mobs away and keeps a warding aura above itself.
 */
public final class WardedSlabBlock extends SlabBlock implements EntityBlock {

    public WardedSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WardedSlabBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returning null on the client installs no client ticker at all. The type check is what
        // makes the cast inside the lambda sound, since getTicker can be asked about any block
        // entity type.
        return !level.isClientSide && type == TTBlockEntityTypes.WARDED_SLAB.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        WardedSlabBlockEntity.serverTick(tickLevel, tickPos, tickState, (WardedSlabBlockEntity) blockEntity)
                : null;
    }
}
