/*
 * Wireless receiver block that adds a CONNECTED state property and runs its block entity's
 * serverTick only on the server. The block state shows whether the receiver is linked to a
 * provider.
 */
package garlebex.common.blocks;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import garlebex.common.tiles.TileEssentiaProviderConnection;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModBlocks;

/**
 * Wireless receiver of an essentia provider; CONNECTED shows whether it is linked to one.
 */
public class BlockEssentiaProviderConnection extends ThEBlockBase {

    public BlockEssentiaProviderConnection(Properties properties) {
        super(properties, ModBlockEntities.ESSENTIA_PROVIDER_CONNECTION);
        // CONNECTED starts false; the property must already be in the state definition, which
        // createBlockStateDefinition sets up during construction.
        this.registerDefaultState(this.stateDefinition.any().setValue(ModBlocks.CONNECTED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this, setting CONNECTED on any state would throw because the property would be
        // unknown.
        builder.add(ModBlocks.CONNECTED);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Clients get no ticker; on the server, createTickerHelper returns the ticker only when
        // the requested type is the provider connection type.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.ESSENTIA_PROVIDER_CONNECTION.get(),
                        TileEssentiaProviderConnection::serverTick);
    }
}
