/*
 * Tablet block that owns a NecromancyTabletBlockEntity and connects its server-side tick. All of
 * its work runs in NecromancyTabletBlockEntity.serverTick, which this class reaches only through
 * getTicker.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.NecromancyTabletBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Tablet that summons a mob from the soul aspects on the pedestals around it.
 */
public final class NecromancyTabletBlock extends Block implements EntityBlock {

    public NecromancyTabletBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NecromancyTabletBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker at all, so the tablet acts only on the server; any other entity
        // type also gets null.
        return !level.isClientSide && type == TTBlockEntityTypes.NECROMANCY_TABLET.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        NecromancyTabletBlockEntity.serverTick(tickLevel, tickPos, tickState, (NecromancyTabletBlockEntity) blockEntity)
                : null;
    }
}
