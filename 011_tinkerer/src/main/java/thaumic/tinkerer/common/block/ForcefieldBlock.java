/*
 * Makes a block that owns a ForcefieldBlockEntity and hooks up only its server-side tick.
 * Everything that happens over the wall's life runs in ForcefieldBlockEntity.serverTick, which
 * this block reaches only through getTicker.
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

import thaumic.tinkerer.common.blockentity.ForcefieldBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Temporary wall block; its block entity removes it again after a short while.
 */
public final class ForcefieldBlock extends Block implements EntityBlock {

    public ForcefieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ForcefieldBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker exists only on the server and only for the registered forcefield type, so
        // clients never run serverTick and other types get null. The cast relies on that type
        // yielding a ForcefieldBlockEntity, as newBlockEntity here does.
        return !level.isClientSide && type == TTBlockEntityTypes.FORCEFIELD.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        ForcefieldBlockEntity.serverTick(tickLevel, tickPos, tickState, (ForcefieldBlockEntity) blockEntity)
                : null;
    }
}
